/*
 * Reads the rows of an existing "data_details" SQLite database into migration objects: accounts,
 * distinct authenticator app names, computer-login authenticators, profiles and per-account
 * computer names. DbHelper creates and upgrades nothing, so the tables must already be in the file
 * for the queries to succeed. Call open() before any getter, because it assigns mDatabase, and
 * call close() afterwards to release the helper. Each getter walks its cursor from moveToFirst()
 * for getCount() rows, builds one object per row and closes the cursor before returning a new
 * list.
 */
package com.fenvedex.saaspass.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.migration.MigAccount;
import com.fenvedex.saaspass.model.migration.MigComputerLogin;
import com.fenvedex.saaspass.model.migration.MigProfile;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.HashSet;

public class DBMigrationHelperData {
	/**
	 * Passed to DbHelper. When the file holds an older version, SQLiteOpenHelper runs the empty
	 * onUpgrade, so the schema stays as found and only the stored version number changes.
	 */
	@SuppressWarnings("unused")
	private static final int DATABASE_VERSION = 5;
	
	public static final String DATABASE_NAME = "data_details";
	
	/**
	 * The four tables read below; no statement in this class writes to them.
	 */
	private static final String DB_TABLE_ACCOUNTS = "accounts_table";
	private static final String DB_TABLE_AUTHENTICATORS = "authenticator_table";
	private static final String DB_TABLE_PROFILE = "profile_table";
	private static final String DB_TABLE_ACCOUNT_HAS_COMPUTER_NAMES = "table_account_has_computer_names";
	/**
	 * Column names of the accounts table. acc_id and app_appkey are also read from the
	 * computer-names table.
	 */
	private static final String APPLICATION_IS_DEFAULT = "app_default";
	private static final String APPLICATION_PASSWORD = "app_password";
	private static final String APPLICATION_APP_KEY = "app_appkey";
	private static final String APPLICATION_ACCID = "acc_id";
	private static final String APPLICATION_TYPE = "app_type";
	private static final String AUTHENTICATORS_APPNAME = "auth_appname";
	private static final String AUTHENTICATORS_AUTH_ID = "auth_app_id";
	private static final String AUTHENTICATORS_PASSWORD = "auth_password";
	private static final String PROFILE_ID = "profile_id";
	/**
	 * Both is_default constants hold the same text but belong to different tables: profiles here,
	 * computer names below.
	 */
	private static final String PROFILE_IS_DEFAULT = "is_default";
	private static final String ACCOUNT_HAS_COMPUTER_ROWID = "account_has_computer_rowid";
	private static final String ACCOUNT_HAS_COMPUTER_IS_DEFAULT = "is_default";
	private static final String ACCOUNT_HAS_COMPUTER_COMPUTER_NAME = "computer_name";
	
	private DbHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Set by open() and cleared by close(). Nothing else consults it.
	 */
	boolean isOpened = false;
	private Context mContext = null;

	/**
	 * Opens the named file at DATABASE_VERSION. Its empty callbacks mean a brand-new file gets no
	 * tables.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		Context context;

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public DBMigrationHelperData(Context ctx) {
		this.mContext = ctx;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public DBMigrationHelperData open() throws SQLException
	{
		if(Constant.DEBUG)
			Log.e("DB OPPENING", System.currentTimeMillis()+"");
		Engine.getInstance().setContext(mContext); // Make sure engine is updated calling open
		mHelper = new DbHelper(mContext);
		// Creates the file if it is missing and runs the version callbacks before returning a
		// read-write handle.
		mDatabase = mHelper.getWritableDatabase();
		isOpened = true;
		return this;
	}

	public void close()
	{
		// Requires an earlier open(), since mHelper is only assigned there.
		mHelper.close();
		if(Constant.DEBUG)
			Log.e("DB CLOSED", System.currentTimeMillis()+"");
		isOpened = false;
	}

	/**
	 * One MigAccount per accounts row, built from the id, app key, password and default flag. A
	 * LINUX_SSH row is always returned as non-default: a row with app_default = 1 and a type
	 * mapping to LINUX_SSH gives false.
	 */
	public ArrayList<MigAccount> getAllApplications() {

		ArrayList<MigAccount> list = new ArrayList<>();

		Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ACCOUNTS, new String[] {});

