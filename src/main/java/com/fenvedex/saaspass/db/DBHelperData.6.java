package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.AccountStatus;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and updates rows in the phone, profile, email, shared account, account and computer-name
 * tables. Reader methods build a model object per row and close their cursor before returning.
 */
public class DBHelperData {

    /**
     * Every query in this class goes through this SQLCipher database, so it must be open before
     * any method is called.
     */
    private SQLiteDatabase mDatabase;


    /**
     * Returns phones in two blocks: those with phone_was_ordered = 1 come first, in phone_sort_id
     * order, followed by the rest sorted by number ignoring case. An empty table gives an empty
     * list, not null.
     */
    public ArrayList<Phone> getAllPhones() {
        String selectQuery = "SELECT * FROM phones_table WHERE phone_was_ordered=? ORDER BY phone_sort_id ASC";

        Cursor c;
        Phone phone = null;
        ArrayList<Phone> phones = new ArrayList<Phone>();

        c = mDatabase.rawQuery(selectQuery, new String[]{"1"});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // Columns are read by position, so this depends on the column order of
                // phones_table: column 0 is never read, and columns 1 to 7 feed the Phone
                // constructor in its parameter order. Adding or moving a column in the table
                // shifts every index here and in the two other phone readers.
                phone = new Phone(c.getLong(1), c.getString(2), (c.getInt(3) == 1), (c.getInt(4) == 1), (c.getString(5)), (c.getInt(6) == 1), RecoveryConfirmationStatus.getStatus(c.getInt(7)));
                phones.add(phone);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        /*Display un-ordered phones sorted by number*/
        selectQuery = "SELECT * FROM phones_table WHERE phone_was_ordered=? ORDER BY phone_number COLLATE NOCASE;";

        // The second pass appends to the same list, so unordered phones always come after every
        // ordered one.
        c = mDatabase.rawQuery(selectQuery, new String[]{"0"});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                phone = new Phone(c.getLong(1), c.getString(2), (c.getInt(3) == 1), (c.getInt(4) == 1), (c.getString(5)), (c.getInt(6) == 1), RecoveryConfirmationStatus.getStatus(c.getInt(7)));
                phones.add(phone);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        return phones;
    }

    public ArrayList<Phone> getAllVerifiedPhones() {
        String selectQuery = "SELECT * FROM phones_table WHERE phone_verified=?";

        Cursor c;
        Phone phone = null;
        ArrayList<Phone> phones = new ArrayList();

        c = mDatabase.rawQuery(selectQuery, new String[]{"1"});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                phone = new Phone(c.getLong(1), c.getString(2), (c.getInt(3) == 1), (c.getInt(4) == 1), (c.getString(5)), (c.getInt(6) == 1), RecoveryConfirmationStatus.getStatus(c.getInt(7)));
                phones.add(phone);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return phones;
    }

