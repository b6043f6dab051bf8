/*
 * Holds one country with its phone prefix and cities string, built from a JSON entry, from
 * explicit values or from a parcel, and saved through DBController.countriesSave. The parcel
 * constructor reads id, name, phonePrefix and cities in the same order writeToParcel writes them,
 * so the two must always change together.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvedex.saaspass.db.DBController;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * A country row of the country table. As a Comparator it sorts by name, ignoring case.
 */
public class Country implements Parcelable, Comparator<Country> {

    private int id;
    private String name;
    private String phonePrefix;
    private String cities;

    public Country() {
    }

    /**
     * An entry of the "countries" array in res/raw/locations_stable: name, phonePrefix, cities.
     */
    public Country(JSONObject json) {
        // A missing key leaves the field null rather than an empty string; id is not read from the
        // JSON and stays 0.
        this.name = json.optString("name", null);
        this.phonePrefix = json.optString("phonePrefix", null);
        this.cities = json.optString("cities", null);
    }

    /**
     * cities is not set by this form and stays null.
     */
    public Country(int id, String name, String phonePrefix) {
        this.id = id;
        this.name = name;
        this.phonePrefix = phonePrefix;
    }

    private Country(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.phonePrefix = in.readString();
        this.cities = in.readString();
    }

    /**
     * Only name, phonePrefix and cities are passed on, so id is not saved by this call.
     */
    public void addToDatabase(Context context) {
        DBController.countriesSave(name, phonePrefix, cities, context);
    }

    public String getName() {
        return name;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    @Override
    public int compare(Country c1, Country c2) {
        // String.valueOf turns a null name into the text "null", so a nameless country sorts among
        // the N names instead of throwing.
        return String.valueOf(c1.getName()).compareToIgnoreCase(String.valueOf(c2.getName()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phonePrefix);
        dest.writeString(cities);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
