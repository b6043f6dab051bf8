package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.migration.MigAccount;
import com.fenvedex.saaspass.model.migration.MigComputerLogin;
import com.fenvedex.saaspass.model.migration.MigProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Data-access methods over the SQLCipher database held in mDatabase. Active Directory computer
 * names are always written upper-cased, and every lookup upper-cases the name it is given.
 */
public class DBHelperData {

	private SQLiteDatabase mDatabase;


	/**
	 * Returns the first row matching account id, app key and upper-cased name, or null when none
	 * matches. "pc1" and "PC1" resolve to the same row.
	 */
	public ActiveDirectoryComputer getAtiveDirectoryComputersByComputeraName(Context ctx,Long accountId , String appKey, String computerName) {
		String query = "SELECT * FROM table_account_has_computer_names"
				+ " WHERE acc_id=? AND app_appkey =?" +" AND computer_name=?";

		Cursor cursor = this.mDatabase.rawQuery(query, new String[]{String.valueOf(accountId), appKey, computerName.toUpperCase()});
		ActiveDirectoryComputer ret=null;
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int rowID = cursor.getInt(cursor.getColumnIndex("account_has_computer_rowid"));
			long accID = cursor.getLong(cursor.getColumnIndex("acc_id"));
			String appkey = cursor.getString(cursor.getColumnIndex("app_appkey"));
			String name = cursor.getString(cursor.getColumnIndex("computer_name"));
			// is_default is written as 1 or 0; any other stored value reads as false.
			boolean isDefaultBoolean=(cursor.getInt(cursor.getColumnIndex("is_default"))==1)?true:false;
			
			ret= new ActiveDirectoryComputer(rowID, accID, appkey, name, isDefaultBoolean);
		}

		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Inserts or updates one computer row. Clearing the old default comes first, so the flag
	 * written below is not overwritten. That keeps at most one default per account and app key
	 * when a default is saved.
	 */
	public void createActiveDirectoryAccount(Context ctx, ActiveDirectoryComputer activeDirectoryComputer) {
		if(activeDirectoryComputer.isDefault()){
			updateAllDefaultValuesActiveDirectoryForAccount(ctx, activeDirectoryComputer.getAccId(), activeDirectoryComputer.getAppKey(),false);

		}
		// A null row id means the caller has no stored row yet. Look the row up by name, so the
		// same account, app key and name never gets a second row.
		if(activeDirectoryComputer.getRowID()==null){


			ActiveDirectoryComputer activeDirectoryComputerderDb=this.getAtiveDirectoryComputersByComputeraName(ctx, activeDirectoryComputer.getAccId(), activeDirectoryComputer.getAppKey(),activeDirectoryComputer.getComputerName());
			if(activeDirectoryComputerderDb==null){


				ContentValues cv = new ContentValues();
				cv.put("acc_id", activeDirectoryComputer.getAccId());
				cv.put("app_appkey", activeDirectoryComputer.getAppKey(ctx));
				cv.put("computer_name", activeDirectoryComputer.getComputerName().toUpperCase());
				cv.put("is_default", (activeDirectoryComputer.isDefault())?1:0);


				mDatabase.insert("table_account_has_computer_names", null, cv);
			}else{
				// A row with this name already exists. Only computer_name is rewritten; is_default
				// is not written in this branch.
				ContentValues cv = new ContentValues();

				cv.put("computer_name", activeDirectoryComputer.getComputerName().toUpperCase());

				 
				String where = "account_has_computer_rowid"
						+ "=?";

				mDatabase.update("table_account_has_computer_names", cv, where,
						new String[] {activeDirectoryComputerderDb.getRowID().toString() });
			}
			
		}else{
			
			// The caller has a row id, so both the name and the flag are written to that row.
			ContentValues cv = new ContentValues();

			cv.put("computer_name", activeDirectoryComputer.getComputerName().toUpperCase());

			cv.put("is_default", (activeDirectoryComputer.isDefault())?1:0);

			String where = "account_has_computer_rowid"
					+ "=?";

			mDatabase.update("table_account_has_computer_names", cv, where,
					new String[] {activeDirectoryComputer.getRowID().toString() });
		}
		


	}
	
