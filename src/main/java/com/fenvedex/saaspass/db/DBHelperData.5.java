package com.fenvedex.saaspass.db;

import android.database.Cursor;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * These are read-only lookups over the SQLCipher database held in mDatabase, which must be open
 * before any call. Each method opens its own cursor and closes it before returning.
 */
public class DBHelperData {

    private SQLiteDatabase mDatabase;

    public ArrayList<Authenticator> getAllAuthenticators() {

        ArrayList<Authenticator> mAuthList = new ArrayList<Authenticator>();

        // Rows with the ordered flag 1 come first, in their stored sort order, and the second
        // query appends the rest alphabetically. Rows whose flag is neither 0 nor 1 are returned
        // by neither query.
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('AUTHENTICATOR') AND "
                + "authenticator_was_ordered=? ORDER BY "
                + "authenticator_sort_id ASC", new String[]{"1"});
        if (accounts != null) {
            // looping through all rows and adding to list

            accounts.moveToFirst();
            // The loop runs getCount times after moveToFirst. An empty cursor gives a count of 0,
            // so no row is read and the list stays empty.
            for (int i = 0; i < accounts.getCount(); i++) {
                // computer_client_id is read as text. Null or empty text leaves the id null, and
                // any non-numeric text throws NumberFormatException out of the whole call.
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                // Arguments are read by position from SELECT *, so they depend on the column order
                // of authenticator_table. Column 0 is skipped, and column 9 is read as a 1/0 flag
                // and passed before column 8. Adding or reordering table columns shifts every
                // positional argument here and in the six copies below. The named lookups that
                // follow need their columns to exist, because getColumnIndex gives -1 for a
                // missing one.
                Authenticator a = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));
                // Adding account to list
                mAuthList.add(a);
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }

        // NOCASE folds only ASCII letters, so "github" sorts beside "GitHub" but accented names
        // compare by their bytes. Rows with the same app name fall back to the username.
        Cursor unorderedAccounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('AUTHENTICATOR') AND "
                + "authenticator_was_ordered=? ORDER BY "
                + "auth_appname COLLATE NOCASE, "
                + "auth_username COLLATE NOCASE;", new String[]{"0"});

        // The unordered set uses the same row mapping as above. Only the filter value and the sort
        // differ.
        if (unorderedAccounts != null) {
            // looping through all rows and adding to list

            unorderedAccounts.moveToFirst();
            for (int i = 0; i < unorderedAccounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = unorderedAccounts.getString(unorderedAccounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                Authenticator a = new Authenticator(
                        unorderedAccounts.getString(1), Long.valueOf(unorderedAccounts.getLong(2))
                        , unorderedAccounts.getString(3), unorderedAccounts.getString(4)
                        , unorderedAccounts.getString(5), unorderedAccounts.getString(6)
                        , unorderedAccounts.getString(7), unorderedAccounts.getInt(9) == 1
                        , unorderedAccounts.getString(8),
                        unorderedAccounts.getString(10),
                        _computerClientId,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("isMerged")) == 1,
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("authenticator_dispaly_name")),
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("auth_note")),
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("auth_custom_icon"))
                );

                // Adding account to list
                mAuthList.add(a);
                unorderedAccounts.moveToNext();
            }
            unorderedAccounts.moveToFirst();
            unorderedAccounts.close();
        }
        return mAuthList;
    }

    /**
     * The id is pasted into the selection text rather than bound. A null id produces
     * "computer_client_id=null", which SQL never treats as true, so the result is an empty list.
     * The ORDER BY rides inside the selection string because query places it straight after WHERE.
     * Adding Authenticator objects compiles only because Authenticator is a ComputerLogin.
     */
    public ArrayList<ComputerLogin> getLoginServiceAuthenticators(Long computerClientID) {

        ArrayList<ComputerLogin> mAuthList = new ArrayList<ComputerLogin>();

        Cursor accounts = mDatabase.query("authenticator_table", null,
                "auth_lopgin_type IN ('COMPUTER_LOGIN') AND "
                        + "computer_client_id=" + computerClientID
                        + " ORDER BY auth_computer_name COLLATE NOCASE, "
                        + "auth_username COLLATE NOCASE;", null, null, null, null);
        if (accounts != null) {
            // looping through all rows and adding to list

            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                Authenticator a = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));

                // Adding account to list
                mAuthList.add(a);
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return mAuthList;
    }

    /**
     * This pair filters and sorts on the personal_comp_login_ordered flag and
     * personal_computer_login_sort_id, not on the authenticator ordering columns. The two
     * orderings are kept apart.
     */
    public ArrayList<ComputerLogin> getLoginServiceAuthenticators() {

        ArrayList<ComputerLogin> mAuthList = new ArrayList<ComputerLogin>();

        Cursor accounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('COMPUTER_LOGIN') AND "
                + "personal_comp_login_ordered=? ORDER BY "
                + "personal_computer_login_sort_id ASC", new String[]{"1"});
        if (accounts != null) {
            // looping through all rows and adding to list

            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                Authenticator a = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));

                // Adding account to list
                mAuthList.add(a);
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }

        // Unordered computer logins sort by computer name, then username, both case-insensitively
        // for ASCII.
        Cursor unorderedAccounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('COMPUTER_LOGIN') AND "
                + "personal_comp_login_ordered=? ORDER BY "
                + "auth_computer_name COLLATE NOCASE, "
                + "auth_username COLLATE NOCASE;", new String[]{"0"});

        if (unorderedAccounts != null) {
            unorderedAccounts.moveToFirst();
            for (int i = 0; i < unorderedAccounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = unorderedAccounts.getString(unorderedAccounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);


                Authenticator a = new Authenticator(
                        unorderedAccounts.getString(1), Long.valueOf(unorderedAccounts.getLong(2))
                        , unorderedAccounts.getString(3), unorderedAccounts.getString(4)
                        , unorderedAccounts.getString(5), unorderedAccounts.getString(6)
                        , unorderedAccounts.getString(7), unorderedAccounts.getInt(9) == 1
                        , unorderedAccounts.getString(8),
                        unorderedAccounts.getString(10),
                        _computerClientId,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        unorderedAccounts.getInt(unorderedAccounts.getColumnIndex("isMerged")) == 1,
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("authenticator_dispaly_name")),
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("auth_note")),
                        unorderedAccounts.getString(unorderedAccounts.getColumnIndex("auth_custom_icon")));

                // Adding account to list
                mAuthList.add(a);
                unorderedAccounts.moveToNext();
            }
            unorderedAccounts.moveToFirst();
            unorderedAccounts.close();
        }

        return mAuthList;
    }

    /**
     * There is no auth_lopgin_type filter, so a row of any type with this id is returned. If
     * several rows share the id, the last one read wins, and the result is null when none matches.
     * A null id is bound as the text "null".
     */
    public ComputerLogin getLoginServiceAuthenticator(Long app_id) {
        Authenticator mAuthList = null;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "authenticator_table WHERE auth_app_id=?",
                new String[]{String.valueOf(app_id)});
        if (accounts != null) {
            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                mAuthList = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));

                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return mAuthList;
    }

    /**
     * This runs the same query as getLoginServiceAuthenticator. It returns null for no match and
     * the last row read when ids repeat.
     */
    public Authenticator getAuthenticatorById(Long app_id) {
        Authenticator mAuthList = null;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "authenticator_table WHERE auth_app_id=?",
                new String[]{String.valueOf(app_id)});
        if (accounts != null) {
            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                mAuthList = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));

                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return mAuthList;
    }

    /**
     * String.valueOf turns a null name into the text "null" rather than an SQL NULL. The match is
     * exact and case-sensitive, unlike the NOCASE sorting used for lists. With duplicate names the
     * last row read wins.
     */
    public Authenticator getAuthenticatorByName(String app_name) {
        Authenticator mAuthList = null;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "authenticator_table WHERE auth_appname=?",
                new String[]{String.valueOf(app_name)});
        if (accounts != null) {
            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                Long _computerClientId = null;
                String computerClientId = accounts.getString(accounts.getColumnIndex("computer_client_id"));
                if (computerClientId != null && computerClientId.length() > 0)
                    _computerClientId = Long.parseLong(computerClientId);

                mAuthList = new Authenticator(
                        accounts.getString(1), Long.valueOf(accounts.getLong(2))
                        , accounts.getString(3), accounts.getString(4)
                        , accounts.getString(5), accounts.getString(6)
                        , accounts.getString(7), accounts.getInt(9) == 1
                        , accounts.getString(8),
                        accounts.getString(10),
                        _computerClientId,
                        accounts.getInt(accounts.getColumnIndex("authConnectorAutoLogin")) == 1,
                        accounts.getInt(accounts.getColumnIndex("auth_store_password_on_server")) == 1,
                        accounts.getInt(accounts.getColumnIndex("isMerged")) == 1,
                        accounts.getString(accounts.getColumnIndex("authenticator_dispaly_name")),
                        accounts.getString(accounts.getColumnIndex("auth_note")),
                        accounts.getString(accounts.getColumnIndex("auth_custom_icon")));

                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return mAuthList;
    }

    /**
     * Only the three computer-related app types qualify, and both acc_id and app_appkey must
     * match. Account builds itself from the cursor's current row, and null is returned when
     * nothing matches.
     */
    public Account getAccountById(Long acc_id, String app_key) {
        Account mAcc = null;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM accounts_table"
                + " WHERE app_type IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure')"
                + " AND acc_id=? AND app_appkey=?",
                new String[]{String.valueOf(acc_id), app_key});
        if (accounts != null) {
            accounts.moveToFirst();
            for (int i = 0; i < accounts.getCount(); i++) {
                mAcc = new Account(accounts);
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return mAcc;
    }

    /**
     * The result is 0 both when no row has this id and when the stored sort id is 0. Callers
     * cannot tell the two apart.
     */
    public int getSortIdByAuthId(Long auth_id) {
        int sortId = 0;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "authenticator_table WHERE auth_app_id=?",
                new String[]{String.valueOf(auth_id)});
        if (accounts != null) {
            accounts.moveToFirst();

            for (int i = 0; i < accounts.getCount(); i++) {
                sortId = accounts.getInt(accounts.getColumnIndex("authenticator_sort_id"));
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return sortId;
    }

    /**
     * This reads password_manager_sort_id from the same authenticator_table row lookup. It returns
     * 0 when nothing matches.
     */
    public int getSortIdByPassManagerId(Long auth_id) {
        int sortId = 0;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "authenticator_table WHERE auth_app_id=?",
                new String[]{String.valueOf(auth_id)});
        if (accounts != null) {
            accounts.moveToFirst();

            for (int i = 0; i < accounts.getCount(); i++) {
                sortId = accounts.getInt(accounts.getColumnIndex("password_manager_sort_id"));
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return sortId;
    }

    /**
     * This looks up shared_accounts by shared_accounts_id rather than authenticator_table. It
     * returns 0 when nothing matches.
     */
    public int getSortIdBySharedAccId(Long auth_id) {
        int sortId = 0;
        Cursor accounts = mDatabase.rawQuery("SELECT * FROM "
                + "shared_accounts WHERE shared_accounts_id=?",
                new String[]{String.valueOf(auth_id)});
        if (accounts != null) {
            accounts.moveToFirst();

            for (int i = 0; i < accounts.getCount(); i++) {
                sortId = accounts.getInt(accounts.getColumnIndex("shared_accaunts_sort_id"));
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return sortId;
    }

    /**
     * The rows are sorted ascending, and the loop keeps overwriting, so the last value read is the
     * largest sort id. For ids 0, 2 and 5 it returns 5. With no matching rows it returns -1, so a
     * caller adding 1 gets 0. SQLite sorts NULL first in ascending order, so a NULL sort id cannot
     * become the last value unless every row has one.
     */
    public int getLastDomainCompLoginSortId() {

        int sortId = -1;
        Cursor accounts = mDatabase.query("accounts_table", null,
                "app_type IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure')"
                        + " ORDER BY domain_comp_login_sort_id ASC", null,
                null, null, null);
        if (accounts != null) {
            accounts.moveToFirst();

            for (int i = 0; i < accounts.getCount(); i++) {
                sortId = accounts.getInt(accounts.getColumnIndex("domain_comp_login_sort_id"));
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return sortId;
    }

    /**
     * Rows whose app_type is NULL match neither this NOT IN nor the IN list in
     * getLastDomainCompLoginSortId, so they count toward neither maximum. Like that method, this
     * returns -1 when no row matches.
     */
    public int getLastAccountSortId() {
        int sortId = -1;
        Cursor accounts = mDatabase.query("accounts_table", null,
                "app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure')"
                        + " ORDER BY application_sort_id ASC", null, null,
                null, null);
        if (accounts != null) {
            accounts.moveToFirst();

            for (int i = 0; i < accounts.getCount(); i++) {
                sortId = accounts.getInt(accounts.getColumnIndex("application_sort_id"));
                accounts.moveToNext();
            }
            accounts.moveToFirst();
            accounts.close();
        }
        return sortId;
    }

    /**
     * Manually ordered emails come first by email_sort_id, then the rest sorted by address,
     * case-insensitively for ASCII.
     */
    public ArrayList<EmailAddress> getAllEmails() {

        ArrayList<EmailAddress> mEmailsList = new ArrayList<EmailAddress>();

        Cursor emails = mDatabase.rawQuery("SELECT * FROM email_table"
                + " WHERE email_was_ordered=? ORDER BY email_sort_id ASC", new String[]{"1"});
        if (emails != null) {
            // looping through all rows and adding to list

            emails.moveToFirst();
            for (int i = 0; i < emails.getCount(); i++) {

                // The email columns are also read by position: 1 is the address text, 2 the id,
                // and 3 and 4 are flags stored as 1 or 0.
                EmailAddress a = new EmailAddress(
                        emails.getString(1), Long.valueOf(emails.getLong(2)),
                        emails.getInt(3) == 1, emails.getInt(4) == 1);

                // Adding email to list
                mEmailsList.add(a);
                emails.moveToNext();
            }
            emails.moveToFirst();
            emails.close();
        }

        Cursor unorderedEmails = mDatabase.rawQuery("SELECT * FROM email_table"
                + " WHERE email_was_ordered=?"
                + " ORDER BY email COLLATE NOCASE;", new String[]{"0"});
        if (unorderedEmails != null) {
            // looping through all rows and adding to list

            unorderedEmails.moveToFirst();
            for (int i = 0; i < unorderedEmails.getCount(); i++) {
                EmailAddress a = new EmailAddress(
                        unorderedEmails.getString(1), Long.valueOf(unorderedEmails.getLong(2)),
                        unorderedEmails.getInt(3) == 1, unorderedEmails.getInt(4) == 1);

                // Adding email to list
                mEmailsList.add(a);
                unorderedEmails.moveToNext();
            }
            unorderedEmails.moveToFirst();
            unorderedEmails.close();
        }

        return mEmailsList;
    }

    /**
     * There is no ORDER BY, so the order of verified emails is whatever SQLite yields. The ordered
     * flag is ignored here.
     */
    public ArrayList<EmailAddress> getAllVerifiedEmails() {

        ArrayList<EmailAddress> mEmailsList = new ArrayList<EmailAddress>();

        Cursor emails = mDatabase.rawQuery("SELECT * FROM email_table"
                + " WHERE email_verified=?", new String[]{"1"});
        if (emails != null) {
            // looping through all rows and adding to list

            emails.moveToFirst();
            for (int i = 0; i < emails.getCount(); i++) {

                EmailAddress a = new EmailAddress(
                        emails.getString(1), Long.valueOf(emails.getLong(2)),
                        emails.getInt(3) == 1, emails.getInt(4) == 1);

                // Adding email to list
                mEmailsList.add(a);
                emails.moveToNext();
            }
            emails.moveToFirst();
            emails.close();
        }
        return mEmailsList;
    }

    /**
     * String concatenation binds a null id as the text "null". The result is null when no row
     * matches, and the last row read wins on duplicates.
     */
    public EmailAddress getEmailByID(Long id) {
        EmailAddress mEmail = null;
        Cursor emails = mDatabase.rawQuery("SELECT * FROM "
                + "email_table WHERE email_id=?",
                new String[]{"" + id});
        if (emails != null) {
            emails.moveToFirst();
            for (int i = 0; i < emails.getCount(); i++) {

                mEmail = new EmailAddress(
                        emails.getString(1), emails.getLong(2),
                        emails.getInt(3) == 1, emails.getInt(4) == 1);

                emails.moveToNext();
            }
            emails.moveToFirst();
            emails.close();
        }
        return mEmail;
    }

    /**
     * This is an exact, case-sensitive match on the stored address, so "A@x" is not found by
     * "a@x". The result is null when nothing matches.
     */
    public EmailAddress getEmailByAddress(String email_address) {
        EmailAddress mEmail = null;
        Cursor emails = mDatabase.rawQuery("SELECT * FROM "
                + "email_table WHERE email=?",
                new String[]{email_address});
        if (emails != null) {
            emails.moveToFirst();
            for (int i = 0; i < emails.getCount(); i++) {

                mEmail = new EmailAddress(
                        emails.getString(1), emails.getLong(2),
                        emails.getInt(3) == 1, emails.getInt(4) == 1);

                emails.moveToNext();
            }
            emails.moveToFirst();
            emails.close();
        }
        return mEmail;
    }
}
