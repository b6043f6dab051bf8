package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import java.util.ArrayList;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes profile, email, phone, account and authenticator rows through the SQLCipher
 * database held in mDatabase, which every method uses directly.
 */
public class DBHelperData {

    private SQLiteDatabase mDatabase;
    private Context mContext = null;

    /**
     * Returns only accounts whose app name, type and company all match exactly. Gives an empty
     * list when none match.
     */
    public ArrayList<Account> getAllApplicationsByAppName(Context context, String appname, String apptype, String appcompany) {
        ArrayList<Account> listOfAllApplications = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_appname=? AND app_type=? AND app_company=?", new String[]{appname, apptype, appcompany});
        if (cursor != null) {
            cursor.moveToFirst();
            // The loop runs getCount() times from the first row, so an empty cursor adds nothing.
            for (int i = 0; i < cursor.getCount(); i++) {
                Account account = new Account(cursor);
                listOfAllApplications.add(account);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return listOfAllApplications;
    }

    /**
     * The query filters only by type. The app key match is done in Java on each built Account.
     * appKey must be non-null, since equals is called on it.
     */
    public ArrayList<Account> getAllApplicationsByAppKey(Context context, String appKey, String type) {
        ArrayList<Account> listOfAllApplications = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type=?", new String[]{type});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Account account = new Account(cursor);
                if (appKey.equals(account.getAppKey())) {
                    listOfAllApplications.add(account);
                }
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return listOfAllApplications;
    }

    /**
     * Inserts the email when no row has this email_id, and otherwise updates that row. emailId
     * must not be null because toString() is called on it.
     */
    public void createEmails(String email, Long emailId, boolean emailVerif, boolean allowDelete, int sortId, boolean wasOrdered) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM email_table WHERE email_id=?", new String[]{emailId.toString()});
        if (cursor.getCount() <= 0) {
            ContentValues values = new ContentValues();
            values.put("email", email);
            values.put("email_id", emailId);
            values.put("email_verified", emailVerif ? 1 : 0);
            values.put("email_allow_delete", allowDelete ? 1 : 0);
            values.put("email_sort_id", sortId);
            values.put("email_was_ordered", wasOrdered);
            mDatabase.insert("email_table", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("email", email);
            values.put("email_verified", emailVerif ? 1 : 0);
            values.put("email_allow_delete", allowDelete ? 1 : 0);
            // On update, the sort id and ordered flag are written only when wasOrdered is true, so
            // an unordered refresh keeps the position the entry already has.
            if (wasOrdered) {
                values.put("email_sort_id", sortId);
                values.put("email_was_ordered", wasOrdered);
            }
            mDatabase.update("email_table", values, "email_id=" + emailId, null);
        }
        cursor.close();
    }

    public void deleteEmails(Long emailId) {
        mDatabase.delete("email_table", "email_id=?", new String[]{emailId.toString()});
    }

    /**
     * Matches on email_id and email_sort_id together, so a row is removed only when both values
     * agree.
     */
    public void deleteEmailSortId(int emailSorId, Long profileId) {
        mDatabase.delete("email_table", "email_id=? AND email_sort_id=?", new String[]{profileId.toString(), emailSorId + ""});
    }

    public void disableDefaultProfile() {
        ContentValues conts = new ContentValues();
        conts.put("is_default", false);
        mDatabase.update("profile_table", conts, null, null);
    }

    /**
     * Clears is_default on every row first, so at most this one profile is left as default
     * afterwards.
     */
    public void updateDefaultProfile(Long id, boolean isDefault) {
        disableDefaultProfile();
        ContentValues conts = new ContentValues();
        conts.put("is_default", isDefault ? 1 : 0);
        mDatabase.update("profile_table", conts, "profile_id=" + id, null);
    }

    /**
     * Inserts or updates by profile_id. Personal and extended columns are written only when those
     * objects are non-null, so on update a null info leaves the stored values as they were.
     */
    public void createProfile(Profile profile, int sortId, boolean wasOrdered) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM new_profile_table WHERE profile_id=?", new String[] {profile.getProfileId() + ""});
        if (cursor.getCount() <= 0) {
            PersonalInfo personalInfo = profile.getPersonalInfo();
            ExtendedInfo extendedInfo = profile.getExtendedInfo();
            ContentValues values = new ContentValues();
            values.put("profile_id", profile.getProfileId());
            values.put("email_id", profile.getEmailId());
            values.put("profile_email", profile.getEmail());
            values.put("profile_name", profile.getProfileName());
            values.put("profile_sort_id", sortId);
            values.put("profile_type", profile.getType().getProfileSourceString());
            values.put("is_default", profile.isDefault() ? 1 : 0);
            if (personalInfo != null) {
                values.put("personal_date_of_birth", personalInfo.getDateOfBirth());
                values.put("personal_gender", personalInfo.getGender());
                // A missing marital status is stored as an empty string rather than null.
                if (personalInfo.getMaritalStatus() != null) {
                    values.put("personal_marital_status", personalInfo.getMaritalStatus().name());
                } else {
                    values.put("personal_marital_status", "");
                }
                values.put("personal_profile_name", personalInfo.getName());
                values.put("personal_surname", personalInfo.getSurname());
                values.put("personal_username", personalInfo.getUsername());
            }
            if (extendedInfo != null) {
                values.put("personal_phone_number", extendedInfo.getPhonenumber());
                values.put("personal_phone_number_id", extendedInfo.getPhonenumberid());
                values.put("personal_country", extendedInfo.getCountry());
                values.put("personal_city", extendedInfo.getCity());
                values.put("personal_postal_code", extendedInfo.getPostalcode());
                values.put("personal_address", extendedInfo.getAddress());
                values.put("personal_about_me", extendedInfo.getAboutme());
            }
            values.put("profile_was_ordered", wasOrdered);
            mDatabase.insert("new_profile_table", null, values);
        } else {
            PersonalInfo personalInfo = profile.getPersonalInfo();
            ExtendedInfo extendedInfo = profile.getExtendedInfo();
            ContentValues values = new ContentValues();
            values.put("email_id", profile.getEmailId());
            values.put("profile_email", profile.getEmail());
            values.put("profile_name", profile.getProfileName());
            values.put("profile_type", profile.getType().getProfileSourceString());
            values.put("is_default", profile.isDefault() ? 1 : 0);
            // As with emails and phones, sort id and ordered flag change only when wasOrdered is
            // true.
            if (wasOrdered) {
                values.put("profile_sort_id", sortId);
                values.put("profile_was_ordered", wasOrdered);
            }
            if (personalInfo != null) {
                values.put("personal_date_of_birth", personalInfo.getDateOfBirth());
                values.put("personal_gender", personalInfo.getGender());
                if (personalInfo.getMaritalStatus() != null) {
                    values.put("personal_marital_status", personalInfo.getMaritalStatus().name());
                } else {
                    values.put("personal_marital_status", "");
                }
                values.put("personal_profile_name", personalInfo.getName());
                values.put("personal_surname", personalInfo.getSurname());
                values.put("personal_username", personalInfo.getUsername());
            }
            if (extendedInfo != null) {
                values.put("personal_phone_number", extendedInfo.getPhonenumber());
                values.put("personal_phone_number_id", extendedInfo.getPhonenumberid());
                values.put("personal_country", extendedInfo.getCountry());
                values.put("personal_city", extendedInfo.getCity());
                values.put("personal_postal_code", extendedInfo.getPostalcode());
                values.put("personal_address", extendedInfo.getAddress());
                values.put("personal_about_me", extendedInfo.getAboutme());
            }
            mDatabase.update("new_profile_table", values, "profile_id=?", new String[] {profile.getProfileId() + ""});
        }
        cursor.close();
    }


    /**
     * Inserts the phone when phone_id is unknown, and otherwise updates it. phoneID must not be
     * null.
     */
    public void createPhones(Long phoneID, String phoneNumber, boolean phoneVerified, boolean allowDelete, String verificationCode, boolean recovery, Integer confirmationStatus, int sortId, boolean wasOrdered) {

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM phones_table WHERE phone_id=?", new String[]{phoneID.toString()});
        if (cursor.getCount() <= 0) {
            ContentValues values = new ContentValues();
            values.put("phone_id", phoneID);
            values.put("phone_number", phoneNumber);
            values.put("phone_verified", phoneVerified ? 1 : 0);
            values.put("allowDelete", allowDelete ? 1 : 0);
            values.put("phone_verification_code", verificationCode);
            values.put("phone_recovery", recovery ? 1 : 0);
            values.put("phone_confirmation_status", confirmationStatus);
            values.put("phone_sort_id", sortId);
            values.put("phone_was_ordered", wasOrdered);
            mDatabase.insert("phones_table", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("phone_number", phoneNumber);
            values.put("phone_verified", phoneVerified ? 1 : 0);
            values.put("allowDelete", allowDelete ? 1 : 0);
            values.put("phone_verification_code", verificationCode);
            values.put("phone_recovery", recovery ? 1 : 0);
            values.put("phone_confirmation_status", confirmationStatus);
            // Keeps the existing sort position unless the caller marks this phone as ordered.
            if (wasOrdered) {
                values.put("phone_sort_id", sortId);
                values.put("phone_was_ordered", wasOrdered);
            }
            mDatabase.update("phones_table", values, "phone_id=" + phoneID, null);
        }
        cursor.close();
    }

    public void deletePhones(Long phoneId) {
        mDatabase.delete("phones_table", "phone_id=?", new String[]{phoneId.toString()});
    }

    /**
     * Matches on phone_id and phone_sort_id together.
     */
    public void deletePhoneSortId(int phoneSortId, Long profileId) {
        mDatabase.delete("phones_table", "phone_id=? AND phone_sort_id=?", new String[]{profileId.toString(), phoneSortId + ""});
    }

    public void deleteEducations(Long profileId) {
        mDatabase.delete("education_table", "profile_id=?", new String[]{profileId.toString()});
    }

    /**
     * Keeps only app names for which DBController finds no public service by type name and Engine
     * does find one by app name. The HashSet pass removes repeats, so the returned order is not
     * the cursor order.
     */
    public ArrayList<String> getAllAuthenticatorsByAppName() {
        ArrayList<String> listOfAllAuthenticators = new ArrayList<>();
        HashSet<String> hs = new HashSet<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM authenticator_table", null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String appname = cursor.getString(cursor.getColumnIndex("auth_appname"));
                NewPublicService ps = Engine.getInstance().getPublicServiceByAppName(mContext, appname);
                if (DBController.getPublicServiceByTypeName(appname, mContext) == null  && ps != null) {
                    listOfAllAuthenticators.add(appname);
                }
                cursor.moveToNext();
            }
            // drop duplicate app names
            hs.addAll(listOfAllAuthenticators);
            listOfAllAuthenticators.clear();
            listOfAllAuthenticators.addAll(hs);
            cursor.moveToFirst();
            cursor.close();
        }
        return listOfAllAuthenticators;
    }