		if (cursor != null) {
			// On an empty table getCount() is 0, so the loop never reads the unpositioned cursor.
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				boolean default_ = cursor.getInt(cursor
						.getColumnIndex(APPLICATION_IS_DEFAULT)) == 1;
				if (AccountsType.getEnum(cursor.getString(cursor
						.getColumnIndex(APPLICATION_TYPE))).equals(
						AccountsType.LINUX_SSH))
				{
					default_ = false;
				}
				list.add(new MigAccount(cursor.getLong(cursor
						.getColumnIndex(APPLICATION_ACCID)), cursor
						.getString(cursor.getColumnIndex(APPLICATION_APP_KEY)),
						default_,
						cursor.getString(cursor
								.getColumnIndex(APPLICATION_PASSWORD))));
				cursor.moveToNext();
			}

			cursor.moveToFirst();
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns each auth_appname once. Rows "A", "B", "A" give two entries, in HashSet order rather
	 * than table order.
	 */
	public ArrayList<String> getAllAuthenticatorsByAppName() {

		ArrayList<String> list = new ArrayList<String>();
		HashSet<String> authenticatorNames = new HashSet<String>();

		Cursor cursor = mDatabase.rawQuery(
				"SELECT * FROM " + DB_TABLE_AUTHENTICATORS, null);

		if (cursor != null) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(cursor.getString(cursor
						.getColumnIndex(AUTHENTICATORS_APPNAME)));
				cursor.moveToNext();
			}

			// Round-trips through the set to drop duplicates, then refills the same list.
			authenticatorNames.addAll(list);
			list.clear();
			list.addAll(authenticatorNames);

			cursor.moveToFirst();
			cursor.close();
		}

		return list;
	}

	public ArrayList<MigComputerLogin> getAllComputerLogins() {

		ArrayList<MigComputerLogin> list = new ArrayList<MigComputerLogin>();

		// Keeps only rows whose app name is exactly 'Computer Login'. Passing null for the columns
		// returns all of them.
		Cursor cursor = mDatabase.query(DB_TABLE_AUTHENTICATORS, null,
				AUTHENTICATORS_APPNAME + " IN (" + "'Computer Login'" + ")",
				null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				list.add(new MigComputerLogin(cursor.getLong(cursor
						.getColumnIndex(AUTHENTICATORS_AUTH_ID)), cursor
						.getString(cursor
								.getColumnIndex(AUTHENTICATORS_PASSWORD))));
				cursor.moveToNext();
			}

			cursor.moveToFirst();
			cursor.close();
		}

		return list;
	}

	/**
	 * One MigProfile per profile row; is_default counts as true only when it equals 1.
	 */
	public ArrayList<MigProfile> getAllProfiles() {

		ArrayList<MigProfile> list = new ArrayList<>();

		Cursor cursor = mDatabase.rawQuery("SELECT * FROM "+DB_TABLE_PROFILE, new String[] {});

		if (cursor != null) {
			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {
				boolean default_ = cursor.getInt(cursor
						.getColumnIndex(PROFILE_IS_DEFAULT)) == 1;
				list.add(new MigProfile(cursor.getLong(cursor
						.getColumnIndex(PROFILE_ID)), default_));
				cursor.moveToNext();
			}

			cursor.moveToFirst();
			cursor.close();
		}

		return list;
	}

	/**
	 * One ActiveDirectoryComputer per row, from the row id, account id, app key, computer name and
	 * default flag (true only when 1).
	 */
	public ArrayList<ActiveDirectoryComputer> getAllActiveDirectoryComputers() {

		ArrayList<ActiveDirectoryComputer> list = new ArrayList<>();

		Cursor cursor = mDatabase.rawQuery("SELECT * FROM "+DB_TABLE_ACCOUNT_HAS_COMPUTER_NAMES, new String[] {});

		if (cursor != null) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ActiveDirectoryComputer activeComputer;
				activeComputer = new ActiveDirectoryComputer(
						cursor.getInt(cursor.getColumnIndex(ACCOUNT_HAS_COMPUTER_ROWID)),
						cursor.getLong(cursor.getColumnIndex(APPLICATION_ACCID)),
						cursor.getString(cursor.getColumnIndex(APPLICATION_APP_KEY)),
						cursor.getString(cursor.getColumnIndex(ACCOUNT_HAS_COMPUTER_COMPUTER_NAME)),
						(cursor.getInt(cursor.getColumnIndex(ACCOUNT_HAS_COMPUTER_IS_DEFAULT))) == 1);
				list.add(activeComputer);
				cursor.moveToNext();
			}

			cursor.moveToFirst();
			cursor.close();
		}

		return list;
	}
}
