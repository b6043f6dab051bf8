/*
 * Holds a user's extended profile details: phone number and its id, postal address parts, a
 * free-text about-me and the registration profile id. It is passed between Android components as a
 * Parcelable, and the private Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them. The two nullable ids are encoded differently. The phone number id
 * uses -1 as a null marker, while the registration profile id goes through writeValue and
 * readValue, which record null themselves.
 */
package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedInfo implements Parcelable {
    private String phonenumber;
    private Long phonenumberid;
    private String country;
    private String city;
    private String postalcode;
    private String address;
    private String aboutme;
    private Long registrationProfileID;

    public ExtendedInfo(String phonenumber, Long phonenumberid, String country, String city, String postalcode,
            String address, String aboutme, Long registrationProfileID) {
        this.phonenumber = phonenumber;
        this.phonenumberid = phonenumberid;
        this.country = country;
        this.city = city;
        this.postalcode = postalcode;
        this.address = address;
        this.aboutme = aboutme;
        this.registrationProfileID = registrationProfileID;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public Long getPhonenumberid() {
        return phonenumberid;
    }

    public void setPhonenumberid(Long phonenumberid) {
        this.phonenumberid = phonenumberid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public Long getRegistrationProfileID() {
        return registrationProfileID;
    }

    public void setRegistrationProfileID(Long registrationProfileID) {
        this.registrationProfileID = registrationProfileID;
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor and to
     * allocate typed arrays.
     */
    public static Parcelable.Creator<ExtendedInfo> CREATOR = new Parcelable.Creator<ExtendedInfo>() {

        public ExtendedInfo createFromParcel(Parcel source) {
            return new ExtendedInfo(source);
        }

        public ExtendedInfo[] newArray(int size) {
            return new ExtendedInfo[size];
        }
    };

    private ExtendedInfo(Parcel src) {
        phonenumber = src.readString();
        // -1 marks a missing phone number id
        long id = src.readLong();
        // With this marker, a real phone number id of -1 cannot be told apart from a missing one
        // and comes back as null.
        phonenumberid = id == -1L ? null : id;
        country = src.readString();
        city = src.readString();
        postalcode = src.readString();
        address = src.readString();
        aboutme = src.readString();
        // readValue returns whatever writeValue stored, including null, so no marker is needed;
        // the Long class loader is passed for the type lookup.
        registrationProfileID = (Long) src.readValue(Long.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phonenumber);
        // writeLong cannot take null, so a missing id is written as -1, which the Parcel
        // constructor turns back into null.
        if (phonenumberid != null) {
            dest.writeLong(phonenumberid);
        } else {
            dest.writeLong(-1L);
        }
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(postalcode);
        dest.writeString(address);
        dest.writeString(aboutme);
        dest.writeValue(registrationProfileID);
    }
}