	/**
	 * Sets is_default to b on every row returned for this account and app key, with one UPDATE per
	 * row id. An empty list changes nothing.
	 */
	private void updateAllDefaultValuesActiveDirectoryForAccount(Context ctx,
			Long accId, String appKey, boolean b) {
		ContentValues values = new ContentValues();

		values.put("is_default", b ? 1 : 0);

		ArrayList<ActiveDirectoryComputer> activeDirectoryComputers=this.getAtiveDirectoryComputers(ctx, accId,appKey);
		
		for (int i = 0; i < activeDirectoryComputers.size(); i++) {
			String where = "account_has_computer_rowid"
					+ "=?";
		
			mDatabase.update(
					"table_account_has_computer_names",
					values,
					where,
					new String[] { String.valueOf(activeDirectoryComputers.get(i).getRowID()) });
		}
		
	}


	/**
	 * Deletes by row id. getRowID() must be non-null here, or toString() throws.
	 */
	public void deleteActiveDirectoryAccount(ActiveDirectoryComputer activeDirectoryComputer) {

	
		mDatabase.delete("table_account_has_computer_names", "account_has_computer_rowid"+ "=?", new String[] {activeDirectoryComputer.getRowID().toString()});
		
	}
	
	/**
	 * Rewrites each account's app_password and app_default. The value stored is the one returned
	 * by DecryptOldCoreString. Rows are matched on the decrypted app key plus the account id. An
	 * entry with no matching row changes nothing; nothing is inserted.
	 */
	public void migrateAccounts(Context ctx,
			ArrayList<MigAccount> migAccounts) {

		for (MigAccount acc:migAccounts) {
			ContentValues cv = new ContentValues();
			String password = Engine.getInstance().DecryptOldCoreString(ctx,
					acc.getPassword());
			cv.put("app_password", password);

			cv.put("app_default", (acc.isDefailt()) ? 1 : 0);

			String where = "app_appkey" + "=?"
					+ " AND " + "acc_id" + "=?";

			mDatabase.update("accounts_table", cv, where,
					new String[] {
							String.valueOf(Engine.getInstance().DecryptOldCoreString(ctx,acc.getAppKey())),
							String.valueOf(acc.getAccId()) });
		}
	}

	public void migrateComputerLogins(Context ctx,
			ArrayList<MigComputerLogin> migComputerLogins) {
		for (MigComputerLogin cl : migComputerLogins) {
			ContentValues cv = new ContentValues();
			String password = Engine.getInstance().DecryptOldCoreString(ctx, cl.getPassword());
			cv.put("auth_password", password);
			// The match is on auth_app_id, not on the auth_id primary key. Every row sharing that
			// value gets the same password.
			String where = "auth_app_id" + "=" + cl.getAuthId();
			mDatabase.update("authenticator_table", cv,
					where, null);
		}
	}

	/**
	 * Every profile writes the same preference key, so only the last profile's id remains. For ids
	 * 3 then 8, the stored value is 8. An empty list writes nothing. A null profile id throws on
	 * longValue().
	 */
	public void migrateProfiles(Context ctx, ArrayList<MigProfile> migProfiles) {
		for (MigProfile profile : migProfiles) {
			
			SPController spController = new SPController(ctx, "myCustomSharedPrefs");
			spController.save("KEY_VALUE_KEEP_DEFAULT_PROFILE", profile.getProfileId().longValue());		
		}
	}

