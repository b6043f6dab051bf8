/*
 * Defines the "data_premium_vars" database: a single table with an autoincrement key and three
 * integer columns, whose names are public for use outside this class. The class itself only opens
 * and closes a writable handle, which is kept in mDatabase. open() must come before close(), since
 * close() uses the helper that open() creates.
 */
package com.fenvedex.saaspass.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Semaphore;

public class DBPremiumVars {
	
	private static final int DATABASE_VERSION = 1;
	
	public static final String DATABASE_NAME = "data_premium_vars";
	
	private static final String DB_TABLE_PREMIUM_VARS= "premium_vars_table";
	
	public static final String PREMIUM_VARS_ROWID = "premium_vars_row_id";
	
	public static final String PREMIUM_VARS_FREE_PASSWORD_MANAGERS = "premium_vars_free_password_managers";

	public static final String PREMIUM_VARS_FREE_CLONE_DEVICES = "premium_vars_free_clone_devices";
	
	public static final String PREMIUM_VARS_FREE_PROTECTION = "premium_vars_free_protection";
	
	private DbHelper mHelper;
	private SQLiteDatabase mDatabase;
	boolean isOpened = false;
	private Context mContext = null;

	/**
	 * Runs on first creation and again after every upgrade.
	 */
	public static final String CREATE_TABLE_PREMIUM_VARS = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_PREMIUM_VARS + " (" + PREMIUM_VARS_ROWID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " 
			+ PREMIUM_VARS_FREE_PASSWORD_MANAGERS + " INTEGER" + ", " 
			+ PREMIUM_VARS_FREE_CLONE_DEVICES + " INTEGER" + ", " 
			+ PREMIUM_VARS_FREE_PROTECTION + " INTEGER" + ")";
	
	public static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_PREMIUM_VARS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
				// Any version change drops the table, so stored values are lost and the table is
				// recreated empty.
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_PREMIUM_VARS);
				onCreate(db);
		}

		@Override
		public synchronized void close() {
			super.close();
		}	
		
	}
	
	public DBPremiumVars(Context context) {
		this.mContext = context;
	}
	
	@SuppressWarnings("unused")
	private static Semaphore semaphore = new Semaphore(1, true);	
	
	public boolean isOpened() {
		return isOpened;
	}
	
	/**
	 * Creates the file and table on first use through DbHelper.onCreate.
	 */
	public DBPremiumVars open() throws SQLException {
		mHelper = new DbHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		isOpened  = true;
		return this;
	}
	
	public void close() {
		mHelper.close();
		isOpened = false;
	}
	
}
