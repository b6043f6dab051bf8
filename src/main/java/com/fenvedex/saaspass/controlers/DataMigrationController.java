package com.fenvedex.saaspass.controlers;

import android.content.Context;

import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.migration.MigAccount;
import com.fenvedex.saaspass.model.migration.MigComputerLogin;
import com.fenvedex.saaspass.model.migration.MigProfile;

import java.io.File;
import java.util.ArrayList;

public class DataMigrationController {
	/**
	 * Moves accounts, profiles, computers and computer logins from the old db
	 * scheme into the new one. Failing to read the old computer logins is
	 * ignored and migrates none of them.
	 */
	public static void migrateData(Context context) {
		// All old rows are read before any migration write begins.
		ArrayList<MigAccount> allAccounts = DBController
				.getAllMigrationAccounts(context);
		ArrayList<MigProfile> allProfiles = DBController
				.getAllMigrationProfiles(context);
		ArrayList<ActiveDirectoryComputer> adcIdNPasswords = DBController
				.getAllMigrationActiveDirectoryComputers(context);
		// Starts empty so that if the read below fails, DBController.migrateData still gets an
		// empty list instead of null.
		ArrayList<MigComputerLogin> oldComps = new ArrayList<MigComputerLogin>();
		try {
			oldComps = DBController.getAllMigrationComputerLogins(context);
		} catch (Exception e) {
		}
		DBController.migrateData(context, allProfiles, allAccounts,
				adcIdNPasswords, oldComps);
	}

	public static void transferPasswordsToServer(Context context) {
	}

	public static boolean isDataMigrated(Context context) {
		String db4Path = context.getDatabasePath("data_details")
				.getAbsolutePath();
		// Data counts as migrated only when the old "data_details" database file is absent. While
		// that file exists, migration is reported as pending.
		return !new File(db4Path).exists();
	}
}