    /**
     * Upsert keyed on subscription_id: a new id is inserted, and an existing id has every column
     * overwritten with the given values.
     */
    public void createSubscription(
            Long subscriptionId,
            String subscriptionFeature,
            String subscriptionType,
            String subscriptionPlatform,
            String subscriptionStatus,
            String subscriptionProductId,
            String subscriptionTransactionId,
            String subscriptionOrderId,
            String subscriptionPurchaseToken,
            int subscriptionQuantity,
            int subsciprionPaidAmount,
            String subsciprionPaidCurrency,
            Long subscriptionDate,
            Long expirationDate,
            boolean isSubscriptionRenewalCancelled,
            String subscribedDevice
    ) {

    	// subscriptionId must be non-null; toString() throws otherwise.
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM subscription_table WHERE subscription_id=?", new String[]{subscriptionId.toString()});
    	    
        if (cursor.getCount() <= 0) {
           ContentValues newSubscription =  new ContentValues();
           newSubscription.put("subscription_id", subscriptionId);
           newSubscription.put("subscription_feature", subscriptionFeature);
           newSubscription.put("subscription_type", subscriptionType);
           newSubscription.put("subscription_platform", subscriptionPlatform);
           newSubscription.put("subscription_status", subscriptionStatus);
           newSubscription.put("subscription_product_id", subscriptionProductId);
           newSubscription.put("subscription_transaction_id", subscriptionTransactionId);
           newSubscription.put("subscription_order_id", subscriptionOrderId);
           newSubscription.put("subscription_purchase_token", subscriptionPurchaseToken);
           newSubscription.put("subscription_quantity", subscriptionQuantity);
           newSubscription.put("subscription_paid_amount", subsciprionPaidAmount);
           newSubscription.put("subscription_paid_amount_currency", subsciprionPaidCurrency);
           newSubscription.put("subscription_date", subscriptionDate);
           newSubscription.put("expiration_date", expirationDate);
           newSubscription.put("subscription_is_renewal_cancelled", isSubscriptionRenewalCancelled ? 1 : 0);
           newSubscription.put("subscription_subscribed_device", subscribedDevice);
           
           mDatabase.insert(
        		 "subscription_table",
        		 null,
        		 newSubscription
           ); 
           
        } else {
            ContentValues subscriptionUpdate = new ContentValues();
            // Rewrites subscription_id with the same value it was matched on, so the key does not
            // change.
            subscriptionUpdate.put("subscription_id",subscriptionId);
            subscriptionUpdate.put("subscription_feature", subscriptionFeature);
            subscriptionUpdate.put("subscription_type", subscriptionType);
            subscriptionUpdate.put("subscription_platform", subscriptionPlatform);
            subscriptionUpdate.put("subscription_status",subscriptionStatus);
            subscriptionUpdate.put("subscription_product_id", subscriptionProductId);
            subscriptionUpdate.put("subscription_transaction_id", subscriptionTransactionId);
            subscriptionUpdate.put("subscription_order_id", subscriptionOrderId);
            subscriptionUpdate.put("subscription_purchase_token", subscriptionPurchaseToken);
            subscriptionUpdate.put("subscription_quantity", subscriptionQuantity);
            subscriptionUpdate.put("subscription_paid_amount", subsciprionPaidAmount);
            subscriptionUpdate.put("subscription_paid_amount_currency", subsciprionPaidCurrency);
            subscriptionUpdate.put("subscription_date", subscriptionDate);
            subscriptionUpdate.put("expiration_date", expirationDate);
            subscriptionUpdate.put("subscription_is_renewal_cancelled", isSubscriptionRenewalCancelled ? 1 : 0);
            subscriptionUpdate.put("subscription_subscribed_device", subscribedDevice);

            String where = "subscription_id"+"="+subscriptionId;

            mDatabase.update(
            		"subscription_table",
                    subscriptionUpdate, where, null
            );
        }
        
        // The lookup cursor is closed only after the write, in both branches.
        cursor.close();
    }

	public void deleteSubscription(Long subscriptionId) {
		mDatabase.delete("subscription_table", "subscription_id"+"=?", new String[]{subscriptionId.toString()});
	}


	/**
	 * Deletes every subscription row.
	 */
	public void clearSubscription() {
		mDatabase.delete("subscription_table", null, null);
	}