    /**
     * Rows come back in ascending sort id order and each row overwrites lastSortId, so the result
     * is the largest profile_sort_id. For sort ids 0, 2 and 5 it returns 5; with no rows it
     * returns -1.
     */
    public int getLastProfileSortId() {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM new_profile_table ORDER BY profile_sort_id ASC", new String[0]);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor.getColumnIndex("profile_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Returns the largest phone_sort_id, or -1 when the table is empty. The scan relies on the
     * ascending order.
     */
    public int getLastPhoneSortId() {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM phones_table ORDER BY phone_sort_id ASC", new String[0]);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor.getColumnIndex("phone_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Returns the largest email_sort_id, or -1 when the table is empty.
     */
    public int getLastEmailSortId() {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM email_table ORDER BY email_sort_id ASC", new String[0]);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor.getColumnIndex("email_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Returns the largest shared_accaunts_sort_id, or -1 when there are no shared accounts.
     */
    public int getLastSharedAccSortId() {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM shared_accounts ORDER BY shared_accaunts_sort_id ASC", new String[0]);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor.getColumnIndex("shared_accaunts_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Looks only at AUTHENTICATOR rows. Returns their largest authenticator_sort_id, or -1 if
     * there are none.
     */
    public int getLastAuthenticatorSortId() {
        // No orderBy argument is passed to query(), so the ORDER BY rides at the end of the
        // selection text. Moving it into a real orderBy argument would need it removed here.
        String whereClause = "auth_lopgin_type IN ('AUTHENTICATOR') ORDER BY authenticator_sort_id ASC";

        Cursor cursor = mDatabase.query("authenticator_table", null, whereClause, null, null, null, null);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor
                        .getColumnIndex("authenticator_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Looks only at LOGIN_ITEM rows. Returns their largest password_manager_sort_id, or -1 if
     * there are none.
     */
    public int getLastPassManagerSortId() {
        String whereClause = "auth_lopgin_type IN ('LOGIN_ITEM') ORDER BY password_manager_sort_id ASC";

        Cursor cursor = mDatabase.query("authenticator_table", null, whereClause, null, null, null, null);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor
                        .getColumnIndex("password_manager_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Looks only at COMPUTER_LOGIN rows. Returns their largest personal_computer_login_sort_id, or
     * -1 if there are none.
     */
    public int getLastPersonalCompLoginSortId() {
        String whereClause = "auth_lopgin_type IN ('COMPUTER_LOGIN')  ORDER BY personal_computer_login_sort_id ASC";

        Cursor cursor = mDatabase.query("authenticator_table", null, whereClause, null, null, null, null);
        int lastSortId = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor
                        .getColumnIndex("personal_computer_login_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        cursor.close();
        return lastSortId;
    }

    /**
     * Returns personal_computer_login_sort_id for this auth_app_id. It returns 0 when no row
     * matches, and the last row read when several match.
     */
    public int getPersonalSortIdById(Long authId) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM authenticator_table WHERE auth_app_id=?", new String[] {String.valueOf(authId)});
        int lastSortId = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                lastSortId = cursor.getInt(cursor
                        .getColumnIndex("personal_computer_login_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return lastSortId;
    }

    /**
     * Covers only the three computer app types. Returns domain_comp_login_sort_id for the matching
     * account, or 0 when none matches.
     */
    public int getDomainSortIdById(Long accId, String appKey) {
        String whereClause = "SELECT * FROM accounts_table WHERE app_type IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure')  AND acc_id=? AND app_appkey=?";

        Cursor cursor = mDatabase.rawQuery(whereClause, new String[] {String.valueOf(accId), appKey});
        int id = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Account account = new Account(cursor);
                id = cursor.getInt(cursor
                        .getColumnIndex("domain_comp_login_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return id;
    }

    /**
     * This is the complement of getDomainSortIdById over app_type. Returns application_sort_id, or
     * 0 when no account matches.
     */
    public int getAccountSortIdById(Long accId, String appKey) {
        String whereClause = "SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND acc_id=? AND app_appkey=?";

        Cursor cursor = mDatabase.rawQuery(whereClause, new String[] {String.valueOf(accId), appKey});
        int id = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Account account = new Account(cursor);
                id = cursor.getInt(cursor
                        .getColumnIndex("application_sort_id"));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return id;
    }

    /**
     * Returns LOGIN_ITEM entries in two passes, so every ordered entry precedes every unordered
     * one.
     */
    public ArrayList<Authenticator> getAllPasswordManagers() {
        ArrayList<Authenticator> listOfAllAuthenticators = new ArrayList<>();

        // ordered entries first, by their sort id
        String whereClause = "SELECT * FROM authenticator_table WHERE auth_lopgin_type IN ('LOGIN_ITEM') AND pass_manager_ordered=? ORDER BY password_manager_sort_id ASC";

        Cursor cursor = mDatabase.rawQuery(whereClause, new String[]{"1"});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Authenticator authenticator;

                // computer_client_id is stored as text. Null or empty gives a null id, and any
                // other value must parse as a long or Long.parseLong throws.
                String computerClientIdString = cursor.getString(cursor.getColumnIndex("computer_client_id"));
                Long computerClientId = null;
                if (computerClientIdString != null && computerClientIdString.length() > 0) {
                    computerClientId = Long.parseLong(computerClientIdString);
                }

                // Columns 1 to 10 are read by position, so this depends on the column order of
                // authenticator_table; column 8 is read after column 9 to match the constructor's
                // argument order.
                authenticator = new Authenticator(cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(9) == 1 ? true : false, cursor.getString(8), cursor.getString(10),
                        computerClientId,
                        cursor.getInt(cursor.getColumnIndex("authConnectorAutoLogin")) == 1 ? true : false,
                        cursor.getInt(cursor.getColumnIndex("auth_store_password_on_server")) == 1 ? true : false,
                        cursor.getInt(cursor.getColumnIndex("isMerged")) == 1 ? true : false,
                        cursor.getString(cursor.getColumnIndex("authenticator_dispaly_name")),
                        cursor.getString(cursor.getColumnIndex("auth_note")),
                        cursor.getString(cursor.getColumnIndex("auth_custom_icon"))
                );

                listOfAllAuthenticators.add(authenticator);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }

        // then unordered entries, alphabetically
        whereClause = "SELECT * FROM authenticator_table WHERE auth_lopgin_type IN ('LOGIN_ITEM') AND pass_manager_ordered=?"
                + " ORDER BY auth_appname COLLATE NOCASE, auth_username COLLATE NOCASE;";
        cursor = mDatabase.rawQuery(whereClause, new String[]{"0"});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Authenticator authenticator;
                String computerClientIdString = cursor.getString(cursor.getColumnIndex("computer_client_id"));
                Long computerClientId = null;
                if (computerClientIdString != null && computerClientIdString.length() > 0) {
                    computerClientId = Long.parseLong(computerClientIdString);
                }
                authenticator = new Authenticator(cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getInt(9) == 1 ? true : false, cursor.getString(8), cursor.getString(10),
                        computerClientId,
                        cursor.getInt(cursor.getColumnIndex("authConnectorAutoLogin")) == 1 ? true : false,
                        cursor.getInt(cursor.getColumnIndex("auth_store_password_on_server")) == 1 ? true : false,
                        cursor.getInt(cursor.getColumnIndex("isMerged")) == 1 ? true : false,
                        cursor.getString(cursor.getColumnIndex("authenticator_dispaly_name")),
                        cursor.getString(cursor.getColumnIndex("auth_note")),
                        cursor.getString(cursor.getColumnIndex("auth_custom_icon")));

                listOfAllAuthenticators.add(authenticator);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return listOfAllAuthenticators;
    }
}
