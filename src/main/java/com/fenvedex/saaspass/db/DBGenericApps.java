/*
 * Caches the list of application types in a SQLite table keyed by type name, storing icon-set data
 * and boolean flags as 0 or 1 integers. open() must come before the other calls, because they all
 * use the writable database it sets up. createApplicationsListItem inserts a new type or updates
 * an existing one, and deletes the stored icon first when the incoming icon set version is higher.
 * The readers rebuild ApplicationsListItem objects from cursor rows, returning a list, a map by
 * type name, or a single item. Upgrading to version 2 drops and recreates the table and also
 * clears the pubsub node update-time limitation through Subscriber.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.xmpp.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBGenericApps {

    public static final String DB_TABLE_ACCOUNTS_LIST = "table_accounts_list";
    public static final String ROW_APPLICATION_TYPE_NAME = "application_type_name";
    public static final String ROW_ICON_SET = "icon_set";
    public static final String ROW_ICON_SET_VERSION = "icon_set_version";
    public static final String ROW_LOGIN_REQUIRES_PASSWORD = "login_requires_password";
    public static final String ROW_KEEP_PASSWORD_ON_SERVER = "keep_password_on_server";
    public static final String ROW_APP_SPECIFIC_IL_REQUIERES_COMPUTER = "app_specific_il_requiere_computer";
    public static final String ROW_APP_SPECIFIC_NET_BIOS_NAME = "app_specific_net_bios_name";
    public static final String DATABASE_NAME = "data_applications_list";
    /**
     * A higher value than the one on disk makes DbHelper.onUpgrade run, which drops and recreates
     * the table.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String CREATE_TABLE_APPLICATIONS = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_ACCOUNTS_LIST + " ("
            + ROW_APPLICATION_TYPE_NAME + " TEXT PRIMARY KEY, "
            + ROW_ICON_SET + " TEXT, "
            + ROW_ICON_SET_VERSION + " INTEGER, "
            + ROW_LOGIN_REQUIRES_PASSWORD + " INTEGER, "
            + ROW_KEEP_PASSWORD_ON_SERVER + " INTEGER, "
            + ROW_APP_SPECIFIC_IL_REQUIERES_COMPUTER + " INTEGER, "
            + ROW_APP_SPECIFIC_NET_BIOS_NAME + " INTEGER)";
    boolean isOpened = false;
    private DbHelper mHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext = null;

    public DBGenericApps(Context c) {
        this.mContext = c;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public DBGenericApps open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        isOpened = true;
        return this;
    }


    public void close() {
        mHelper.close();
        isOpened = false;
    }


    public void deleteAllApplicationsListItems() {
        mDatabase.delete(DB_TABLE_ACCOUNTS_LIST, null, null);
    }



    public void createApplicationsListItem(ApplicationsListItem appItem) {
        // This lookup decides between insert and update and supplies the stored icon version.
        // Calling toString on the type name means a null name throws here.
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ACCOUNTS_LIST + " WHERE " + ROW_APPLICATION_TYPE_NAME + "=?", new String[]{appItem.getApplicationTypeName().toString()});
        ContentValues values = new ContentValues();
        values.put(ROW_APPLICATION_TYPE_NAME, appItem.getApplicationTypeName());

        values.put(ROW_ICON_SET, appItem.getIconSet());
        values.put(ROW_ICON_SET_VERSION, appItem.getIconSetVersion());

        // A null Boolean is stored as 0, so a missing flag reads back the same as false.
        if (appItem.getLoginRequiresPassword() != null) {
            values.put(ROW_LOGIN_REQUIRES_PASSWORD, appItem.getLoginRequiresPassword() ? 1 : 0);
        } else {
            values.put(ROW_LOGIN_REQUIRES_PASSWORD, 0);
        }

        if (appItem.getKeepPasswordOnServer() != null) {
            values
                    .put(ROW_KEEP_PASSWORD_ON_SERVER, appItem
                            .getKeepPasswordOnServer() ? 1 : 0);
        } else {
            values.put(ROW_KEEP_PASSWORD_ON_SERVER, 0);
        }

        // Both app-specific flags need the nested object and the flag itself to be non-null;
        // otherwise 0 is stored.
        if (appItem.getAppSpecific() != null
                && appItem.getAppSpecific().isIlRequiresComputer() != null) {
            values.put(ROW_APP_SPECIFIC_IL_REQUIERES_COMPUTER, appItem
                    .getAppSpecific().isIlRequiresComputer() ? 1 : 0);
        } else {
            values.put(ROW_APP_SPECIFIC_IL_REQUIERES_COMPUTER, 0);
        }

        if (appItem.getAppSpecific() != null
                && appItem.getAppSpecific().isNetBiosName() != null) {
            values.put(ROW_APP_SPECIFIC_NET_BIOS_NAME, appItem.getAppSpecific()
                    .isNetBiosName() ? 1 : 0);
        } else {
            values.put(ROW_APP_SPECIFIC_NET_BIOS_NAME, 0);
        }
        // No row has this type name yet, so a plain insert is enough.
        if (c.getCount() == 0) {
            mDatabase.insert(DB_TABLE_ACCOUNTS_LIST, null, values);
        } else {
            try {
                // The cursor starts before the first row, so moveToFirst is needed before reading.
                // For example, a stored version of 3 and an incoming 4 deletes the cached icon,
                // while 4 and 4 keeps it.
                int columnIndexes = c.getColumnIndex(ROW_ICON_SET_VERSION);
                c.moveToFirst();
                // a newer icon set invalidates the cached icon
                if (c.getInt(columnIndexes) < appItem.getIconSetVersion()){
                    appItem.deleteStoredIcon(mContext);
                }
            } catch (CursorIndexOutOfBoundsException ex) {
            }
            // Every column is rewritten for the matching type name, including the new icon set
            // version, so the next comparison uses it.
            mDatabase.update(DB_TABLE_ACCOUNTS_LIST, values, ROW_APPLICATION_TYPE_NAME + "=?", new String[]{appItem.getApplicationTypeName().toString()});
        }
        // The cursor is closed on both paths, after it has been used for the icon check.
        c.close();
    }

    public ArrayList<ApplicationsListItem> getAllApplicationsListItems() {

        ArrayList<ApplicationsListItem> accountList = new ArrayList<ApplicationsListItem>();

        Cursor c = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ACCOUNTS_LIST, null);

        if (c != null) {
            c.moveToFirst();
            for (int index = 0; index < c.getCount(); index++) {
                // The ApplicationsListItem constructor reads the cursor's current row, so the
                // cursor is positioned before each call and moved on after it.
                accountList.add(new ApplicationsListItem(c));
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return accountList;
    }

    public Map<String, ApplicationsListItem> getAllApplicationsListItemsMap() {

        Map<String, ApplicationsListItem> accountList = new HashMap<String, ApplicationsListItem>();

        Cursor c = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ACCOUNTS_LIST, null);

        if (c != null) {
            c.moveToFirst();
            for (int index = 0; index < c.getCount(); index++) {
                ApplicationsListItem temp = new ApplicationsListItem(c);
                // The type name is the primary key, so no two rows share a map key.
                accountList.put(temp.getApplicationTypeName(), temp);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return accountList;
    }


    public ApplicationsListItem getApplicationsListItemsByTypeName(String appTypeName) {

        ApplicationsListItem appItem = null;
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ACCOUNTS_LIST + " WHERE " + ROW_APPLICATION_TYPE_NAME + "=?", new String[]{appTypeName});

        if (c != null) {
            c.moveToFirst();
            // At most one row can match the primary key, so the loop builds at most one item; null
            // is returned when nothing matches.
            for (int index = 0; index < c.getCount(); index++) {
                appItem = new ApplicationsListItem(c);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return appItem;
    }




    public long getApplicationsListItemsCount() {
        // Counts rows without loading them.
        return DatabaseUtils.longForQuery(mDatabase, "SELECT count(*) FROM " + DB_TABLE_ACCOUNTS_LIST, null);
    }




    public static class DbHelper extends SQLiteOpenHelper {
        /**
         * Kept so onUpgrade can pass a context to Subscriber.
         */
        private Context context;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_APPLICATIONS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every cached application type.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ACCOUNTS_LIST);
            onCreate(db);

            // Only an upgrade that ends at version 2 clears the subscriber time limitation; an
            // upgrade to any other version only recreates the table.
            if (newVersion == 2) {
                clearUpdateDataTimeDependency();
            }
        }

        @Override
        public synchronized void close() {
            super.close();
        }

        private void clearUpdateDataTimeDependency() {
            // The time limitation is cleared so that the pubsub node data is not held back by it
            // after the table has been emptied.
            Subscriber.clearPubsubNodeUpdateTimeLimitation(context);
        }
    }


}