	/**
	 * Opens "data_details_v2" at schema version 21. SQLiteOpenHelper calls onCreate for a new file
	 * and onUpgrade when the stored version is lower.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		Context context;

		public DbHelper(Context context) {
			super(context, "data_details_v2", null, 21);
			this.context = context;
		}

		/**
		 * Opens the existing file with the key from Engine, so SQLCipher can upgrade its on-disk
		 * format. Returns null when the file does not exist.
		 */
		private SQLiteDatabase migrateSqlCipher() throws SQLException {
			File oldDbFile = context.getDatabasePath("data_details_v2");
			SQLiteDatabase db = null;

			if (oldDbFile.exists())
			{
				// get instance and open database.
				SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
					public void preKey(SQLiteDatabase database) {
					}

					// Runs after the key is applied, which cipher_migrate needs before it can read
					// the file.
					public void postKey(SQLiteDatabase database) {

						// this query checks if migration has run, output will indicate success
						Cursor cursor = database.rawQuery("PRAGMA cipher_migrate", null);
						// The result is only logged. Neither success nor failure changes what this
						// method returns.
						if (cursor.getCount() == 1) {
							cursor.moveToFirst();
							String selection = cursor.getString(0);
							Boolean migrationSuccessful = selection.equals("0");
							// 0 = success
							Log.d("SQLCipher", "selection: " + selection);
							Log.d("SQLCipher", "migrationSuccessful: " + migrationSuccessful);

						}
						cursor.close();
					}
				};
				db = SQLiteDatabase.openDatabase(
						oldDbFile.getAbsolutePath(),
						Engine.getInstance().getDBKey(context),
						null,
						SQLiteDatabase.CREATE_IF_NECESSARY,
						hook);
			}
			return db;
		}
		
	    /**
	     * Copies an existing database into a new file keyed with password, then puts that file at
	     * the original path. It does nothing when the named database does not exist.
	     */
	    public static void encrypt(Context ctx, String originalDatabase, String password) throws IOException {

	        File originalFile = ctx.getDatabasePath(originalDatabase);

	        if (originalFile.exists()) {
	            SQLiteDatabase.loadLibs(ctx);

	            // create tempfile for ecrypting
	            File sqlFile = File.createTempFile("sqlcipherutils","tmp", ctx.getCacheDir());

	            SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

	            // Attaches the temp file as "encrypted" under the password. The export then copies
	            // schema and data into it, and the detach follows.
	            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", sqlFile.getAbsolutePath(), password));
	            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
	            db.rawExecSQL("DETACH DATABASE encrypted;");

	            // The user version is read before the source closes and then set on the copy.
	            // Otherwise SQLiteOpenHelper would read the copy as version 0 and run onCreate on
	            // it.
	            int version = db.getVersion();
	            db.close();

	            db = SQLiteDatabase.openDatabase(sqlFile.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);
	            db.setVersion(version);
	            db.close();
	            originalFile.delete();

	            // rename encrypted database to original name
	            sqlFile.renameTo(originalFile);
	        }
	    }
		
		/**
		 * Every CREATE uses IF NOT EXISTS, so this can run again from onUpgrade on an existing
		 * database. Existing tables keep their old columns, so columns added later are checked and
		 * added below.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE  IF NOT EXISTS authenticator_table (auth_id INTEGER PRIMARY KEY AUTOINCREMENT, auth_username TEXT, auth_app_id INTEGER, auth_appname TEXT, auth_key TEXT, auth_lopgin_type TEXT, auth_computer_name TEXT, auth_com_type TEXT, auth_service_type TEXT, auth_sso_enabled INTEGER, auth_password TEXT, computer_client_id INTEGER, authConnectorAutoLogin INTEGER DEFAULT 1, auth_store_password_on_server INTEGER DEFAULT 0, isMerged INTEGER DEFAULT 0, authenticator_dispaly_name TEXT, authenticator_sort_id INTEGER, password_manager_sort_id INTEGER, personal_computer_login_sort_id INTEGER, authenticator_was_ordered INTEGER DEFAULT 0, pass_manager_ordered INTEGER DEFAULT 0, personal_comp_login_ordered INTEGER DEFAULT 0, auth_note TEXT, auth_custom_icon TEXT)");
			db.execSQL("CREATE TABLE  IF NOT EXISTS accounts_table (app_row_id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id INTEGER, app_email_id INTEGER, app_username TEXT NOT NULL, app_appname TEXT NOT NULL, app_company TEXT NOT NULL, computerNameTEXT,app_appkey TEXT NOT NULL, app_type TEXT, app_domain TEXT, app_status TEXT, app_default INTEGER DEFAULT 0, app_password TEXT, app_directory_domain TEXT, app_bios_name TEXT, app_il INTEGER DEFAULT 0, app_sso INTEGER DEFAULT 0, app_id INTEGER, app_is_saml INTEGER DEFAULT 0, app2app INTEGER DEFAULT 0, loginRequiresPassword INTEGER DEFAULT 0, computerLoginKey TEXT, connectorAutoLogin INTEGER DEFAULT 1, app_store_password_on_server INTEGER DEFAULT 0, application_sort_id INTEGER, domain_comp_login_sort_id INTEGER, domain_comp_login_ordered INTEGER DEFAULT 0, application_ps_id INTEGER, application_ps_name TEXT, application_ps_url TEXT, application_can_set_pass INTEGER DEFAULT 0, application_can_view_pass INTEGER DEFAULT 0, application_requiresfp INTEGER DEFAULT 0, application_was_ordered INTEGER DEFAULT 0, application_custom_icon_url TEXT, application_show_note INTEGER DEFAULT 0, application_note TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS email_table (email_rowid INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT NOT NULL, email_id INTEGER, email_verified INTEGER DEFAULT 0, email_allow_delete INTEGER DEFAULT 0, email_sort_id INTEGER, email_was_ordered INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS new_profile_table (profile_rowid INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER NOT NULL, email_id INTEGER, profile_email TEXT, profile_name TEXT, profile_type TEXT, is_default INTEGER DEFAULT 0, personal_date_of_birth INTEGER, personal_gender TEXT, personal_marital_status TEXT, personal_profile_name TEXT, personal_surname TEXT, personal_username TEXT, personal_phone_number TEXT, personal_phone_number_id INTEGER, personal_country TEXT, personal_city TEXT, personal_postal_code TEXT, personal_address TEXT, personal_about_me TEXT, profile_sort_id INTEGER, profile_was_ordered INTEGER DEFAULT 0)");

			db.execSQL("CREATE TABLE IF NOT EXISTS phones_table (phone_row_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_id INTEGER NOT NULL, phone_number TEXT, phone_verified INTEGER DEFAULT 0, allowDelete INTEGER DEFAULT 0, phone_verification_code TEXT, phone_recovery INTEGER DEFAULT 0, phone_confirmation_status INTEGER, phone_sort_id INTEGER, phone_was_ordered INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS country_table (country_row_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_prefix TEXT, country_cities TEXT, country_name TEXT NOT NULL)");
			
			db.execSQL("CREATE TABLE  IF NOT EXISTS table_account_has_computer_names (account_has_computer_rowid INTEGER PRIMARY KEY AUTOINCREMENT, app_appkey TEXT NOT NULL, acc_id INTEGER, computer_name TEXT NOT NULL, is_default INTEGER DEFAULT 0)");	

			
			db.execSQL("CREATE TABLE IF NOT EXISTS devices_table (devices_row_id INTEGER PRIMARY KEY AUTOINCREMENT, device_os TEXT, device_id TEXT, device_name TEXT, device_allow_push_notification INTEGER DEFAULT 0)");	

			db.execSQL("CREATE TABLE IF NOT EXISTS shared_accounts (shared_accounts_rowid INTEGER PRIMARY KEY AUTOINCREMENT, shared_accounts_id INTEGER, shared_accounts_username TEXT, shared_accounts_password TEXT, shared_accounts_app_name TEXT, shared_accounts_company_name TEXT, shared_accounts_company_id INTEGER, shared_accounts_key TEXT, shared_accounts_service_url TEXT, shared_accounts_icon_set TEXT, shared_accounts_icon_set_version INTEGER, shared_accounts_is_authenticator INTEGER DEFAULT 0, shared_accaunts_sort_id INTEGER, shared_accaunts_was_reorder INTEGER DEFAULT 0, shared_accounts_show_otp INTEGER DEFAULT 0, shared_accounts_show_password INTEGER DEFAULT 0, shared_accounts_show_note INTEGER DEFAULT 0, shared_accounts_note TEXT, shared_accounts_custom_icon TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS subscription_table (subscription_row_id INTEGER PRIMARY KEY AUTOINCREMENT,subscription_id INTEGER NOT NULL,subscription_feature TEXT,subscription_type TEXT,subscription_platform TEXT,subscription_status TEXT,subscription_product_id TEXT,subscription_transaction_id TEXT,subscription_order_id TEXT,subscription_purchase_token TEXT,subscription_quantity INTEGER,subscription_paid_amount INTEGER,subscription_paid_amount_currency TEXT,subscription_date INTEGER,expiration_date INTEGER,subscription_is_renewal_cancelled INTEGER DEFAULT 0,subscription_subscribed_device TEXT)");


			// getVersion() here is 0 for a new file and the old version during onUpgrade. These
			// blocks therefore run on fresh installs and on upgrades from below 18 or 19.
			if (db.getVersion() < 18) {
				if (!columnNameExists(db, "accounts_table", "computerName")) {
					db.execSQL("ALTER TABLE accounts_table ADD COLUMN computerName TEXT");
				}
			}

			if (db.getVersion()<19) {
				if (!columnNameExists(db, "shared_accounts","shared_accounts_show_otp")){
					db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_otp INTEGER DEFAULT 0");
				}

				if (!columnNameExists(db, "shared_accounts", "shared_accounts_show_password")){
					db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_password INTEGER DEFAULT 0");
				}
			}

			// These checks run at every version. Each column check keeps a repeat run from failing
			// on a duplicate column.
			if (!columnNameExists(db, "accounts_table",
					"application_ps_id")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_ps_id INTEGER");
			}

			if (!columnNameExists(db, "accounts_table",
				"application_ps_name")) {
			db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_ps_name TEXT");
			 }

			if (!columnNameExists(db, "accounts_table",
					"application_ps_url")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_ps_url TEXT");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_can_set_pass")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_can_set_pass INTEGER DEFAULT 0");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_can_view_pass")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_can_view_pass INTEGER DEFAULT 0");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_requiresfp")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_requiresfp INTEGER DEFAULT 0");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_custom_icon_url")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_custom_icon_url TEXT");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_show_note")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_show_note INTEGER DEFAULT 0");
			}

			if (!columnNameExists(db, "accounts_table",
					"application_note")) {
				db.execSQL("ALTER TABLE accounts_table ADD COLUMN application_note TEXT");
			}

			if (!columnNameExists(db, "shared_accounts",
					"shared_accounts_show_note")) {
				db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_note INTEGER DEFAULT 0");
			}

			if (!columnNameExists(db, "shared_accounts",
					"shared_accounts_note")) {
				db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_note TEXT");
			}

			if (!columnNameExists(db, "shared_accounts",
					"shared_accounts_custom_icon")) {
				db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_custom_icon TEXT");
			}

			if (!columnNameExists(db, "authenticator_table",
					"auth_note")) {
				db.execSQL("ALTER TABLE authenticator_table ADD COLUMN auth_note TEXT");
			}
			if (!columnNameExists(db, "authenticator_table",
					"auth_custom_icon")) {
				db.execSQL("ALTER TABLE authenticator_table ADD COLUMN auth_custom_icon TEXT");
			}

		}

		/**
		 * onCreate runs first so every table exists before the step methods alter it. Steps run in
		 * ascending order. Only step 5 depends on oldVersion and step 4 receives both versions, so
		 * the rest run on every upgrade, whatever the old version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
			UpdateDBVersionTo2(db);
			UpdateDBVersionTo4(db, oldVersion, newVersion);
			if (oldVersion < 5)
				UpdateDBVersionTo5(db);

			UpdateDBVersionTo6(db);

			UpdateDBVersionTo7(db);

			UpdateDBVersionTo9(db);

			UpdateDBVersionTo10(db);
			
			UpdateDBVersionTo11(db);
			
			UpdateDBVersionTo12(db);
			
			UpdateDBVersionTo13(db);
			
			UpdateDBVersionTo14(db);
			
			UpdateDBVersionTo15(db);

			UpdateDBVersionTo17(db);

			UpdateDBVersionTo18(db);

			UpdateDBVersionTo19(db);

			UpdateDBVersionTo20(db);

			UpdateDBVersionTo21(db);

		}

		/**
		 * Adds computer_client_id only when it is missing, so this step can run on every upgrade.
		 */
		private void UpdateDBVersionTo6(SQLiteDatabase db) {
			

			if (!columnNameExists(db, "authenticator_table",
					"computer_client_id")){
			
				db.execSQL("ALTER TABLE authenticator_table ADD computer_client_id INTEGER");
		
			}

		}


	}

}
