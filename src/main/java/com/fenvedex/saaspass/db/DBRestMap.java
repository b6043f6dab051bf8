/*
 * Logs request entries in its own SQLite database: a method name, an ID string kept in the
 * request_url column, the RequestType name and the creation time in milliseconds. createMapRow
 * returns the new row ID, which callers later pass to getRequestType to read the type back or to
 * deleteMapRow to remove the entry. deleteExpired removes entries older than expiryTime by
 * comparing the current clock with the stored creation time. As in the other helpers here, open()
 * must run before any query and close() releases the database.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.enums.RequestType;

import java.util.Calendar;

public class DBRestMap {

    public static final String DATABASE_NAME = "data_detail_rest_map";
    private static final int DATABASE_VERSION = 1;
    private static final String ROW_ID = "row_id";
    private static final String REQUEST_URL = "request_url";
    private static final String REQUEST_METHOD = "request_method";
    private static final String REQUEST_DATE_CREATED = "request_date_created";
    private static final String REQUEST_TYPE = "request_type";

    //age in ms after which a row is removed by deleteExpired
    //120000 = 2min
    public static final long expiryTime = 120000;

    private DbHelper mHelper;
    private SQLiteDatabase mDatabase;

    private static final String DB_TABLE_MAP = "map_table";

    private Context mContext = null;

    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The constant named CREATE_TABLE_COUNTRY actually creates map_table.
            db.execSQL(CREATE_TABLE_COUNTRY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Reruns the IF NOT EXISTS create, so an existing map_table and its rows survive a
            // version bump unchanged.
            onCreate(db);
        }

        @Override
        public synchronized void close() {
            super.close();
        }
    }


    /**
     * The type is stored as the enum name and must not be null; the creation time is an INTEGER of
     * epoch milliseconds, which deleteExpired needs for its subtraction.
     */
    private static final String CREATE_TABLE_COUNTRY = "CREATE TABLE IF NOT EXISTS "+ DB_TABLE_MAP + " ("
            + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + REQUEST_URL + " TEXT, "
            + REQUEST_METHOD + " TEXT, "
            + REQUEST_TYPE + " TEXT NOT NULL, "
            + REQUEST_DATE_CREATED + " INTEGER" + ")";


    boolean isOpened = false;

    public boolean isOpened() {
        return this.isOpened;
    }


    public DBRestMap(Context c) {
        this.mContext = c;
    }

    public DBRestMap open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        isOpened = true;
        return this;
    }

    public void close() {
        mHelper.close();
        isOpened = false;
    }

    public void deleteAll() {
        mDatabase.delete(DB_TABLE_MAP,null,null);
    }

    /**
     * The id argument is saved in the request_url column. The result is the new row ID from
     * insert, or -1 if the insert fails.
     */
    public long createMapRow(String methodName, String id, RequestType type) {
        long timeNow = Calendar.getInstance().getTimeInMillis();

        ContentValues values = new ContentValues();
        values.put(REQUEST_METHOD, methodName);
        // Storing name() lets getRequestType rebuild the constant with RequestType.valueOf.
        values.put(REQUEST_TYPE, type.name());
        values.put(REQUEST_URL, id);
        values.put(REQUEST_DATE_CREATED, timeNow);

        return mDatabase.insert(DB_TABLE_MAP, null, values);
    }

    public void deleteMapRow(long rowID) {
        String selection = ROW_ID + "=?";
        // Binds the row ID as a string argument, so rowID 5 matches the row whose row_id is 5.
        mDatabase.delete(DB_TABLE_MAP, selection, new String[]{"" + rowID});
    }

    /**
     * Deletes all rows created more than expiryTime ms ago.
     */
    public void deleteExpired() {
        long timeNow = Calendar.getInstance().getTimeInMillis();
        // Builds a clause such as 1000000-request_date_created>120000. A row created at 870000 is
        // 130000 ms old and is deleted; a row created at 900000 is 100000 ms old and is kept.
        String where = timeNow + "-" + REQUEST_DATE_CREATED + ">" + expiryTime;
        mDatabase.delete(DB_TABLE_MAP, where, null);
    }

    /**
     * Returns null when no row has this ID. If the stored name is not a RequestType constant,
     * valueOf throws IllegalArgumentException.
     */
    public RequestType getRequestType(long rowID) {
        RequestType type = null;
        Cursor mCursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_MAP + " WHERE " + ROW_ID + "=?", new String[]{rowID + ""});

        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            type = RequestType.valueOf(mCursor.getString(mCursor.getColumnIndex(REQUEST_TYPE)));

        }

        if(mCursor != null){
            mCursor.close();
        }

        return type;
    }

    /**
     * Counts all rows in map_table, whatever their age or type.
     */
    public long getCount() {
        return DatabaseUtils.longForQuery(mDatabase, "SELECT count(*) FROM " + DB_TABLE_MAP, null);
    }
}
