/*
 * Stores BLE computers in the "computer_table" SQLite table, one row per client ID, each tagged
 * with a BLEListType ID. A caller builds it with a Context and calls open(), which creates the
 * DbHelper and keeps a writable database in mDatabase; every query method uses that database, so
 * open() must come first and close() ends the session. Both createComputer overloads look up the
 * client ID with getCompyterByClientID, then insert a new row or update the matching one. The read
 * methods turn rows back into model objects by parsing the stored text client ID as a long.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.model.BLEComputer;
import com.fenvedex.saaspass.model.BLEComputerLocl;

import java.util.ArrayList;

public class DBProximity {

    public static final String DATABASE_NAME = "data_proximity";
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade, which drops computer_table and
     * recreates it, so all stored computers are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String COMPUTER_ROWID = "computer_row_id";
    private static final String COMPUTER_CLIENT_ID = "computer_client_id";
    private static final String COMPUTER_NAME = "computer_computerName";
    /**
     * Holds BLEListType.getTypeID(); getBleComputers filters on it and getCompyterLoclByClientID
     * maps it back with BLEListType.getByTypeID.
     */
    private static final String COMPUTER_LIST_TYPE = "inListType";

    private DbHelper mHelper;
    /**
     * Stays null until open() runs; every read and write goes through it.
     */
    private SQLiteDatabase mDatabase;

    private static final String DB_TABLE_COMPUTER = "computer_table";

    private Context mContext = null;

    /**
     * Runs onCreate the first time the database file is opened and onUpgrade when DATABASE_VERSION
     * is higher than the stored version.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_COMPUTER);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: the table is dropped and then rebuilt empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_COMPUTER);
            onCreate(db);
        }

        @Override
        public synchronized void close() {
            super.close();
        }
    }

    /**
     * The client ID column is TEXT, but callers pass Long values, so the read methods convert the
     * text back with Long.valueOf or Long.parseLong.
     */
    private static final String CREATE_TABLE_COMPUTER = "CREATE TABLE IF NOT EXISTS computer_table ("
            + COMPUTER_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COMPUTER_CLIENT_ID + " TEXT, "// bt mac address
            + COMPUTER_NAME + " TEXT, "
            + COMPUTER_LIST_TYPE + " INTEGER NOT NULL" + ")";
    /**
     * Only open() and close() change this flag, and none of the query methods in this class read
     * it.
     */
    boolean isOpened = false;

    public boolean isOpened() {
        return this.isOpened;
    }

    public DBProximity(Context c) {
        this.mContext = c;
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use, and it throws
     * SQLException if the database cannot be opened; returning this allows new
     * DBProximity(c).open().
     */
    public DBProximity open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        isOpened = true;
        return this;
    }

    /**
     * After this call, open() must run again before any other method is used, because they all
     * rely on the database that open() obtained.
     */
    public void close() {
        mHelper.close();
        isOpened = false;
    }

    public void deleteComputer(long computerID) {
        // The ID is written straight into the where clause: for computerID 42 the clause is
        // computer_client_id="42", and every row with that client ID is removed.
        mDatabase.delete(DB_TABLE_COMPUTER, COMPUTER_CLIENT_ID + "=\"" + computerID + "\"", null);
    }

    public void createComputer(BLEComputer bleComp, BLEListType listType) { // avoid double entries when reconnecting to the same device
        // A non-null result means a row with this MAC address already exists, so the else branch
        // rewrites that row in place.
        BLEComputer compFromDB = getCompyterByClientID(bleComp.getMACAddress());

        if(compFromDB == null) {
            ContentValues values = new ContentValues();
            values.put(COMPUTER_NAME, bleComp.getBleComputerName());
            values.put(COMPUTER_LIST_TYPE, listType.getTypeID());
            values.put(COMPUTER_CLIENT_ID, bleComp.getMACAddress());
            // The row ID is left out because the AUTOINCREMENT primary key gets it from SQLite.
            mDatabase.insert(DB_TABLE_COMPUTER, null, values);
        } else {
            // Update record in DB
            ContentValues values = new ContentValues();
            values.put(COMPUTER_NAME, bleComp.getBleComputerName());
            values.put(COMPUTER_LIST_TYPE, listType.getTypeID());
            values.put(COMPUTER_CLIENT_ID, bleComp.getMACAddress());
            // The where clause uses the stored ID as a bare number, for example computer_client_id
            // = 42. The client ID is written back with the same value the lookup matched, so in
            // practice only the name and list type change.
            mDatabase.update(DB_TABLE_COMPUTER, values, COMPUTER_CLIENT_ID + " = " + compFromDB.getMACAddress(), null);
        }
    }

    /**
     * Does the same insert-or-update as the BLEComputer overload, but takes the client ID from
     * getClientID().
     */
    public void createComputer(BLEComputerLocl computer, BLEListType listType) {
        // avoid double entries when reconnecting to the same device
        BLEComputer compFromDB = getCompyterByClientID(computer.getClientID());

        if(compFromDB == null) {
            ContentValues values = new ContentValues();
            values.put(COMPUTER_NAME, computer.getBleComputerName());
            values.put(COMPUTER_LIST_TYPE, listType.getTypeID());
            values.put(COMPUTER_CLIENT_ID, computer.getClientID());
            mDatabase.insert(DB_TABLE_COMPUTER, null, values);
        } else {
            // Update record in DB
            ContentValues values = new ContentValues();
            values.put(COMPUTER_NAME, computer.getBleComputerName());
            values.put(COMPUTER_LIST_TYPE, listType.getTypeID());
            values.put(COMPUTER_CLIENT_ID, computer.getClientID());
            mDatabase.update(DB_TABLE_COMPUTER, values, COMPUTER_CLIENT_ID + " = " + compFromDB.getMACAddress(), null);
        }
    }

    /**
     * Returns every row with the given list type, in cursor order; if no row has that type, the
     * list is empty.
     */
    public ArrayList<BLEComputerLocl> getBleComputers(BLEListType listType) {
        ArrayList<BLEComputerLocl> bleComputerList = new ArrayList<>();
        Cursor mCursor = mDatabase.rawQuery("SELECT * FROM computer_table WHERE " + COMPUTER_LIST_TYPE + " = " + listType.getTypeID(), null);

        if (mCursor != null) {
            mCursor.moveToFirst();
            // Visits getCount() rows by calling moveToNext each time. Each stored client ID must
            // be decimal digits, or Long.valueOf throws NumberFormatException.
            for (int i=0; i<mCursor.getCount(); i++) {
                BLEComputerLocl computer = new BLEComputerLocl( mCursor.getLong(mCursor.getColumnIndex(COMPUTER_ROWID)),
                                                                Long.valueOf(mCursor.getString(mCursor.getColumnIndex(COMPUTER_CLIENT_ID))),
                                                                mCursor.getString(mCursor.getColumnIndex(COMPUTER_NAME)),
                                                                listType);
                bleComputerList.add(computer);
                mCursor.moveToNext();
            }
            mCursor.moveToFirst();
            mCursor.close();
        }
        return bleComputerList;
    }

    /**
     * Returns null when no row matches. If several rows match, the loop overwrites bleComputer on
     * each pass, so the last row wins.
     */
    private BLEComputer getCompyterByClientID(Long computerClientID) {
        BLEComputer bleComputer = null;

        // The ID is bound as a string argument, so 42 is sent as "42" and compared with the TEXT
        // column.
        Cursor mCursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_COMPUTER + " WHERE " + COMPUTER_CLIENT_ID + "=?", new String[]{computerClientID + ""});

        if (mCursor != null) {
            mCursor.moveToFirst();
            for (int i=0; i<mCursor.getCount(); i++) {
                // Fills only the client ID and name from the row and passes "" as the third
                // constructor argument; the row ID and list type are not read.
                bleComputer = new BLEComputer(
                            Long.parseLong(mCursor.getString(mCursor.getColumnIndex(COMPUTER_CLIENT_ID))),
                            mCursor.getString(mCursor.getColumnIndex(COMPUTER_NAME)),
                            "");

                mCursor.moveToNext();
            }
            mCursor.moveToFirst();

            mCursor.close();
        }
        return bleComputer;
    }

    /**
     * Works like getCompyterByClientID, but also restores the row ID and the list type, so the
     * result carries every stored column; it returns null when no row matches.
     */
    public BLEComputerLocl getCompyterLoclByClientID(Long computerClientID) {
        BLEComputerLocl locl = null;

        Cursor mCursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_COMPUTER + " WHERE " + COMPUTER_CLIENT_ID + "=?", new String[]{computerClientID + ""});

        if (mCursor != null) {
            mCursor.moveToFirst();
            for (int i=0; i<mCursor.getCount(); i++) {
                BLEListType listType = BLEListType.getByTypeID(mCursor.getInt(mCursor.getColumnIndex(COMPUTER_LIST_TYPE)));
                locl = new BLEComputerLocl(
                        mCursor.getLong(mCursor.getColumnIndex(COMPUTER_ROWID)),
                        Long.valueOf(mCursor.getString(mCursor.getColumnIndex(COMPUTER_CLIENT_ID))),
                        mCursor.getString(mCursor.getColumnIndex(COMPUTER_NAME)),
                        listType);

                mCursor.moveToNext();
            }
            mCursor.moveToFirst();

            mCursor.close();
        }
        return locl;
    }

}