    /**
     * Only the first row with phone_recovery = 1 is returned. The result is null when there is
     * none.
     */
    public Phone getRecoveryPhone() {
        String selectQuery = "SELECT * FROM phones_table WHERE phone_recovery=?";

        Cursor c;
        Phone phone = null;

        c = mDatabase.rawQuery(selectQuery, new String[]{"1"});
        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                phone = new Phone(c.getLong(1), c.getString(2), (c.getInt(3) == 1), (c.getInt(4) == 1), (c.getString(5)), (c.getInt(6) == 1), RecoveryConfirmationStatus.getStatus(c.getInt(7)));
            }
            c.moveToFirst();
            c.close();
        }
        return phone;
    }


    /**
     * Same two-block order as getAllPhones: profiles with profile_was_ordered = 1 first by
     * profile_sort_id, then the rest by profile_name ignoring case. Columns are looked up by name,
     * so the column order of the table does not matter here.
     */
    public ArrayList<Profile> getAllProfiles() {
        String selectQuery = "SELECT * FROM new_profile_table WHERE profile_was_ordered=? ORDER BY profile_sort_id ASC";

        Cursor c;
        Profile profile = null;
        ArrayList<Profile> profiles = new ArrayList();
        PersonalInfo personalInfo;
        ExtendedInfo extendedInfo;

    /*Display ordered profiles*/
        c = mDatabase.rawQuery(selectQuery, new String[]{"1"});

        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
            /*Set Personal Info*/
                Long dateOfBirth = null;
                // If reading the birth date throws, the profile keeps a null birth date instead of
                // failing the whole list.
                try {
                    dateOfBirth = c.getLong(c.getColumnIndex("personal_date_of_birth"));
                } catch (Exception ex) {
                    //no birthday
                }
                personalInfo = new PersonalInfo(
                        c.getString(c.getColumnIndex("personal_username")),
                        c.getString(c.getColumnIndex("personal_profile_name")),
                        c.getString(c.getColumnIndex("personal_surname")),
                        c.getString(c.getColumnIndex("personal_gender")),
                        dateOfBirth,
                        c.getString(c.getColumnIndex("personal_marital_status")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

            /*Set Extended Info*/
                extendedInfo = new ExtendedInfo(
                        c.getString(c.getColumnIndex("personal_phone_number")),
                        c.getLong(c.getColumnIndex("personal_phone_number_id")),
                        c.getString(c.getColumnIndex("personal_country")),
                        c.getString(c.getColumnIndex("personal_city")),
                        c.getString(c.getColumnIndex("personal_postal_code")),
                        c.getString(c.getColumnIndex("personal_address")),
                        c.getString(c.getColumnIndex("personal_about_me")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

                profile = new Profile(c.getLong(c.getColumnIndex("profile_id")),
                        c.getString(c.getColumnIndex("profile_name")),
                        c.getLong(c.getColumnIndex("email_id")),
                        c.getString(c.getColumnIndex("profile_email")),
                        c.getString(c.getColumnIndex("profile_type")),
                        (c.getInt(c.getColumnIndex("is_default")) == 1),
                        personalInfo,
                        extendedInfo
                );

                profiles.add(profile);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

    /*Display un-ordered profiles sorted by name*/
        selectQuery = "SELECT * FROM new_profile_table WHERE profile_was_ordered=? ORDER BY profile_name COLLATE NOCASE;";

        c = mDatabase.rawQuery(selectQuery, new String[]{"0"});

        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
            /*Set Personal Info*/
                Long longBirthDay = null;
                try {
                    longBirthDay = c.getLong(c.getColumnIndex("personal_date_of_birth"));
                } catch (Exception ex) {
                }
                personalInfo = new PersonalInfo(
                        c.getString(c.getColumnIndex("personal_username")),
                        c.getString(c.getColumnIndex("personal_profile_name")),
                        c.getString(c.getColumnIndex("personal_surname")),
                        c.getString(c.getColumnIndex("personal_gender")),
                        longBirthDay,
                        c.getString(c.getColumnIndex("personal_marital_status")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

            /*Set Extended Info*/
                extendedInfo = new ExtendedInfo(
                        c.getString(c.getColumnIndex("personal_phone_number")),
                        c.getLong(c.getColumnIndex("personal_phone_number_id")),
                        c.getString(c.getColumnIndex("personal_country")),
                        c.getString(c.getColumnIndex("personal_city")),
                        c.getString(c.getColumnIndex("personal_postal_code")),
                        c.getString(c.getColumnIndex("personal_address")),
                        c.getString(c.getColumnIndex("personal_about_me")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

                profile = new Profile(c.getLong(c.getColumnIndex("profile_id")),
                        c.getString(c.getColumnIndex("profile_name")),
                        c.getLong(c.getColumnIndex("email_id")),
                        c.getString(c.getColumnIndex("profile_email")),
                        c.getString(c.getColumnIndex("profile_type")),
                        (c.getInt(c.getColumnIndex("is_default")) == 1),
                        personalInfo,
                        extendedInfo
                );
                profiles.add(profile);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }


        return profiles;
    }

    /**
     * Returns null when no row has this id. If several rows match, the last row read wins.
     * profileID is bound as text, so a null id becomes the string "null".
     */
    public Profile getProfileByID(Long profileID) {
        String selectQuery = "SELECT * FROM new_profile_table WHERE profile_id=?";

        Cursor c;
        Profile profile = null;
        PersonalInfo personalInfo;
        ExtendedInfo extendedInfo;

        c = mDatabase.rawQuery(selectQuery, new String[]{"" + profileID});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                boolean isDefault = (c.getInt(c.getColumnIndex("is_default")) == 1);
            /*Set Personal Info*/
                long longBirthDay = 0;
                try {
                    longBirthDay = c.getLong(c.getColumnIndex("personal_date_of_birth"));
                } catch (Exception ex) {
                }
                personalInfo = new PersonalInfo(
                        c.getString(c.getColumnIndex("personal_username")),
                        c.getString(c.getColumnIndex("personal_profile_name")),
                        c.getString(c.getColumnIndex("personal_surname")),
                        c.getString(c.getColumnIndex("personal_gender")),
                        longBirthDay,
                        c.getString(c.getColumnIndex("personal_marital_status")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

            /*Set Extended Info*/
                extendedInfo = new ExtendedInfo(
                        c.getString(c.getColumnIndex("personal_phone_number")),
                        c.getLong(c.getColumnIndex("personal_phone_number_id")),
                        c.getString(c.getColumnIndex("personal_country")),
                        c.getString(c.getColumnIndex("personal_city")),
                        c.getString(c.getColumnIndex("personal_postal_code")),
                        c.getString(c.getColumnIndex("personal_address")),
                        c.getString(c.getColumnIndex("personal_about_me")),
                        c.getLong(c.getColumnIndex("profile_id"))
                );

                profile = new Profile(c.getLong(c.getColumnIndex("profile_id")),
                        c.getString(c.getColumnIndex("profile_name")),
                        c.getLong(c.getColumnIndex("email_id")),
                        c.getString(c.getColumnIndex("profile_email")),
                        c.getString(c.getColumnIndex("profile_type")),
                        isDefault,
                        personalInfo,
                        extendedInfo
                );

                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        return profile;
    }

    /**
     * Returns 0 when no row matches, so a caller cannot tell a missing profile from sort id 0. If
     * several rows match, the last one wins. The same holds for the phone and email variants
     * below.
     */
    public int getSortIdByProfileId(Long profileId) {
        String selectQuery = "SELECT * FROM new_profile_table WHERE profile_id=?";

        Cursor c;
        int sortId = 0;

        c = mDatabase.rawQuery(selectQuery, new String[]{"" + profileId});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                sortId = c.getInt(c.getColumnIndex("profile_sort_id"));
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        return sortId;
    }

    public int getSortIdByPhoneId(Long phoneId) {
        String selectQuery = "SELECT * FROM phones_table WHERE phone_id=?";

        Cursor c;
        int sortId = 0;

        c = mDatabase.rawQuery(selectQuery, new String[]{"" + phoneId});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                sortId = c.getInt(c.getColumnIndex("phone_sort_id"));
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        return sortId;
    }

    public int getSortIdByEmailId(Long emailId) {
        String selectQuery = "SELECT * FROM email_table WHERE email_id=?";

        Cursor c;
        int sortId = 0;

        c = mDatabase.rawQuery(selectQuery, new String[]{"" + emailId});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                sortId = c.getInt(c.getColumnIndex("email_sort_id"));
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        return sortId;
    }

    /**
     * Shared accounts with shared_accaunts_was_reorder = 1 come first by sort id, then the rest by
     * app name and then username, both ignoring case. The column name is spelled this way in the
     * schema and must stay as written.
     */
    public ArrayList<SharedAccounts> getAllSharedAccounts() {
        String selectQuery = "SELECT * FROM shared_accounts WHERE shared_accaunts_was_reorder=? ORDER BY shared_accaunts_sort_id ASC";

        Cursor c;
        SharedAccounts sharedAccountse = null;
        ArrayList<SharedAccounts> sharedAccountses = new ArrayList<SharedAccounts>();

        c = mDatabase.rawQuery(selectQuery, new String[]{"1"});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                sharedAccountse = new SharedAccounts(
                        c.getLong(c.getColumnIndex("shared_accounts_id")),
                        c.getString(c.getColumnIndex("shared_accounts_username")),
                        c.getString(c.getColumnIndex("shared_accounts_password")),
                        c.getString(c.getColumnIndex("shared_accounts_app_name")),
                        c.getString(c.getColumnIndex("shared_accounts_company_name")),
                        c.getLong(c.getColumnIndex("shared_accounts_company_id")),
                        c.getString(c.getColumnIndex("shared_accounts_key")),
                        c.getString(c.getColumnIndex("shared_accounts_service_url")),
                        c.getString(c.getColumnIndex("shared_accounts_icon_set")),
                        c.getInt(c.getColumnIndex("shared_accounts_icon_set_version")),
                        (c.getInt(c.getColumnIndex("shared_accounts_is_authenticator")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_otp")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_password")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_note")) == 1),
                        c.getString(c.getColumnIndex("shared_accounts_note")),
                        c.getString(c.getColumnIndex("shared_accounts_custom_icon"))
                );
                sharedAccountses.add(sharedAccountse);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }

        selectQuery = "SELECT * FROM shared_accounts WHERE shared_accaunts_was_reorder=? ORDER BY shared_accounts_app_name" +
                " COLLATE NOCASE, shared_accounts_username COLLATE NOCASE;";

        c = mDatabase.rawQuery(selectQuery, new String[]{"0"});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                sharedAccountse = new SharedAccounts(
                        c.getLong(c.getColumnIndex("shared_accounts_id")),
                        c.getString(c.getColumnIndex("shared_accounts_username")),
                        c.getString(c.getColumnIndex("shared_accounts_password")),
                        c.getString(c.getColumnIndex("shared_accounts_app_name")),
                        c.getString(c.getColumnIndex("shared_accounts_company_name")),
                        c.getLong(c.getColumnIndex("shared_accounts_company_id")),
                        c.getString(c.getColumnIndex("shared_accounts_key")),
                        c.getString(c.getColumnIndex("shared_accounts_service_url")),
                        c.getString(c.getColumnIndex("shared_accounts_icon_set")),
                        c.getInt(c.getColumnIndex("shared_accounts_icon_set_version")),
                        (c.getInt(c.getColumnIndex("shared_accounts_is_authenticator")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_otp")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_password")) == 1),
                        (c.getInt(c.getColumnIndex("shared_accounts_show_note")) == 1),
                        c.getString(c.getColumnIndex("shared_accounts_note")),
                        c.getString(c.getColumnIndex("shared_accounts_custom_icon"))
                );
                sharedAccountses.add(sharedAccountse);
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return sharedAccountses;
    }

    public void deleteProfile(Long profileId) {
        mDatabase.delete("new_profile_table", "profile_id=?", new String[]{profileId.toString()});
    }

    /**
     * Deletes only when both the id and the sort id match, so a stale sortId deletes nothing.
     */
    public void deleteProfileSortId(int sortId, Long profileId) {
        mDatabase.delete("new_profile_table", "profile_id=? AND profile_sort_id=?", new String[]{profileId.toString(), "" + sortId});
    }


    /**
     * The key argument is matched against app_type, not an app key column. Every row with that
     * name and type gets app_default set to "0".
     */
    public void updateApplication(String appName, String key) {
        ContentValues newValue = new ContentValues();
        newValue.put("app_default", "0");
        mDatabase.update("accounts_table", newValue, "app_appname=? AND app_type=?",
                new String[]{appName, key});
    }

    /**
     * Changes app_default on the first matching account row only. If no account matches key and
     * fedId, nothing is written and no error is raised.
     */
    public void update(Context context, String value, String key, Long fedId) throws SQLException {

        List<Account> accounts = getAllApplicationsByAppKeyAndAccID(context, key, fedId);
        if (accounts.size() > 0) {
            ContentValues newValue = new ContentValues();
            newValue.put("app_default", value);
            mDatabase.update("accounts_table", newValue, "app_row_id=? ",
                    new String[]{"" + accounts.get(0).getROW_ID()});
        }
    }

    /**
     * Returns "0" when no account matches. Otherwise it returns the stored app_default text of the
     * first matching account's row, taking the last value if the cursor holds several rows.
     */
    public String getStatus(Context context, String key, Long fedId) {
        String status = "0";
        List<Account> accounts = getAllApplicationsByAppKeyAndAccID(context, key, fedId);
        if (accounts.size() > 0) {
            Cursor c = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_row_id=?", new String[]{accounts.get(0).getROW_ID().toString()});
            // This cursor is used without a null check, unlike the readers below.
            int indexStatus = c.getColumnIndex("app_default");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                status = c.getString(indexStatus);
            c.moveToFirst();
            c.close();
        }
        return status;
    }

    /**
     * Status is filtered in SQL and the app key in Java, so every active row is built into an
     * Account before matching. appKey must not be null.
     */
    public ArrayList<Account> getAllApplicationsByAppKey(Context context, String appKey) {
        ArrayList<Account> accounts = new ArrayList<Account>();
        Cursor c = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_status=?", new String[]{AccountStatus.ACTIVE.name()});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                Account account = new Account(c);
                if (appKey.equals(account.getAppKey())) {
                    accounts.add(account);
                }
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return accounts;
    }

    /**
     * acc_id is filtered in SQL and checked again on the built Account. Unlike the other account
     * readers, this one does not filter on app_status, so inactive rows can match. accID and
     * appKey must be non-null, because accID.toString() and appKey.equals are called on them.
     */
    public ArrayList<Account> getAllApplicationsByAppKeyAndAccID(Context context, String appKey, Long accID) {
        ArrayList<Account> accounts = new ArrayList<Account>();
        Cursor c = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE acc_id=?", new String[]{accID.toString()});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                Account account = new Account(c);
                if (appKey.equals(account.getAppKey())) {
                    if (accID.equals(account.getAccId())) {
                        // the row id is the first column of accounts_table
                        account.setROW_ID(c.getInt(0));
                        accounts.add(account);
                    }

                }
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return accounts;
    }

    /**
     * Only rows that are both default ("1") and active are candidates. The app key is then matched
     * in Java, and several defaults for one key are all returned.
     */
    public ArrayList<Account> getAllDefaultApps(Context context, String appKey) {
        ArrayList<Account> accounts = new ArrayList<>();
        Cursor c = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_default=?  AND app_status=?",
                new String[]{"1", AccountStatus.ACTIVE.name()});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                Account account = new Account(c);
                if (appKey.equals(account.getAppKey())) {
                    accounts.add(account);
                }
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return accounts;
    }

    public ArrayList<ActiveDirectoryComputer> getAtiveDirectoryComputers(Context mContext, Account account) {
        return getAtiveDirectoryComputers(mContext, account.getAccId(), account.getAppKey());
    }

    /**
     * Rows are selected by acc_id, and appKey is then compared on the built object. A row whose
     * stored app key is null would throw there.
     */
    private ArrayList<ActiveDirectoryComputer> getAtiveDirectoryComputers(Context context, Long fedId, String appKey) {

        ArrayList<ActiveDirectoryComputer> activeDirectoryComputers = new ArrayList<>();
        Cursor c = mDatabase.rawQuery("SELECT * FROM table_account_has_computer_names WHERE acc_id=?", new String[]{String.valueOf(fedId)});
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                ActiveDirectoryComputer computer = new ActiveDirectoryComputer(
                        c.getInt(c.getColumnIndex("account_has_computer_rowid")),
                        c.getLong(c.getColumnIndex("acc_id")),
                        c.getString(c.getColumnIndex("app_appkey")),
                        c.getString(c.getColumnIndex("computer_name")),
                        c.getInt(c.getColumnIndex("is_default")) == 1);
                if (computer.getAppKey().equals(appKey)) {
                    activeDirectoryComputers.add(computer);
                }
                c.moveToNext();
            }
            c.moveToFirst();
            c.close();
        }
        return activeDirectoryComputers;
    }


}
