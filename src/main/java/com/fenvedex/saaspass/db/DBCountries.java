/*
 * Wraps one SQLite table of countries. open() builds the helper and a writable database that every
 * query method then uses, so open() has to come before them and close() after them. Each row holds
 * an autoincrement id, a name, a phone prefix and a cities column. getAllCountries builds Country
 * objects from the id, name and prefix of every row, while getAllCitiesByCountry looks up a single
 * row by id. The helper creates the table on first open, and onUpgrade drops the table and creates
 * it again.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.model.Country;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class DBCountries {
    public static final String DATABASE_NAME = "data_details_countries";
    private static final int DATABASE_VERSION = 1;
    private static final String DB_TABLE_COUNTRY = "country_table";
    private static final String COUNTRY_ROWID = "country_row_id";
    private static final String COUNTRY_PHONE_PREFIX = "phone_prefix";
    private static final String COUNTRY_CITIES = "country_cities";
    private static final String COUNTRY_NAME = "country_name";
    private static final String CREATE_TABLE_COUNTRY = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_COUNTRY + " ("
            + COUNTRY_ROWID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COUNTRY_PHONE_PREFIX + " TEXT, "
            + COUNTRY_CITIES + " TEXT, "
            + COUNTRY_NAME + " TEXT NOT NULL)";
    private static Semaphore semaphore = new Semaphore(1, true);
    /**
     * True from open() until close().
     */
    boolean isOpened = false;
    private DbHelper mHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext = null;

    public DBCountries(Context context) {
        this.mContext = context;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public DBCountries open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        isOpened = true;
        return this;
    }

    public void close() {
        mHelper.close();
        isOpened = false;
    }

    public void deleteAllCountries() {
        mDatabase.delete(DB_TABLE_COUNTRY, null, null);
    }

    public void createCountry(String name, String prefix,
                              String cities) {

        ContentValues values = new ContentValues();
        // The name column is NOT NULL, so a null name makes the insert fail.
        values.put(COUNTRY_NAME, name);
        values.put(COUNTRY_PHONE_PREFIX, prefix);
        mDatabase.insert(DB_TABLE_COUNTRY, null, values);
    }





    public ArrayList<Country> getAllCountries() {

        ArrayList<Country> listCountry = new ArrayList<Country>();
        Country countryTemp;
        // Columns are selected explicitly, so positions 0, 1 and 2 are the id, the name and the
        // prefix, in the order the Country constructor below takes them.
        Cursor c = mDatabase
                .rawQuery(
                        "SELECT "
                                + COUNTRY_ROWID + ","
                                + COUNTRY_NAME + ","+
                                COUNTRY_PHONE_PREFIX
                                + " FROM "
                                + DB_TABLE_COUNTRY, null);
        if (c != null) {
            // On an empty result moveToFirst finds no row, but the loop runs zero times and an
            // empty list is returned.
            c.moveToFirst();
            for (int index = 0; index < c.getCount(); index++) {
                countryTemp = new Country();
                countryTemp = new Country(c.getInt(0), c.getString(1), c.getString(2));
                listCountry.add(countryTemp);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return listCountry;
    }

    public Country getAllCitiesByCountry(int countryId) {

        Country countryTemp = null;
        // SELECT * returns columns in table order: 0 id, 1 phone prefix, 2 cities, 3 name. So the
        // constructor below gets the name from index 3 and the prefix from index 1, and the cities
        // column is not read.
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_COUNTRY + " WHERE " + COUNTRY_ROWID + "=?", new String[]{countryId + ""});
        if (c != null) {
            c.moveToFirst();
            // The id is the primary key, so at most one row matches; the method returns null when
            // none does.
            for (int index = 0; index < c.getCount(); index++) {
                countryTemp = new Country(c.getInt(0), c.getString(3), c.getString(1));

                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return countryTemp;
    }


    public long getCountriesCount() {
        // longForQuery returns the first column of the first row, which here is the row count.
        return DatabaseUtils.longForQuery(mDatabase, "SELECT count(*) FROM " + DB_TABLE_COUNTRY, null);
    }

    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_COUNTRY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards every stored country, so the table has to be filled again
            // afterwards.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_COUNTRY);
            onCreate(db);
        }

        @Override
        public synchronized void close() {
            super.close();
        }
    }
}
