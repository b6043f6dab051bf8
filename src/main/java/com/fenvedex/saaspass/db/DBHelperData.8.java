package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.model.Account;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelperData {

    /**
     * Holds the schema upgrade steps for the SQLCipher database. Each UpdateDBVersionToN step
     * brings the tables to version N. Steps that add columns check for the column first, so
     * running a step again on a database that already has the column does not fail.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        private void UpdateDBVersionTo5(SQLiteDatabase db)
        {
            // SQLite's ALTER TABLE ADD has no IF NOT EXISTS form, and adding a column that already
            // exists raises an error. The columnNameExists check is what lets this step run again.
            if(!columnNameExists(db, "accounts_table", "app_is_saml")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD app_is_saml"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            // The column must already exist before this point, because the loop below writes
            // app_is_saml on every row.
            ArrayList<Account> table_Accounts = new ArrayList<Account>();

            String Statment = "SELECT * FROM accounts_table";

            // All rows are read into memory and the cursor is closed before any update, so no row
            // of accounts_table is changed while a cursor over it is open. An empty table gives a
            // count of 0 and the loop is skipped.
            Cursor mCursor =db.rawQuery(Statment, new String[]{});

            if (mCursor != null) {
                mCursor.moveToFirst();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    Account current_account_row = new Account(mCursor);

                    table_Accounts.add(current_account_row);
                    mCursor.moveToNext();
                }
                mCursor.moveToFirst();
                mCursor.close();
            }

            for(int i=0; i<table_Accounts.size(); i++)
            {
                Account Row = table_Accounts.get(i);

                ContentValues cValues = new ContentValues();

                boolean SamlAccount=false;
                AccountsType accountsType = AccountsType.getEnum(Row.getAppType());
                // Only the types listed here are marked SAML. Every other type keeps SamlAccount
                // false and is written as 0, which matches the column default.
                switch (accountsType)
                {
                    case GOOGLE_APPS:
                    case OWA:
                    case FREE_SERVICE:
                    case DROPBOX:
                    case OFFICE365:
                    case SALESFORCE:
                    case ZENDESK:
                    case AMAZON:
                    case SPRINGCM:
                    case CLARIZEN:
                    case FRESHDESK:
                    case SHIFTPLANNING:
                    case SAMANAGE:
                        SamlAccount = true;
                }

                cValues.put("app_is_saml",SamlAccount?1:0);

                // Each row is matched by its app_row_id, so this runs one UPDATE per row. For 3
                // accounts that is 3 updates.
                String where = "app_row_id=\"" + Row.getROW_ID() + "\"";

                db.update("accounts_table", cValues, where, null);
            }

        }


        private void UpdateDBVersionTo7(SQLiteDatabase db)
        {
            if(!columnNameExists(db, "accounts_table", "app2app")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD app2app"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "accounts_table", "loginRequiresPassword")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD loginRequiresPassword"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo9(SQLiteDatabase db)
        {
            if(!columnNameExists(db, "accounts_table", "computerLoginKey")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD computerLoginKey"
                        +" TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo10(SQLiteDatabase db)
        {
            // Unlike the other flags, this one defaults to 1. Rows that exist before the upgrade
            // read 1 afterwards, not 0.
            if(!columnNameExists(db, "accounts_table", "connectorAutoLogin")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD connectorAutoLogin"
                        +" INTEGER DEFAULT 1";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "accounts_table", "app_store_password_on_server")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD app_store_password_on_server"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }


            // authConnectorAutoLogin also defaults to 1, matching connectorAutoLogin on
            // accounts_table.
            if(!columnNameExists(db, "authenticator_table", "authConnectorAutoLogin")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD authConnectorAutoLogin"
                        +" INTEGER DEFAULT 1";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "authenticator_table", "auth_store_password_on_server")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD auth_store_password_on_server"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "authenticator_table", "isMerged")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD isMerged"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

        }


        private void UpdateDBVersionTo11(SQLiteDatabase db)
        {
            // IF EXISTS makes a missing table a no-op, so this step does not fail on databases
            // that never had these tables and can run again.
            String DROP_TBL = "DROP TABLE IF EXISTS profile_table";
            db.execSQL(DROP_TBL);

            String DROP_TBL1 = "DROP TABLE IF EXISTS professional_table";
            db.execSQL(DROP_TBL1);

            String DROP_TBL2 = "DROP TABLE IF EXISTS education_table";
            db.execSQL(DROP_TBL2);
        }


        private void UpdateDBVersionTo12(SQLiteDatabase db)
        {
            // The *_sort_id columns have no default, so rows that exist before the upgrade hold
            // NULL in them. The *_ordered and *_was_ordered flags start at 0 instead.
            if(!columnNameExists(db, "accounts_table", "application_sort_id")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD application_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "accounts_table", "domain_comp_login_sort_id")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD domain_comp_login_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "accounts_table", "application_was_ordered")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD application_was_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "accounts_table", "domain_comp_login_ordered")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD domain_comp_login_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "authenticator_table", "authenticator_was_ordered")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD authenticator_was_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "authenticator_table", "pass_manager_ordered")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD pass_manager_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "authenticator_table", "personal_comp_login_ordered")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD personal_comp_login_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "authenticator_table", "authenticator_sort_id")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD authenticator_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "authenticator_table", "password_manager_sort_id")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD password_manager_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "authenticator_table", "personal_computer_login_sort_id")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD personal_computer_login_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            // Column names here, such as authenticator_dispaly_name and shared_accaunts_sort_id,
            // are matched by exact spelling. Changing the spelling makes columnNameExists miss the
            // old column and add a second one, not rename it.
            if(!columnNameExists(db, "authenticator_table", "authenticator_dispaly_name")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD authenticator_dispaly_name"
                        +" TEXT";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "shared_accounts", "shared_accaunts_sort_id")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD shared_accaunts_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "shared_accounts", "shared_accaunts_was_reorder")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD shared_accaunts_was_reorder"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "new_profile_table", "profile_sort_id")) {
                String ALTER_TBL = "ALTER TABLE new_profile_table ADD profile_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "new_profile_table", "profile_was_ordered")) {
                String ALTER_TBL = "ALTER TABLE new_profile_table ADD profile_was_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "phones_table", "phone_sort_id")) {
                String ALTER_TBL = "ALTER TABLE phones_table ADD phone_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "phones_table", "phone_was_ordered")) {
                String ALTER_TBL = "ALTER TABLE phones_table ADD phone_was_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "email_table", "email_sort_id")) {
                String ALTER_TBL = "ALTER TABLE email_table ADD email_sort_id"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if(!columnNameExists(db, "email_table", "email_was_ordered")) {
                String ALTER_TBL = "ALTER TABLE email_table ADD email_was_ordered"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }


        private void UpdateDBVersionTo13(SQLiteDatabase db)
        {
            // From this step on the statements use ADD COLUMN. SQLite treats this the same as the
            // plain ADD form used above.
            if (!columnNameExists(db, "accounts_table", "computerName")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN computerName"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo14(SQLiteDatabase db)
        {
            if (!columnNameExists(db, "shared_accounts", "shared_accounts_show_otp")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_otp"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "shared_accounts", "shared_accounts_show_password")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_password"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo15(SQLiteDatabase db)
        {
            if (!columnNameExists(db, "accounts_table", "application_ps_id")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_ps_id"
                        + " INTEGER";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "accounts_table", "application_ps_name")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_ps_name"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }

            if (!columnNameExists(db, "accounts_table", "application_ps_url")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_ps_url"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }

            if (!columnNameExists(db, "accounts_table", "application_can_set_pass")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_can_set_pass"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if (!columnNameExists(db, "accounts_table", "application_can_view_pass")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_can_view_pass"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo17(SQLiteDatabase db)
        {
            // Existing accounts get 0 for application_requiresfp until something writes the
            // column.
            if (!columnNameExists(db, "accounts_table", "application_requiresfp")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_requiresfp"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo18(SQLiteDatabase db)
        {
            // The show flag defaults to 0. The note text column has no default, so it is NULL on
            // existing rows.
            if (!columnNameExists(db, "shared_accounts", "shared_accounts_show_note")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_note"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "shared_accounts", "shared_accounts_note")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD COLUMN shared_accounts_note"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo19(SQLiteDatabase db)
        {
            if (!columnNameExists(db, "authenticator_table", "auth_note")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD COLUMN auth_note"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo20(SQLiteDatabase db)
        {
            if (!columnNameExists(db, "accounts_table", "application_custom_icon_url")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_custom_icon_url"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "shared_accounts", "shared_accounts_custom_icon")) {
                String ALTER_TBL = "ALTER TABLE shared_accounts ADD COLUMN shared_accounts_custom_icon"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "authenticator_table", "auth_custom_icon")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD COLUMN auth_custom_icon"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo21(SQLiteDatabase db)
        {
            if (!columnNameExists(db, "accounts_table", "application_show_note")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_show_note"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
            if (!columnNameExists(db, "accounts_table", "application_note")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_note"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        /**
         * Runs only when upgrading from a version below 4. Every row is read through Account and
         * the value of getAppKey is written back into app_appkey.
         */
        private void UpdateDBVersionTo4(SQLiteDatabase db, int oldVersion, int newVersion) {



            //*** Update Database Version 4********

            if(oldVersion < 4)
            {
                ArrayList<Account> table_Accounts = new ArrayList<Account>();

                String Statment = "SELECT * FROM accounts_table";

                // As in UpdateDBVersionTo5, rows are collected and the cursor closed before any
                // update on the same table.
                Cursor mCursor =db.rawQuery(Statment, new String[]{});

                if (mCursor != null) {
                    mCursor.moveToFirst();
                    for (int i = 0; i < mCursor.getCount(); i++) {
                        Account current_account_row = new Account(mCursor);

                        table_Accounts.add(current_account_row);
                        mCursor.moveToNext();
                    }
                    mCursor.moveToFirst();
                    mCursor.close();
                }

                for(int i=0; i<table_Accounts.size(); i++)
                {
                    Account Row = table_Accounts.get(i);

                    ContentValues cValues = new ContentValues();

                    String appTableKey = Row.getAppKey();
                    cValues.put("app_appkey",appTableKey);

                    // The row id is embedded in the where string between double quotes and matched
                    // against app_row_id.
                    String where = "app_row_id=\"" + Row.getROW_ID() + "\"";

                    db.update("accounts_table",cValues,where,null);
                }
            }

        }


        //******Update DB to Version 2*****
        private  void UpdateDBVersionTo2(SQLiteDatabase db)
        {
            // phone_recovery defaults to 0. phone_confirmation_status has no default, so phones
            // that exist before the upgrade hold NULL there.
            if(!columnNameExists(db, "phones_table", "phone_recovery")) {
                String ALTER_TBL = "ALTER TABLE phones_table ADD phone_recovery"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            if(!columnNameExists(db, "phones_table", "phone_confirmation_status")) {
                String ALTER_TBL = "ALTER TABLE phones_table ADD phone_confirmation_status"
                        +" INTEGER";
                db.execSQL(ALTER_TBL);
            }

        }

        //////////////////////////////////
        //////SQLIte table Helper Methods
////////////////////////////////////////

        /**
         * Will look to see if passed table column exists in the associated SQLiteDatabase
         * @param db SQLiteDatabase to check table existence
         * @param tableName  the table name to check for
         * @param columnName  column name to check for
         * @return  true if it exists, false if it doesnt
         */
        private boolean columnNameExists(SQLiteDatabase db, String tableName, String columnName) {
            String selectQuery = "pragma table_info ("+tableName+")";
            Cursor mCursor =db.rawQuery(selectQuery, null);
            if (mCursor != null) {
                mCursor.moveToFirst();

                // The loop walks at most getCount rows, so an empty result falls through to false
                // without reading a row.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    String CurrentColumnNameStatic = mCursor.getString(mCursor.getColumnIndex("name"));
                    // The match uses String.equals, so it is case-sensitive. The name passed in
                    // must use the same case as the ALTER statement that created the column.
                    if(CurrentColumnNameStatic.equals(columnName)) {
                        mCursor.moveToFirst();
                        mCursor.close();
                        return true;
                    }

                    mCursor.moveToNext();
                }
                mCursor.moveToFirst();
                mCursor.close();
            }

            return false;
        }

        /**
         *
         * @param db SQLiteDatabase to check table existence
         * @param tableName name of table to check for
         * @return true if the table exists, false otherwise
         */
        private boolean tableExist(SQLiteDatabase db, String tableName)
        {
            // The table name is bound as a parameter here. DISTINCT keeps one row per name even
            // when sqlite_master also lists indexes or triggers on that table, so any count above
            // 0 means the name is present.
            String selectQuery =  "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            Cursor mCursor = db.rawQuery(selectQuery, new String[]{tableName});
            if (mCursor != null) {
                if(mCursor.getCount()>0) {
                    mCursor.close();
                    return true;
                }
                mCursor.close();
            }
            return false;
        }


        /**
         * Synchronized so that closing the helper cannot overlap another synchronized call on the
         * same helper.
         */
        @Override
        public synchronized void close () {

            super.close();

        }
    }

}
