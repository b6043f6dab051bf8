/*
 * Keeps the app's local copy of user data in one SQLCipher database: accounts, authenticator,
 * password-manager and personal computer-login entries, shared accounts, emails, phones, profiles,
 * devices, countries, subscriptions and the computer names tied to an account. open() builds the
 * nested DbHelper, gets the key from Engine and opens the writable database into mDatabase, which
 * the data methods then use, so open has to run first and close last. Most writers are upserts
 * keyed by a server id: insert when no row matches, otherwise update, moving the sort position
 * only when the caller marks the item as reordered. List readers run two queries, reordered rows
 * by stored sort id and then the rest alphabetically. DbHelper creates the tables and brings old
 * files up to date by adding missing columns.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.preferences.TemporaryComputerNamePref;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.AccountStatus;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.ExtendedInfo;
import com.fenvedex.saaspass.model.PersonalInfo;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.UserDevice;
import com.fenvedex.saaspass.model.migration.MigAccount;
import com.fenvedex.saaspass.model.migration.MigComputerLogin;
import com.fenvedex.saaspass.model.migration.MigProfile;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.util.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelperData {
    /**
     * Set to true by open only when Engine supplied a non-empty key, and back to false by close. A
     * caller whose open found no key sees false here and must not call the data methods, because
     * that open did not assign mDatabase.
     */
    boolean isOpened = false;
    /**
     * Needed by open for the Engine setup, the helper and the key lookup, and by
     * getAllAuthenticatorsByAppName for its public-service lookups; methods that take their own
     * Context argument pass that one on instead.
     */
    private Context mContext = null;
    /**
     * Replaced by a new DbHelper on every open. close() calls through it, so close is only valid
     * after an open has run at least once.
     */
    private DbHelper mHelper;
    /**
     * The handle the data methods of the outer class read and write. It comes from the helper's
     * getWritableDatabase(key) or, when that throws, from DbHelper.migrateSqlCipher.
     */
    private SQLiteDatabase mDatabase;

    public static final String DATABASE_NAME = "data_details";
    /**
     * Same file name as the literal the DbHelper constructor passes to its superclass and that
     * migrateSqlCipher and the helper resolve, so renaming the file means changing those literals
     * together with this constant.
     */
    public static final String DATABASE_NAME_NOT_ENCRYPTET = "data_details_v2";

    /**
     * Table names. Most SQL in this class spells the same names as string literals, so changing
     * one of these constants alone does not point any query at a different table.
     */
    private static final String DB_TABLE_EMAILS = "email_table";
    /**
     * profile_table, professional_table and education_table are dropped by UpdateDBVersionTo11 and
     * are not created by onCreate; profile rows live in DB_NEW_TABLE_PROFILE.
     */
    private static final String DB_TABLE_PROFILE = "profile_table";
    /**
     * deleteEducations checks for this table before deleting from it, because neither a new nor an
     * upgraded file has it.
     */
    private static final String DB_TABLE_EDUCATION = "education_table";
    private static final String DB_TABLE_PROFESSIONAL = "professional_table";
    private static final String DB_TABLE_COUNTRY = "country_table";
    private static final String DB_TABLE_PHONES = "phones_table";
    private static final String DB_NEW_TABLE_PROFILE = "new_profile_table";

    private static final String DB_TABLE_ACCOUNTS = "accounts_table";
    private static final String DB_TABLE_ACCOUNT_HAS_COMPUTER_NAMES = "table_account_has_computer_names";
    private static final String DB_TABLE_AUTHENTICATORS = "authenticator_table";
    private static final String DB_TABLE_SUBSCRIPTION = "subscription_table";
    private static final String DB_TABLE_DEVICES = "devices_table";
    private static final String DB_TABLE_SHARED_ACCOUNTS = "shared_accounts";

    /**
     * devices_table
     **/
    private static final String DEVICES_ROWID = "devices_row_id";
    /**
     * devices_table column order in onCreate is row id, os, device id, name, push flag, and
     * getAllDevices reads positions 1 to 4 by number, so a new column has to be appended after
     * these rather than placed between them.
     */
    private static final String DEVICE_OS = "device_os";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_ALLOW_PUSH_NOTIFICATION = "device_allow_push_notification";

    private static final String EMAIL_ROWID = "email_rowid";

    /**
     * phones_table readers build Phone from positions 1 to 7: phone id, number, verified,
     * allowDelete, verification code, recovery, confirmation status. ALTER TABLE ADD appends
     * columns at the end, so any further phone column has to come after these for the positional
     * reads to stay correct.
     */
    private static final String PHONE_ROWID = "phone_row_id";
    private static final String PHONE_ID = "phone_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PHONE_ALLOW_DELETE = "allowDelete";
    private static final String PHONE_VERIFIED = "phone_verified";
    private static final String PHONE_VERIFICATION_CODE = "phone_verification_code";
    private static final String PHONE_RECOVERY = "phone_recovery";
    private static final String PHONE_CONFIRMATION_STATUS = "phone_confirmation_status";
    private static final String PHONE_SORT_ID = "phone_sort_id";
    /**
     * getAllPhones lists rows whose flag is 1 first, by phone_sort_id, then rows whose flag is 0
     * ordered by number; createPhones writes the sort id on insert and on update only when the
     * save is marked as reordered.
     */
    private static final String PHONE_WAS_ORDERED = "phone_was_ordered";

    /**
     * accounts_table
     **/
    public static final String APPLICATION_ROWID = "app_row_id";
    /**
     * acc_id together with the app key identifies an account row for the upserts and deletes;
     * getAllApplicationsByAppKeyAndAccID filters acc_id in SQL and the key in Java.
     */
    public static final String APPLICATION_ACCID = "acc_id";
    public static final String APPLICATION_EMAIL_ID = "app_email_id";
    public static final String APPLICATION_USERNAME = "app_username";
    public static final String APPLICATION_APPNAME = "app_appname";
    public static final String APPLICATION_COMPANY_NAME = "app_company";
    public static final String APPLICATION_DOMAIN = "app_domain";
    /**
     * Declared NOT NULL in accounts_table and in table_account_has_computer_names, so an insert
     * with a null app key is rejected by SQLite.
     */
    public static final String APPLICATION_APP_KEY = "app_appkey";
    /**
     * The type string decides which sort pair a row uses: the three computer-login type names use
     * domain_comp_login_sort_id and domain_comp_login_ordered, every other type uses
     * application_sort_id and application_was_ordered.
     */
    public static final String APPLICATION_TYPE = "app_type";
    public static final String APPLICATION_ACC_STATUS = "app_status";
    /**
     * app_default (default 0) is written by update, updateApplication, updateDefaultValues and
     * migrateAccounts, and read by getStatus and getAllDefaultApps, which only selects rows
     * holding 1.
     */
    public static final String APPLICATION_IS_DEFAULT = "app_default";
    /**
     * createApplications writes the password only when includePassword or storePasswordOnServer is
     * true, createApplicationsEPM also for the EPM type, and savePassword and savePasswordEPM on
     * both branches, where a null value clears it.
     */
    public static final String APPLICATION_PASSWORD = "app_password";
    public static final String APPLICATION_DIRECTORY_DOMAIN = "app_directory_domain";
    public static final String APPLICATION_BIOS_NAME = "app_bios_name";
    public static final String APPLICATION_IL = "app_il";
    public static final String APPLICATION_STORE_PASSWORD_ON_SERVER = "app_store_password_on_server";
    public static final String APPLICATION_CONNECTOR_AUTO_LOGIN = "connectorAutoLogin";
    public static final String APPLICATION_IS_SAML = "app_is_saml";
    public static final String APPLICATION_IS_APP2APP = "app2app";
    public static final String APPLICATION_LOGIN_REQUIERE_PASSWORD = "loginRequiresPassword";
    public static final String APPLICATION_SORT_ID = "application_sort_id";
    public static final String APPLICATION_SSO = "app_sso";
    public static final String APPLICATION_APP_ID = "app_id";
    public static final String APPLICATION_COMPUTER_LOGIN_KEY = "computerLoginKey";
    /**
     * On update, createApplications and createApplicationsEPM replace a null computerName with the
     * name held in TemporaryComputerNamePref and then clear that preference; their insert branches
     * and both savePassword methods write the value exactly as given.
     */
    public static final String APPLICATION_NON_DOMAIN_COMPUTER_NAME = "computerName";
    /**
     * The password-service id, name and url and the can-set and can-view flags are written only by
     * the two EPM methods; rows saved through the other writers keep them NULL or 0 on insert and
     * unchanged on update.
     */
    public static final String APPLICATION_PS_ID = "application_ps_id";
    public static final String APPLICATION_PS_NAME = "application_ps_name";
    public static final String APPLICATION_PS_URL = "application_ps_url";
    public static final String APPLICATION_CAN_SET_PASS = "application_can_set_pass";
    public static final String APPLICATION_CAN_VIEW_PASS = "application_can_view_pass";
    public static final String APPLICATION_REQUIRESFP = "application_requiresfp";
    private static final String APPLICATION_WAS_ORDERED = "application_was_ordered";
    public static final String APPLICATION_CUSTOM_ICON_URL = "application_custom_icon_url";
    public static final String APPLICATION_SHOW_NOTE = "application_show_note";
    public static final String APPLICATION_NOTE = "application_note";
    /**
     * END
     **/
    /**
     * account_has_computer_names
     **/
    private static final String ACCOUNT_HAS_COMPUTER_ROWID = "account_has_computer_rowid";
    /**
     * Names are stored upper-cased by createActiveDirectoryAccount and the lookup upper-cases its
     * argument, so 'pc-01' and 'PC-01' resolve to the same row.
     */
    private static final String ACCOUNT_HAS_COMPUTER_COMPUTER_NAME = "computer_name";
    /**
     * createActiveDirectoryAccount clears this flag on all computers of the same acc_id and app
     * key before it writes a default one, so saves through it leave at most one default per
     * account and key.
     */
    private static final String ACCOUNT_HAS_COMPUTER_IS_DEFAULT = "is_default";

    /**
     * END
     **/

    /**
     * authenticator_table
     **/
    private static final String AUTHENTICATORS_ROWID = "auth_id";
    /**
     * authenticator_table holds three kinds of entry told apart by auth_lopgin_type, which stores
     * a LoginType constant name; each kind has its own sort id and ordered flag column, and rows
     * are found by auth_app_id rather than by the autoincrement auth_id.
     */
    private static final String AUTHENTICATORS_USERNAME = "auth_username";
    private static final String AUTHENTICATORS_AUTH_ID = "auth_app_id";
    private static final String AUTHENTICATORS_APPNAME = "auth_appname";
    private static final String AUTHENTICATORS_KEY = "auth_key";
    private static final String AUTHENTICATORS_LOGIN_TYPE = "auth_lopgin_type";
    private static final String AUTHENTICATORS_COMPUTER_NAME = "auth_computer_name";
    private static final String AUTHENTICATORS_COM_TYPE = "auth_com_type";
    /**
     * The column createAuthenticator fills from its serviceType argument and the readers pass on
     * from position 8.
     */
    private static final String AUTHENTICATORS_SERVICE_URL = "auth_service_type";
    private static final String AUTHENTICATORS_SSO_ENABLED = "auth_sso_enabled";
    private static final String AUTHENTICATORS_PASSWORD = "auth_password";
    /**
     * The readers fetch this as a string and parse it to Long only when it is non-empty, so a NULL
     * column gives a null computer client id.
     */
    private static final String AUTHENTICATORS_COMPUTER_CLIENT_ID = "computer_client_id";
    private static final String AUTHENTICATOR_CONNECTOR_AUTO_LOGIN = "authConnectorAutoLogin";
    private static final String AUTHENTICATOR_STORE_PASSWORD_ON_SERVER = "auth_store_password_on_server";
    private static final String AUTHENTICATOR_IS_MERGED = "isMerged";
    private static final String AUTHENTICATOR_DISPALY_NAME = "authenticator_dispaly_name";
    /**
     * Sort ids per login type: authenticator_sort_id for AUTHENTICATOR, password_manager_sort_id
     * for LOGIN_ITEM, personal_computer_login_sort_id for COMPUTER_LOGIN. The writers fill only
     * the column of the row's own type, so the other two stay NULL unless written elsewhere.
     */
    private static final String AUTHENTICATOR_SORT_ID = "authenticator_sort_id";
    private static final String PASSWORD_MANAGER_SORT_ID = "password_manager_sort_id";
    private static final String PERSONAL_COMPUTER_LOGIN_SORT_ID = "personal_computer_login_sort_id";
    private static final String AUTHENTICATOR_WAS_ORDERED = "authenticator_was_ordered";
    private static final String PASS_MANAGER_WAS_ORDERED = "pass_manager_ordered";
    private static final String PERSONAL_COMP_LOGIN_WAS_ORDERED = "personal_comp_login_ordered";
    /**
     * Although listed with the authenticator names, this column and the next belong to
     * accounts_table and hold the order of the computer-login account types.
     */
    private static final String DOMAIL_COMPUTER_LOGIN_SORT_ID = "domain_comp_login_sort_id";
    private static final String  DOMAIN_COMPUTER_WAS_ORDERED = "domain_comp_login_ordered";
    private static final String AUTHENTICATORS_NOTE = "auth_note";
    private static final String AUTHENTICATORS_CUSTOM_ICON = "auth_custom_icon";

    /**
     * END
     **/
    /**
     * Country list
     **/
    private static final String COUNTRY_ROWID = "country_row_id";
    private static final String COUNTRY_PHONE_PREFIX = "phone_prefix";
    private static final String COUNTRY_CITIES = "country_cities";
    private static final String COUNTRY_NAME = "country_name";

    /**
     * END
     **/
    /**
     * emails Table - Field Names
     **/
    private static final String EMAIL_ID = "email_id";
    /**
     * email_table positions read by number in the email readers: 1 address, 2 email id, 3
     * verified, 4 allow delete; column 0 is the local row id.
     */
    private static final String EMAIL_VERIFICATION = "email_verified";
    private static final String EMAIL_ALLOW_DELETE = "email_allow_delete";
    private static final String EMAIL_SORT_ID = "email_sort_id";
    private static final String EMAIL_WAS_ORDERED = "email_was_ordered";
    /**
     * END
     **/
    /**
     * profile Table - Field Names
     **/
    private static final String PROFILE_ROWID = "profile_rowid";
    /**
     * profile_id is the server id that the profile upsert, the deletes and the lookups match on;
     * profile_rowid is only the local primary key.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final String PROFILE_EMAIL = "profile_email";
    private static final String PROFILE_NAME = "profile_name";
    private static final String PROFILE_TYPE = "profile_type";
    /**
     * disableDefaultProfile sets this to 0 on every profile, and updateDefaultProfile then sets it
     * for one profile_id.
     */
    private static final String PROFILE_IS_DEFAULT = "is_default";


    /**
     * Stored as INTEGER from PersonalInfo.getDateOfBirth and read back with getLong inside a try
     * block in the profile readers.
     */
    private static final String PERSONAL_DATE_OF_BIRTH = "personal_date_of_birth";
    private static final String PERSONAL_GENDER = "personal_gender";
    private static final String PERSONAL_MARITAL_STATUS = "personal_marital_status";
    private static final String PERSONAL_NAME = "personal_profile_name";
    private static final String PERSONAL_SURNAME = "personal_surname";
    private static final String PERSONAL_USERNAME = "personal_username";
    private static final String PERSONAL_PHONE_NUMBER = "personal_phone_number";
    private static final String PERSONAL_PHONE_NUMBER_ID = "personal_phone_number_id";
    private static final String PERSONAL_COUNTRY = "personal_country";
    private static final String PERSONAL_CITY = "personal_city";
    private static final String PERSONAL_POSTAL_CODE = "personal_postal_code";
    private static final String PERSONAL_ADDRESS = "personal_address";
    private static final String PERSONAL_ABOUT_ME = "personal_about_me";
    private static final String PROFILE_SORT_ID = "profile_sort_id";
    private static final String PROFILE_WAS_ORDERED = "profile_was_ordered";

    /**
     * END
     **/
    private static final String TAG_EMAIL = "email";
    /**
     * subscription_id is NOT NULL and is the value createSubscription matches on to decide between
     * insert and update; subscription_row_id is only the local key.
     */
    private static final String SUBSCRIPTION_ID = "subscription_id";
    private static final String SUBSCRIPTION_FEATURE = "subscription_feature";
    private static final String SUBSCRIPTION_TYPE = "subscription_type";
    private static final String SUBSCRIPTION_PLATFORM = "subscription_platform";
    private static final String SUBSCRIPTION_STATUS = "subscription_status";
    private static final String SUBSCRIPTION_PRODUCT_ID = "subscription_product_id";
    private static final String SUBSCRIPTION_TRANSACTION_ID = "subscription_transaction_id";
    private static final String SUBSCRIPTION_ORDER_ID = "subscription_order_id";
    private static final String SUBSCRIPTION_PURCHASE_TOKEN = "subscription_purchase_token";
    private static final String SUBSCRIPTION_QUANTITY = "subscription_quantity";
    private static final String SUBSCRIPTION_PAID_AMOUNT = "subscription_paid_amount";
    private static final String SUBSCRIPTION_PAID_AMOUNT_CURRENCY = "subscription_paid_amount_currency";
    private static final String SUBSCRIPTION_DATE = "subscription_date";
    private static final String EXPIRATION_DATE = "expiration_date";
    private static final String SUBSCRIPTION_IS_RENEWAL_CANCELED = "subscription_is_renewal_cancelled";
    private static final String SUBSCRIPTION_ROW_ID = "subscription_row_id";
    private static final String SUBSCRIPTION_SUBSCRIBED_DEVICE = "subscription_subscribed_device";

    /**
     * shared_accounts
     **/
    private static final String SHARED_ACCOUNTS_ROWID = "shared_accounts_rowid";
    /**
     * shared_accounts_id is the upsert key for createSharedAccounts and the match for the delete
     * and sort lookups; shared_accounts_rowid is only the local primary key.
     */
    private static final String SHARED_ACCOUNTS_ID = "shared_accounts_id";
    private static final String SHARED_ACCOUNTS_USERNAME = "shared_accounts_username";
    private static final String SHARED_ACCOUNTS_PASSWORD = "shared_accounts_password";
    private static final String SHARED_ACCOUNTS_COMPANY_NAME = "shared_accounts_company_name";
    private static final String SHARED_ACCOUNTS_APP_NAME = "shared_accounts_app_name";
    private static final String SHARED_ACCOUNTS_COMPANY_ID = "shared_accounts_company_id";
    private static final String SHARED_ACCOUNTS_KEY = "shared_accounts_key";
    private static final String SHARED_ACCOUNTS_SERVICE_URL = "shared_accounts_service_url";
    private static final String SHARED_ACCOUNTS_ICON_SET = "shared_accounts_icon_set";
    private static final String SHARED_ACCOUNTS_ICON_SET_VERSION = "shared_accounts_icon_set_version";
    private static final String SHARED_ACCOUNTS_IS_AUTHENTICATOR = "shared_accounts_is_authenticator";
    /**
     * getAllSharedAccounts lists rows whose reorder flag is 1 first, by this sort id, then rows
     * whose flag is 0 by app name and username.
     */
    private static final String SHARED_ACCOUNTS_SORT_ID = "shared_accaunts_sort_id";
    private static final String SHARED_ACCOUNTS_WAS_REORDERED = "shared_accaunts_was_reorder";
    private static final String SHARED_ACCOUNTS_SHOW_OTP = "shared_accounts_show_otp";
    private static final String SHARED_ACCOUNTS_SHOW_PASSWORD = "shared_accounts_show_password";
    private static final String SHARED_ACCOUNTS_SHOW_NOTE = "shared_accounts_show_note";
    private static final String SHARED_ACCOUNTS_NOTE = "shared_accounts_note";
    private static final String SHARED_ACCOUNTS_CUSTOM_ICON = "shared_accounts_custom_icon";

    /**
     * The DbHelper constructor passes the literal 21 to its superclass; the helper compares that
     * number with the version stored in the file to decide whether onUpgrade runs, so raising the
     * schema version means changing that literal.
     */
    private static final int DATABASE_VERSION = 21;
    private static final String CREATE_TABLE_ACCOUNTS =
            "CREATE TABLE "
                    + " IF NOT EXISTS " + DB_TABLE_ACCOUNTS + " ("
                    + APPLICATION_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + APPLICATION_ACCID + " INTEGER, " +
                    APPLICATION_EMAIL_ID + " INTEGER, " +
                    APPLICATION_USERNAME + " TEXT NOT NULL, " +
                    APPLICATION_APPNAME + " TEXT NOT NULL, " +
                    APPLICATION_COMPANY_NAME + " TEXT NOT NULL, " +
                    "computerName" + "TEXT," +
                    APPLICATION_APP_KEY + " TEXT NOT NULL, " +
                    APPLICATION_TYPE + " TEXT, " +
                    APPLICATION_DOMAIN + " TEXT, " +
                    APPLICATION_ACC_STATUS + " TEXT, " +
                    APPLICATION_IS_DEFAULT + " INTEGER DEFAULT 0, " +
                    APPLICATION_PASSWORD + " TEXT, " +
                    APPLICATION_DIRECTORY_DOMAIN + " TEXT, " +
                    APPLICATION_BIOS_NAME + " TEXT, " +
                    APPLICATION_IL + " INTEGER DEFAULT 0, " +
                    APPLICATION_SSO + " INTEGER DEFAULT 0, " +
                    APPLICATION_APP_ID + " INTEGER, " +
                    APPLICATION_IS_SAML + " INTEGER DEFAULT 0, " +
                    APPLICATION_IS_APP2APP + " INTEGER DEFAULT 0, " +
                    APPLICATION_LOGIN_REQUIERE_PASSWORD + " INTEGER DEFAULT 0, " +
                    APPLICATION_COMPUTER_LOGIN_KEY + " TEXT, " +
                    APPLICATION_CONNECTOR_AUTO_LOGIN + " INTEGER DEFAULT 1, " +
                    APPLICATION_STORE_PASSWORD_ON_SERVER + " INTEGER DEFAULT 0, " +
                    APPLICATION_SORT_ID + " INTEGER, " +
                    DOMAIL_COMPUTER_LOGIN_SORT_ID + " INTEGER, " +
                    DOMAIN_COMPUTER_WAS_ORDERED + " INTEGER DEFAULT 0, " +
                    APPLICATION_PS_ID + " INTEGER, " +
                    APPLICATION_PS_NAME + " TEXT, " +
                    APPLICATION_PS_URL + " TEXT, " +
                    APPLICATION_CAN_SET_PASS + " INTEGER DEFAULT 0, " +
                    APPLICATION_CAN_VIEW_PASS + " INTEGER DEFAULT 0, " +
                    APPLICATION_REQUIRESFP + " INTEGER DEFAULT 0, " +
                    APPLICATION_WAS_ORDERED + " INTEGER DEFAULT 0, " +
                    APPLICATION_CUSTOM_ICON_URL + " TEXT, " +
                    APPLICATION_SHOW_NOTE + " INTEGER DEFAULT 0, " +
                    APPLICATION_NOTE + " TEXT )";
    private static final String CREATE_TABLE_PROFILE =
            "CREATE TABLE IF NOT EXISTS " + DB_NEW_TABLE_PROFILE + " ("
                    + PROFILE_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PROFILE_ID + " INTEGER NOT NULL, "
                    + EMAIL_ID + " INTEGER, "
                    + PROFILE_EMAIL + " TEXT, "
                    + PROFILE_NAME + " TEXT, "
                    + PROFILE_TYPE + " TEXT, "
                    + PROFILE_IS_DEFAULT + " INTEGER DEFAULT 0, "
                    + PERSONAL_DATE_OF_BIRTH + " INTEGER, "
                    + PERSONAL_GENDER + " TEXT, "
                    + PERSONAL_MARITAL_STATUS + " TEXT, "
                    + PERSONAL_NAME + " TEXT, "
                    + PERSONAL_SURNAME + " TEXT, "
                    + PERSONAL_USERNAME + " TEXT, "
                    + PERSONAL_PHONE_NUMBER + " TEXT, "
                    + PERSONAL_PHONE_NUMBER_ID + " INTEGER, "
                    + PERSONAL_COUNTRY + " TEXT, "
                    + PERSONAL_CITY + " TEXT, "
                    + PERSONAL_POSTAL_CODE + " TEXT, "
                    + PERSONAL_ADDRESS + " TEXT, "
                    + PERSONAL_ABOUT_ME + " TEXT, "
                    + PROFILE_SORT_ID + " INTEGER, "
                    + PROFILE_WAS_ORDERED + " INTEGER DEFAULT 0)";


    private static final String CREATE_TABLE_ACCOUNT_HAS_COMPUTER_NAMES =
            "CREATE TABLE "
                    + " IF NOT EXISTS " + DB_TABLE_ACCOUNT_HAS_COMPUTER_NAMES + " ("
                    + ACCOUNT_HAS_COMPUTER_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    APPLICATION_APP_KEY + " TEXT NOT NULL, " +
                    APPLICATION_ACCID + " INTEGER, " +
                    ACCOUNT_HAS_COMPUTER_COMPUTER_NAME + " TEXT NOT NULL, " +
                    ACCOUNT_HAS_COMPUTER_IS_DEFAULT + " INTEGER DEFAULT 0)";
    private static final String CREATE_TABLE_AUTHENTICATORS =
            "CREATE TABLE "
                    + " IF NOT EXISTS " + DB_TABLE_AUTHENTICATORS + " ("
                    + AUTHENTICATORS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AUTHENTICATORS_USERNAME + " TEXT, "
                    + AUTHENTICATORS_AUTH_ID + " INTEGER, "
                    + AUTHENTICATORS_APPNAME + " TEXT, "
                    + AUTHENTICATORS_KEY + " TEXT, "
                    + AUTHENTICATORS_LOGIN_TYPE + " TEXT, "
                    + AUTHENTICATORS_COMPUTER_NAME + " TEXT, "
                    + AUTHENTICATORS_COM_TYPE + " TEXT, "
                    + AUTHENTICATORS_SERVICE_URL + " TEXT, "
                    + AUTHENTICATORS_SSO_ENABLED + " INTEGER, "
                    + AUTHENTICATORS_PASSWORD + " TEXT, "
                    + AUTHENTICATORS_COMPUTER_CLIENT_ID + " INTEGER, "
                    + AUTHENTICATOR_CONNECTOR_AUTO_LOGIN + " INTEGER DEFAULT 1, "
                    + AUTHENTICATOR_STORE_PASSWORD_ON_SERVER + " INTEGER DEFAULT 0, "
                    + AUTHENTICATOR_IS_MERGED + " INTEGER DEFAULT 0, "
                    + AUTHENTICATOR_DISPALY_NAME + " TEXT, "
                    + AUTHENTICATOR_SORT_ID + " INTEGER, "
                    + PASSWORD_MANAGER_SORT_ID + " INTEGER, "
                    + PERSONAL_COMPUTER_LOGIN_SORT_ID + " INTEGER, "
                    + AUTHENTICATOR_WAS_ORDERED + " INTEGER DEFAULT 0, "
                    + PASS_MANAGER_WAS_ORDERED + " INTEGER DEFAULT 0, "
                    + PERSONAL_COMP_LOGIN_WAS_ORDERED + " INTEGER DEFAULT 0, "
                    + AUTHENTICATORS_NOTE + " TEXT, "
                    + AUTHENTICATORS_CUSTOM_ICON + " TEXT)";

    private static final String CREATE_TABLE_COUNTRY =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_COUNTRY + " ("
                    + COUNTRY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COUNTRY_PHONE_PREFIX + " TEXT, "
                    + COUNTRY_CITIES + " TEXT, "
                    + COUNTRY_NAME + " TEXT NOT NULL)";
    private static final String CREATE_TABLE_PHONES =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_PHONES + " ("
                    + PHONE_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PHONE_ID + " INTEGER NOT NULL, "
                    + PHONE_NUMBER + " TEXT, "
                    + PHONE_VERIFIED + " INTEGER DEFAULT 0, "
                    + PHONE_ALLOW_DELETE + " INTEGER DEFAULT 0, "
                    + PHONE_VERIFICATION_CODE + " TEXT, "
                    + PHONE_RECOVERY + " INTEGER DEFAULT 0, "
                    + PHONE_CONFIRMATION_STATUS + " INTEGER, "
                    + PHONE_SORT_ID + " INTEGER, "
                    + PHONE_WAS_ORDERED + " INTEGER DEFAULT 0)";
    private static final String CREATE_TABLE_SUBSCRIPTION =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_SUBSCRIPTION + " ("
                    + SUBSCRIPTION_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SUBSCRIPTION_ID + " INTEGER NOT NULL,"
                    + SUBSCRIPTION_FEATURE + " TEXT,"
                    + SUBSCRIPTION_TYPE + " TEXT,"
                    + SUBSCRIPTION_PLATFORM + " TEXT,"
                    + SUBSCRIPTION_STATUS + " TEXT,"
                    + SUBSCRIPTION_PRODUCT_ID + " TEXT,"
                    + SUBSCRIPTION_TRANSACTION_ID + " TEXT,"
                    + SUBSCRIPTION_ORDER_ID + " TEXT,"
                    + SUBSCRIPTION_PURCHASE_TOKEN + " TEXT,"
                    + SUBSCRIPTION_QUANTITY + " INTEGER,"
                    + SUBSCRIPTION_PAID_AMOUNT + " INTEGER,"
                    + SUBSCRIPTION_PAID_AMOUNT_CURRENCY + " TEXT,"
                    + SUBSCRIPTION_DATE + " INTEGER,"
                    + EXPIRATION_DATE + " INTEGER,"
                    + SUBSCRIPTION_IS_RENEWAL_CANCELED + " INTEGER DEFAULT 0,"
                    + SUBSCRIPTION_SUBSCRIBED_DEVICE + " TEXT)";
    private static final String CREATE_TABLE_EMAILS =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_EMAILS + " ("
                    + EMAIL_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TAG_EMAIL + " TEXT NOT NULL, "
                    + EMAIL_ID + " INTEGER, "
                    + EMAIL_VERIFICATION + " INTEGER DEFAULT 0, "
                    + EMAIL_ALLOW_DELETE + " INTEGER DEFAULT 0, "
                    + EMAIL_SORT_ID + " INTEGER, "
                    + EMAIL_WAS_ORDERED + " INTEGER DEFAULT 0)";
    private static final String CREATE_TABLE_DEVICES =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_DEVICES + " ("
                    + DEVICES_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DEVICE_OS + " TEXT, "
                    + DEVICE_ID + " TEXT, "
                    + DEVICE_NAME + " TEXT, "
                    + DEVICE_ALLOW_PUSH_NOTIFICATION + " INTEGER DEFAULT 0)";
    private static final String CREATE_TABLE_CORPORATE_SERVICE = "CREATE TABLE IF NOT EXISTS "
            + DB_TABLE_SHARED_ACCOUNTS + " ("
            + SHARED_ACCOUNTS_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SHARED_ACCOUNTS_ID + " INTEGER, "
            + SHARED_ACCOUNTS_USERNAME + " TEXT, "
            + SHARED_ACCOUNTS_PASSWORD + " TEXT, "
            + SHARED_ACCOUNTS_APP_NAME + " TEXT, "
            + SHARED_ACCOUNTS_COMPANY_NAME + " TEXT, "
            + SHARED_ACCOUNTS_COMPANY_ID + " INTEGER, "
            + SHARED_ACCOUNTS_KEY + " TEXT, "
            + SHARED_ACCOUNTS_SERVICE_URL + " TEXT, "
            + SHARED_ACCOUNTS_ICON_SET + " TEXT, "
            + SHARED_ACCOUNTS_ICON_SET_VERSION + " INTEGER, "
            + SHARED_ACCOUNTS_IS_AUTHENTICATOR + " INTEGER DEFAULT 0, "
            + SHARED_ACCOUNTS_SORT_ID + " INTEGER, "
            + SHARED_ACCOUNTS_WAS_REORDERED + " INTEGER DEFAULT 0, "
            + SHARED_ACCOUNTS_SHOW_OTP + " INTEGER DEFAULT 0, "
            + SHARED_ACCOUNTS_SHOW_PASSWORD + " INTEGER DEFAULT 0, "
            + SHARED_ACCOUNTS_SHOW_NOTE + " INTEGER DEFAULT 0, "
            + SHARED_ACCOUNTS_NOTE + " TEXT, "
            + SHARED_ACCOUNTS_CUSTOM_ICON + " TEXT )";

    static int n = 0;

    /**
     * Only stores the context; nothing touches the database until open() is called.
     */
    public DBHelperData(Context context) {
        this.mContext = context;
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Opens the encrypted database and returns this for chaining. When Engine gives no key nothing
     * is opened, isOpened stays false and the method still returns normally, so callers have to
     * check isOpened() before using the data methods.
     */
    public DBHelperData open() throws SQLException {
        if (Constant.DEBUG) {
            Log.e("DB OPPENING", "" + (System.currentTimeMillis()));
        }
        // Engine receives the context before it is asked for the key below.
        Engine.getInstance().setContext(mContext);
        // A new helper per open; opening through it runs onCreate on a new file or onUpgrade when
        // the file's stored version is below 21.
        mHelper = new DbHelper(mContext);
        String key = Engine.getInstance().getDBKey(mContext);

        if (key != null && key.length() > 0) {
            try {
                // getWritableDatabase(key) applies the key and then runs the helper's create or
                // upgrade callback if the file needs one.
                mDatabase = mHelper.getWritableDatabase(key);
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("SQLCipher", "Failed to open DB. Trying to migrate SQLCipher to version 4.x.x");
                mDatabase = mHelper.migrateSqlCipher();
            }
            isOpened = true;
        }
        return this;
    }

    /**
     * Closes the database through the helper and clears isOpened; it needs a prior open because
     * mHelper is only assigned there.
     */
    public void close() {
        mHelper.close();
        if (Constant.DEBUG) {
            Log.e("DB CLOSED", "" + (System.currentTimeMillis()));
        }
        isOpened = false;
    }

    /**
     * COUNTRY
     **/
    public void deleteAllCountries() {
        // No where clause, so every country row is removed; createCountry does not check for
        // duplicates, so a list is replaced by deleting everything first.
        mDatabase.delete(DB_TABLE_COUNTRY, null, null);
    }

    /**
     * Plain insert with no existence check: the same country added twice yields two rows.
     * country_name is NOT NULL, so a null countryName makes insert return -1 and no row is added
     * while the method still returns normally.
     */
    public void createCountry(String countryName, String phonePrefix, String countryCitise) {

        ContentValues value = new ContentValues();

        value.put(COUNTRY_NAME, countryName);
        value.put(COUNTRY_PHONE_PREFIX, phonePrefix);
        value.put(COUNTRY_CITIES, countryCitise);
        mDatabase.insert(DB_TABLE_COUNTRY, null, value);
    }


    /**
     * Upsert of an authenticator row keyed by auth_app_id for all three login types. appId,
     * loginType and password must be non-null since they are dereferenced; an empty password
     * leaves auth_password out, NULL on insert and unchanged on update. On insert the ordered flag
     * and sort id go to loginType's column pair; on update they change only when ordered is true.
     * Example: LOGIN_ITEM, sortId 4, ordered false inserts pass_manager_ordered 0 and
     * password_manager_sort_id 4; a later save with sortId 9 and ordered false keeps 4.
     */
    public void createAuthenticator(String username, Long appId, String appName, String key, String loginType, String computerName, String comType, String serviceType, Boolean ssoEnabled, String password, Long computerClientId, boolean autoLogin,
                                    boolean storePasswordOnServer, boolean isMerged, String displayName, String note, String customIcon, int sortId, boolean ordered) {
        // Only the row count is used: zero means insert, one or more means the update below, which
        // changes every row carrying this auth_app_id.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM authenticator_table WHERE auth_app_id=?", new String[]{appId.toString()});
        ArrayList<Account> accounts = new ArrayList<>();

        // A null ssoEnabled is stored as 0, the same as false.
        int i = 0;
        if (ssoEnabled != null) {
            if (ssoEnabled) {
                i = 1;
            }
        }

        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();

            cv.put("auth_username", username);
            cv.put("auth_app_id", appId);
            cv.put("auth_appname", appName);
            cv.put("auth_key", key);
            cv.put("auth_lopgin_type", loginType);
            cv.put("auth_computer_name", computerName);
            cv.put("auth_com_type", comType);
            cv.put("auth_service_type", serviceType);
            cv.put("auth_sso_enabled", i);
            if (password.length() > 0) {
                cv.put("auth_password", password);
            }
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayName);

            // Each comparison is against the enum constant's name(); a loginType matching none of
            // the three gets neither a flag nor a sort id, so its flag columns keep their default
            // 0 and its sort columns stay NULL.
            if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
                // A Boolean put is bound as 1 or 0, which is what the readers' bound "1" and "0"
                // match against the INTEGER flag columns.
                cv.put("authenticator_was_ordered", ordered);
            }
            if (loginType.equals(LoginType.LOGIN_ITEM.name())) {
                cv.put("pass_manager_ordered", ordered);
            }
            if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                cv.put("personal_comp_login_ordered", ordered);
            }

            if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
                cv.put("authenticator_sort_id", sortId);
            }
            if (loginType.equals(LoginType.LOGIN_ITEM.name())) {
                cv.put("password_manager_sort_id", sortId);
            }
            if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                cv.put("personal_computer_login_sort_id", sortId);
            }

            cv.put("auth_note", note);
            cv.put("auth_custom_icon", customIcon);

            mDatabase.insert("authenticator_table", null, cv);

        } else {
            // The update leaves out auth_app_id because it is the match key, and rewrites the
            // other fields even when the new value is null, except auth_password as above and the
            // sort fields below.
            ContentValues cv = new ContentValues();
            cv.put("auth_username", username);
            cv.put("auth_appname", appName);
            cv.put("auth_key", key);
            cv.put("auth_lopgin_type", loginType);
            cv.put("auth_computer_name", computerName);
            cv.put("auth_com_type", comType);
            cv.put("auth_service_type", serviceType);
            cv.put("auth_sso_enabled", i);

            if (password.length() > 0) {
                cv.put("auth_password", password);
            }
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayName);

            // Sort position is only overwritten when the item was reordered
            if (ordered) {
                if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
                    cv.put("authenticator_sort_id", sortId);
                    cv.put("authenticator_was_ordered", ordered);
                }
                if (loginType.equals(LoginType.LOGIN_ITEM.name())) {
                    cv.put("password_manager_sort_id", sortId);
                    cv.put("pass_manager_ordered", ordered);
                }
                if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                    cv.put("personal_computer_login_sort_id", sortId);
                    cv.put("personal_comp_login_ordered", ordered);
                }

            }

            cv.put("auth_note", note);
            cv.put("auth_custom_icon", customIcon);

            mDatabase.update("authenticator_table", cv, "auth_app_id=?", new String[]{appId.toString()});

        }
        cursor.close();
    }

    /**
     * Removes every row with this auth_app_id, whatever its login type.
     */
    public void deleteAuthenticator(Long appId) {
        mDatabase.delete("authenticator_table", "auth_app_id=?", new String[]{appId.toString()});
    }

    /**
     * Deletes only when both the app id and the AUTHENTICATOR sort id match. A row whose
     * authenticator_sort_id is NULL never satisfies '=?', so it is kept.
     */
    public void deleteAuthenticatorSortId(int sortId, Long accID) {
        mDatabase.delete("authenticator_table", "auth_app_id=? AND authenticator_sort_id=?", new String[]{accID.toString(), "" + sortId});
    }
    /**
     * Same pairing on password_manager_sort_id: a LOGIN_ITEM row stored with a different or NULL
     * sort id survives the call.
     */
    public void deletePassManagerSortId(int sortId, Long accID){
        mDatabase.delete("authenticator_table", "auth_app_id=? AND password_manager_sort_id=?",
                new String[]{accID.toString(), "" + sortId});
    }
    /**
     * Same pairing on personal_computer_login_sort_id for COMPUTER_LOGIN rows.
     */
    public void deletePersonalCompSortId(int sortId, Long accID){
        mDatabase.delete("authenticator_table",
                "auth_app_id=? AND personal_computer_login_sort_id=?", new String[]{accID.toString(), "" + sortId});
    }


    /**
     * Variant of createAuthenticator that writes displayDomainName as the display name.
     * auth_password is written on both branches, so a null password clears it and an empty one
     * stores an empty string; note and custom icon are never touched. On insert every login type
     * gets its ordered flag but only COMPUTER_LOGIN gets a sort id. appId and loginType must be
     * non-null.
     */
    public void savePersonalPassword(String username, Long appId, String appName, String key, String loginType, String computerName, String comType, String serviceType, Boolean ssoEnabled, String password, Long computerClientId, boolean autoLogin,
                                     boolean storePasswordOnServer, boolean isMerged, String displayDomainName, int sortId, boolean ordered) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM authenticator_table WHERE auth_app_id=?", new String[]{appId.toString()});
        int i = 0;
        if (ssoEnabled != null) {
            if (ssoEnabled) {
                i = 1;
            }
        }

        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();

            cv.put("auth_username", username);
            cv.put("auth_app_id", appId);
            cv.put("auth_appname", appName);
            cv.put("auth_key", key);
            cv.put("auth_lopgin_type", loginType);
            cv.put("auth_computer_name", computerName);
            cv.put("auth_com_type", comType);
            cv.put("auth_service_type", serviceType);
            cv.put("auth_sso_enabled", i);
            cv.put("auth_password", password);
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayDomainName);
            if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
                cv.put("authenticator_was_ordered", ordered);
            }
            if (loginType.equals(LoginType.LOGIN_ITEM.name())) {
                cv.put("pass_manager_ordered", ordered);
            }
            if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                cv.put("personal_comp_login_ordered", ordered);
            }

            // Only the computer-login sort column is filled on insert; an AUTHENTICATOR or
            // LOGIN_ITEM row added here starts with a NULL sort id and so never matches a sort-id
            // delete until it is saved as reordered.
            if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                cv.put("personal_computer_login_sort_id", sortId);
            }

            mDatabase.insert("authenticator_table", null, cv);

        } else {
            ContentValues cv = new ContentValues();
            cv.put("auth_username", username);
            cv.put("auth_appname", appName);
            cv.put("auth_key", key);
            cv.put("auth_lopgin_type", loginType);
            cv.put("auth_computer_name", computerName);
            cv.put("auth_com_type", comType);
            cv.put("auth_service_type", serviceType);
            cv.put("auth_sso_enabled", i);
            cv.put("auth_password", password);
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayDomainName);
            // On update authenticator_was_ordered is written from ordered whatever the login type,
            // before the type-specific block below; for a LOGIN_ITEM row saved with ordered false
            // this writes 0 into that column.
            cv.put("authenticator_was_ordered", ordered);

            if (ordered) {
                if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
                    cv.put("authenticator_sort_id", sortId);
                    cv.put("authenticator_was_ordered", ordered);
                }
                if (loginType.equals(LoginType.LOGIN_ITEM.name())) {
                    cv.put("password_manager_sort_id", sortId);
                    cv.put("pass_manager_ordered", ordered);
                }
                if (loginType.equals(LoginType.COMPUTER_LOGIN.name())) {
                    cv.put("personal_computer_login_sort_id", sortId);
                    cv.put("personal_comp_login_ordered", ordered);
                }
            }

            mDatabase.update("authenticator_table", cv, "auth_app_id=?", new String[]{appId.toString()});

        }
        cursor.close();
    }

    /**
     * Upsert into shared_accounts keyed by shared_accounts_id. sharedAccountsIsAuthenticator is
     * unboxed and must be non-null; a null showOtp, showPassword or showNote leaves that column
     * out, giving default 0 on insert and keeping the stored flag on update. The sort id is
     * written on every insert but on update only when wasReorder is true. note and customIcon are
     * written on both branches, so null clears them.
     */
    public void createSharedAccounts (Long sharedAccountsId, String sharedAccountsUsername, String sharedAccountsPassword, String sharedAccountsAppName, String sharedAccountsCompanyName, Long sharedAccountsCompanyId,
                                      String sharedAccountsKey, String sharedAccountsServiceUrl, String sharedAccountsIconSet, Integer sharedAccountsIconSetVersion, Boolean sharedAccountsIsAuthenticator, int sharedAccountsSortId,
                                      boolean wasReorder, Boolean showOtp, Boolean showPassword, Boolean showNote, String note, String customIcon)
    {
        // Count only: zero rows means insert, otherwise every row with this id is updated.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM shared_accounts WHERE shared_accounts_id=?", new String[]{sharedAccountsId.toString()});

        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("shared_accounts_id", sharedAccountsId);
            cv.put("shared_accounts_username", sharedAccountsUsername);
            cv.put("shared_accounts_password", sharedAccountsPassword);
            cv.put("shared_accounts_app_name", sharedAccountsAppName);
            cv.put("shared_accounts_company_name", sharedAccountsCompanyName);
            cv.put("shared_accounts_company_id", sharedAccountsCompanyId);
            cv.put("shared_accounts_key", sharedAccountsKey);
            cv.put("shared_accounts_service_url", sharedAccountsServiceUrl);
            cv.put("shared_accounts_icon_set", sharedAccountsIconSet);
            cv.put("shared_accounts_icon_set_version", sharedAccountsIconSetVersion);
            cv.put("shared_accounts_is_authenticator", sharedAccountsIsAuthenticator?1:0);
            cv.put("shared_accaunts_sort_id", sharedAccountsSortId);
            cv.put("shared_accaunts_was_reorder", wasReorder);
            if(showOtp!=null) {
                cv.put("shared_accounts_show_otp", showOtp ? 1 : 0);
            }
            if(showPassword!=null) {
                cv.put("shared_accounts_show_password", showPassword ? 1 : 0);
            }
            if(showNote!=null) {
                cv.put("shared_accounts_show_note", showNote ? 1 : 0);
            }
            cv.put("shared_accounts_note", note);
            cv.put("shared_accounts_custom_icon", customIcon);
            mDatabase.insert("shared_accounts", null, cv);
        }
        else{
            ContentValues cv = new ContentValues();
            // The update also writes shared_accounts_id with the value it matched on, which leaves
            // that column as it was.
            cv.put("shared_accounts_id", sharedAccountsId);
            cv.put("shared_accounts_username", sharedAccountsUsername);
            cv.put("shared_accounts_password", sharedAccountsPassword);
            cv.put("shared_accounts_app_name", sharedAccountsAppName);
            cv.put("shared_accounts_company_name", sharedAccountsCompanyName);
            cv.put("shared_accounts_company_id", sharedAccountsCompanyId);
            cv.put("shared_accounts_key", sharedAccountsKey);
            cv.put("shared_accounts_service_url", sharedAccountsServiceUrl);
            cv.put("shared_accounts_icon_set", sharedAccountsIconSet);
            cv.put("shared_accounts_icon_set_version", sharedAccountsIconSetVersion);
            cv.put("shared_accounts_is_authenticator", sharedAccountsIsAuthenticator?1:0);
            if(wasReorder) {
                cv.put("shared_accaunts_sort_id", sharedAccountsSortId);
                cv.put("shared_accaunts_was_reorder", wasReorder);
            }
            if(showOtp!=null) {
                cv.put("shared_accounts_show_otp", showOtp ? 1 : 0);
            }
            if(showPassword!=null) {
                cv.put("shared_accounts_show_password", showPassword ? 1 : 0);
            }
            if(showNote!=null) {
                cv.put("shared_accounts_show_note", showNote ? 1 : 0);
            }
            cv.put("shared_accounts_note", note);
            cv.put("shared_accounts_custom_icon", customIcon);

            mDatabase.update("shared_accounts", cv, "shared_accounts_id=?", new String[]{sharedAccountsId.toString()});
        }
        cursor.close();


    }

    public void deleteSharedAccounts(Long accID) {
        mDatabase.delete("shared_accounts", "shared_accounts_id=?", new String[]{accID.toString()});
    }

    /**
     * Upsert into devices_table by the device_id string; name, os and the push flag are all
     * rewritten on update. A null pushEnabled is stored as NULL, which getAllDevices reads as not
     * enabled because only 1 counts as true there.
     */
    public void createDevice(String id, String name, String os, Boolean pushEnabled) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM devices_table WHERE device_id=?", new String[]{id});

        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("device_id", id);
            cv.put("device_name", name);
            cv.put("device_os", os);
            cv.put("device_allow_push_notification", pushEnabled);
            mDatabase.insert("devices_table", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("device_id", id);
            cv.put("device_name", name);
            cv.put("device_os", os);
            cv.put("device_allow_push_notification", pushEnabled);
            mDatabase.update("devices_table", cv, "device_id=?", new String[]{id});
        }
        cursor.close();
    }

    /**
     * Deletes every row with this device id.
     */
    public void deleteDevice(String id) {
        mDatabase.delete("devices_table", "device_id=?", new String[]{id});
    }

    /**
     * Returns all devices in the order SQLite yields them, with no ORDER BY. The UserDevice
     * arguments are taken by position: column 2 (device id), column 3 (name), column 1 (os), then
     * column 4 compared with 1.
     */
    public ArrayList<UserDevice> getAllDevices() {
        ArrayList<UserDevice> allDevices = new ArrayList<>();
        Cursor cursor = mDatabase.query("devices_table", null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                UserDevice device = new UserDevice(cursor.getString(2), cursor.getString(3), cursor.getString(1), cursor.getInt(4) == 1);
                allDevices.add(device);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return allDevices;
    }

    /**
     * Upsert of an accounts_table row matched by acc_id plus app key through
     * getAllApplicationsByAppKeyAndAccID; when several rows match only the first is updated.
     * storePasswordOnServer is unboxed without a null default and must be non-null. The password
     * is written only when includePassword or storePasswordOnServer is true; otherwise insert
     * leaves it NULL and update keeps the stored one. Example: includePassword false,
     * storePasswordOnServer true stores the password; both false keeps whatever was there.
     */
    public void createApplications(Context context, Long accid, String username, String status, String appname, String computerName, String company, String appkey, String type, String domain, String spare, String directoryDomain, String biosName, String password, boolean il,
                                   boolean sso, Long appId, Boolean isSaml, Boolean app2app, boolean includePassword, boolean loginRequiresPassword, String computerLoginKey, Boolean authConnectorAutoLogin, Boolean storePasswordOnServer, Boolean requiresFingerPrint, String applicationCustomIconUrl, boolean applicationShowNote, String applicationNote, int sortId, boolean wasReordered) {

        // These four Boolean flags get false defaults here so the ternaries below can unbox them
        // without throwing.
        if (isSaml == null) {
            isSaml = false;
        }
        if (app2app == null) {
            app2app = false;
        }
        if (requiresFingerPrint == null) {
            requiresFingerPrint = false;
        }
        if (authConnectorAutoLogin == null) {
            authConnectorAutoLogin = false;
        }

        // accid must be non-null because the lookup calls toString on it, and appkey must be
        // non-null whenever rows exist for accid, because the lookup calls appKey.equals on each
        // of them.
        List<Account> accounts = getAllApplicationsByAppKeyAndAccID(context, appkey, accid);


        if (accounts.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("acc_id", accid);
            cv.put("app_username", username);
            cv.put("app_appname", appname);
            cv.put("computerName", computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appkey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_status", status);
            if (includePassword || storePasswordOnServer) {
                cv.put("app_password", password);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            cv.put("app_id", appId);
            cv.put("app_il", il ? 1 : 0);
            cv.put("app_sso", sso ? 1 : 0);
            cv.put("app_is_saml", isSaml ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", authConnectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_requiresfp", requiresFingerPrint ? 1 : 0);
            cv.put("application_custom_icon_url", applicationCustomIconUrl);
            cv.put("application_show_note", applicationShowNote ? 1 : 0);
            cv.put("application_note", applicationNote);

            // Computer-login types store their order in the domain columns, every other type in
            // the application columns, and on insert the sort id is written even when wasReordered
            // is false. Example: a computer-login type with sortId 2 and wasReordered false gets
            // domain_comp_login_sort_id 2 and domain_comp_login_ordered 0, so the list readers
            // place it in the alphabetical pass.
            if (AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", wasReordered);
                cv.put("domain_comp_login_sort_id", sortId);
            } else {
                cv.put("application_was_ordered", wasReordered);
                cv.put("application_sort_id", sortId);
            }

            mDatabase.insert("accounts_table", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("app_username", username);
            cv.put("app_appname", appname);
            // Only the update branch falls back for a null computerName: it takes the name held in
            // TemporaryComputerNamePref and calls clearAll on that preference right after reading
            // it.
            if(computerName == null){
                cv.put("computerName", TemporaryComputerNamePref.with(context).getComputerName());
                TemporaryComputerNamePref.with(context).clearAll();
            }else {
                cv.put("computerName", computerName);
            }
            cv.put("app_company", company);
            cv.put("app_appkey", appkey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            if (includePassword || storePasswordOnServer) {
                cv.put("app_password", password);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            // A null status keeps the stored app_status instead of clearing it; the insert branch
            // writes status as given.
            if (status != null) {
                cv.put("app_status", status);
            }
            cv.put("app_id", appId);
            cv.put("app_il", il ? 1 : 0);
            cv.put("app_sso", sso ? 1 : 0);
            cv.put("app_is_saml", isSaml ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", authConnectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_requiresfp", requiresFingerPrint ? 1 : 0);
            cv.put("application_custom_icon_url", applicationCustomIconUrl);
            cv.put("application_show_note", applicationShowNote ? 1 : 0);
            cv.put("application_note", applicationNote);

            // Sort fields change on update only when wasReordered is true, and then only the pair
            // for the row's kind, so a save that is not a reorder keeps the position chosen
            // earlier.
            if (wasReordered && AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_sort_id", sortId);
                cv.put("domain_comp_login_ordered", wasReordered);
            }
            if (wasReordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", wasReordered);
                cv.put("application_sort_id", sortId);
            }

            // Any exception from the update is printed and swallowed, so the method returns
            // normally whether or not the row changed.
            try {
                mDatabase.update("accounts_table", cv, "app_row_id=\"" + accounts.get(0).getROW_ID() + "\"", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Same upsert as createApplications with the password-service id, name and url and the can-set
     * and can-view flags added. The password is stored when storePassword or storePasswordOnServer
     * is true, or otherwise when type equals AccountsType.EPM.getName(), so type must be non-null
     * when both flags are false. appCanSetPass, appCanViewPass and storePasswordOnServer are
     * unboxed without defaults and must be non-null.
     */
    public void createApplicationsEPM(Context ctx, Long id, String ldapUser, String ldapStatus,
                                      String appName, String computerName, String company, String appKey,
                                      String type, String domain, String info, String directoryDomain,
                                      String biosName, String appPassword, boolean appIL,
                                      boolean appSSO, Long appId, Boolean appIsSAML,
                                      Boolean app2app, boolean storePassword, boolean loginRequiresPassword,
                                      String computerLoginKey, Boolean connectorAutoLogin,
                                      Boolean storePasswordOnServer, int sortId,
                                      boolean ordered, Long appServiceId, String appServiceName,
                                      String appServiceUrl, Boolean appCanSetPass, Boolean appCanViewPass,
                                      Boolean appRequiresFP,String customIconUrl, boolean isShowNote, String appNote) {

        if (appIsSAML == null) {
            appIsSAML = false;
        }
        if (app2app == null) {
            app2app = false;
        }
        if (appRequiresFP == null) {
            appRequiresFP = false;
        }
        if (connectorAutoLogin == null) {
            connectorAutoLogin = false;
        }

        List<Account> applicationsByAppKeyAndAccID = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);

        if (applicationsByAppKeyAndAccID.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("acc_id", id);
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            cv.put("computerName", computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_status", ldapStatus);

            // Example: storePassword and storePasswordOnServer both false with type equal to the
            // EPM name still stores appPassword; any other type leaves the column NULL on insert
            // and unchanged on update.
            if (storePassword || (storePasswordOnServer)) {
                cv.put("app_password", appPassword);
            } else if (type.equals(AccountsType.EPM.getName())) {
                cv.put("app_password", appPassword);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);


            cv.put("application_ps_id", appServiceId);
            cv.put("application_ps_name", appServiceName);
            cv.put("application_ps_url", appServiceUrl);
            cv.put("application_can_set_pass", appCanSetPass ? 1 : 0);
            cv.put("application_can_view_pass", appCanViewPass ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);
            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            if(AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", ordered);
                cv.put("domain_comp_login_sort_id", sortId);
            } else {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            mDatabase.insert("accounts_table", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            if(computerName==null){
                cv.put("computerName", TemporaryComputerNamePref.with(ctx).getComputerName());
                TemporaryComputerNamePref.with(ctx).clearAll();
            }else {
                cv.put("computerName", computerName);
            }
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);

            if (storePassword || (storePasswordOnServer)) {
                cv.put("app_password", appPassword);
            } else if (type.equals(AccountsType.EPM.getName())) {
                cv.put("app_password", appPassword);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);

            if (ldapStatus != null) {
                cv.put("app_status", ldapStatus);
            }
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);

            cv.put("application_ps_id", appServiceId);
            cv.put("application_ps_name", appServiceName);
            cv.put("application_ps_url", appServiceUrl);
            cv.put("application_can_set_pass", appCanSetPass ? 1 : 0);
            cv.put("application_can_view_pass", appCanViewPass ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);

            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            // A.K.A. is Computer Login
            if (ordered && AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_sort_id", sortId);
                cv.put("domain_comp_login_ordered", ordered);
            }

            // All other apps/types except Computer Login
            if (ordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            try {
                mDatabase.update("accounts_table", cv,
                        "app_row_id=\"" +
                                applicationsByAppKeyAndAccID.get(0).getROW_ID() + "\"", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by deleteApplications after each row is removed. When exactly one row is left with
     * this app type and app key, its app_default is reset to "0"; with zero or several rows left
     * nothing changes, and a null key or type returns at once. Example: two rows share key K and
     * type T, one is deleted, and the remaining one loses its default mark.
     */
    void updateDefaultValues(String appKey,String appType){
        if(appKey==null||appType==null){
            return;
        }else {
            Cursor cursor=mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type=? and app_appkey=?", new String[]{appType,appKey});
            if(cursor!=null){
                if(cursor.getCount()==1){
                    cursor.moveToFirst();
                    ContentValues cv=new ContentValues();
                    cv.put("app_default","0");
                    // Column 0 of accounts_table is app_row_id, so the update targets the single
                    // row just found.
                    mDatabase.update("accounts_table",cv,"app_row_id=\"" +
                            cursor.getInt(0) + "\"", null);
                }
                cursor.close();
            }

        }
    }

    /**
     * Deletes every row matching the app key and account id. The match list is built before any
     * delete, so removing rows does not disturb the loop; after each delete updateDefaultValues
     * looks at what is left for that key and type.
     */
    public void deleteApplications(Context ctx, Long id, String appKey){
        List<Account> applicationsByAppKeyAndAccID = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccID) {
            mDatabase.delete("accounts_table", "app_row_id=?", new String[]{account.getROW_ID().toString()});
            updateDefaultValues(account.getAppKey(),account.getAppType());
        }
    }

    /**
     * When no row matches appKey and id the loop body never runs and nothing is deleted.
     */
    public void deleteApplicationSortId(Context ctx, Long id, String appKey, int sortId){
        List<Account> applicationsByAppKeyAndAccountId = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccountId) {
            mDatabase.delete("accounts_table", "application_sort_id=?", new String[]{"" + sortId});
        }
    }

    public void deleteDomainSortId(Context ctx, Long id, String appKey, int sortId){
        List<Account> applicationsByAppKeyAndAccountId = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccountId) {
            mDatabase.delete("accounts_table", "domain_comp_login_sort_id=?", new String[]{"" + sortId});
        }
    }

    /**
     * Upsert like createApplications for saving a password: app_password is written on both
     * branches, so a null appPassword clears it, and computerName is written as given on update
     * with no preference fallback. loginRequiresPassword and storePasswordOnServer are unboxed
     * without null defaults and must be non-null. The update matches the first row found by a
     * bound row-id parameter.
     */
    public void savePassword(Context ctx, Long id, String ldapUser, String ldapStatus,
                             String appName, String computerName, String company, String appKey,
                             String type, String domain, String info, String directoryDomain,
                             String biosName, String appPassword, boolean appIL, boolean appSSO,
                             Long appId, Boolean appIsSAML, Boolean app2app,
                             Boolean loginRequiresPassword, String computerLoginKey, Boolean connectorAutoLogin,
                             Boolean storePasswordOnServer,
                             Boolean appRequiresFP, String customIconUrl, boolean isShowNote, String appNote,
                             int sortId, boolean ordered) {

        if (appIsSAML == null) {
            appIsSAML = false;
        }
        if (app2app == null) {
            app2app = false;
        }
        if (appRequiresFP == null) {
            appRequiresFP = false;
        }
        if (connectorAutoLogin == null) {
            connectorAutoLogin = false;
        }

        List<Account> applicationsByAppKeyAndAccID = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_appname=?", new String[]{appName});
        cursor.getCount();
        if (applicationsByAppKeyAndAccID.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("acc_id", id);
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            cv.put("computerName", computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_status", ldapStatus);
            cv.put("app_password", appPassword);
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);

            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            if(AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", ordered);
                cv.put("domain_comp_login_sort_id", sortId);
            } else {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            mDatabase.insert("accounts_table", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            cv.put("computerName",computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_password", appPassword);
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);

            if (ldapStatus != null) {
                cv.put("app_status", ldapStatus);
            }
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);
            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            // All other apps/types except Computer Login
            if (ordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            // A.K.A. is Computer Login
            if (ordered && AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", ordered);
                cv.put("domain_comp_login_sort_id", sortId);
            }

            mDatabase.update("accounts_table", cv,
                    "app_row_id=? ", new String[]{"" + applicationsByAppKeyAndAccID.get(0).getROW_ID()});
        }
        cursor.close();
    }

    /**
     * The savePassword upsert extended with the password-service id, name and url and the can-set
     * and can-view flags, which must be non-null. There is no type-based password rule here
     * because the password is written on both branches, null included.
     */
    public void savePasswordEPM(Context ctx, Long id, String ldapUser, String ldapStatus,
                                String appName, String computerName, String company, String appKey,
                                String type, String domain, String info, String directoryDomain,
                                String biosName, String appPassword, boolean appIL, boolean appSSO,
                                Long appId, Boolean appIsSAML, Boolean app2app,
                                Boolean loginRequiresPassword, String computerLoginKey,
                                Boolean connectorAutoLogin, Boolean storePasswordOnServer,
                                int sortId, boolean ordered, Long appServiceId,
                                String appServiceName, String appServiceUrl, Boolean appCanSetPass,
                                Boolean appCanViewPass, Boolean appRequiresFP, String customIconUrl,
                                boolean isShowNote, String appNote) {

        if (appIsSAML == null) {
            appIsSAML = false;
        }
        if (app2app == null) {
            app2app = false;
        }
        if (appRequiresFP == null) {
            appRequiresFP = false;
        }
        if (connectorAutoLogin == null) {
            connectorAutoLogin = false;
        }

        List<Account> applicationsByAppKeyAndAccID = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_appname=?", new String[]{appName});
        cursor.getCount();
        if (applicationsByAppKeyAndAccID.size() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("acc_id", id);
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            cv.put("computerName", computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_status", ldapStatus);
            cv.put("app_password", appPassword);
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_ps_id", appServiceId);
            cv.put("application_ps_name", appServiceName);
            cv.put("application_ps_url", appServiceUrl);
            cv.put("application_can_set_pass", appCanSetPass ? 1 : 0);
            cv.put("application_can_view_pass", appCanViewPass ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);
            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            if(AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", ordered);
                cv.put("domain_comp_login_sort_id", sortId);
            } else {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            mDatabase.insert("accounts_table", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("app_username", ldapUser);
            cv.put("app_appname", appName);
            cv.put("computerName",computerName);
            cv.put("app_company", company);
            cv.put("app_appkey", appKey);
            cv.put("app_type", type);
            cv.put("app_domain", domain);
            cv.put("app_password", appPassword);
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);

            if (ldapStatus != null) {
                cv.put("app_status", ldapStatus);
            }
            cv.put("app_id", appId);
            cv.put("app_il", appIL ? 1 : 0);
            cv.put("app_sso", appSSO ? 1 : 0);
            cv.put("app_is_saml", appIsSAML ? 1 : 0);
            cv.put("app2app", app2app ? 1 : 0);
            cv.put("loginRequiresPassword", loginRequiresPassword ? 1 : 0);
            cv.put("computerLoginKey", computerLoginKey);
            cv.put("connectorAutoLogin", connectorAutoLogin ? 1 : 0);
            cv.put("app_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("application_ps_id", appServiceId);
            cv.put("application_ps_name", appServiceName);
            cv.put("application_ps_url", appServiceUrl);
            cv.put("application_can_set_pass", appCanSetPass ? 1 : 0);
            cv.put("application_can_view_pass", appCanViewPass ? 1 : 0);
            cv.put("application_requiresfp", appRequiresFP ? 1 : 0);
            cv.put("application_custom_icon_url", customIconUrl);
            cv.put("application_show_note", isShowNote ? 1 : 0);
            cv.put("application_note", appNote);

            // All other apps/types except Computer Login
            if (ordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            // A.K.A. is Computer Login
            if (ordered && AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", ordered);
                cv.put("domain_comp_login_sort_id", sortId);
            }

            mDatabase.update("accounts_table", cv,
                    "app_row_id=? ", new String[]{"" + applicationsByAppKeyAndAccID.get(0).getROW_ID()});
        }
        cursor.close();
    }

    // Get all apps except Computer login
    public ArrayList<Account> getApplications() {
        // Two passes: rows with application_was_ordered 1 by application_sort_id, then rows with 0
        // by type, app name and username, case-insensitive. Example: same-type rows A (ordered,
        // sort 2), B (ordered, sort 0), C (unordered, 'beta'), D (unordered, 'Alpha') come back as
        // B, A, D, C. The three excluded type names have to be the ones
        // AccountsType.isComputerLogin sends to the domain sort columns, or a row's order would be
        // read from columns its writer did not fill.
        ArrayList<Account> result = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND application_was_ordered=? ORDER BY application_sort_id ASC",
                new String[]{"1"});

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }

        // The flag is compared with a bound "0"; rows written with the Boolean false hold 0, and
        // rows added by the version-12 upgrade get the column default 0, so both land in this
        // pass.
        cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND application_was_ordered=? ORDER BY app_type COLLATE NOCASE, app_appname COLLATE NOCASE, app_username COLLATE NOCASE;",
                new String[]{"0"});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    // Get all apps including Computer login
    public ArrayList<Account> getAllApplications(Context ctx) {
        // Four passes appended in order: computer-login types reordered by
        // domain_comp_login_sort_id, computer-login types not reordered by type, name and
        // username, then the same two passes getApplications runs for every other type.
        ArrayList<Account> result = new ArrayList<>();

        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND domain_comp_login_ordered=? ORDER BY domain_comp_login_sort_id ASC",
                new String[]{"1"});

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }

        cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND domain_comp_login_ordered=? ORDER BY app_type COLLATE NOCASE, app_appname COLLATE NOCASE, app_username COLLATE NOCASE;",
                new String[]{"0"});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }

        cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND application_was_ordered=? ORDER BY application_sort_id ASC",
                new String[]{"1"});

        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }

        cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND application_was_ordered=? ORDER BY app_type COLLATE NOCASE, app_appname COLLATE NOCASE, app_username COLLATE NOCASE;",
                new String[]{"0"});
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                result.add(new Account(cursor));
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }



    /**
     * Exact match on name, type and company with SQLite's default comparison, so case matters;
     * rows come back in storage order.
     */
    public ArrayList<Account> getAllApplicationsByAppName(Context context, String appname, String apptype, String appcompany) {
        ArrayList<Account> listOfAllApplications = new ArrayList<>();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_appname=? AND app_type=? AND app_company=?", new String[]{appname, apptype, appcompany});
        if (cursor != null) {
            cursor.moveToFirst();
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
     * Filters by app_type in SQL and by app key in Java, comparing appKey with Account.getAppKey()
     * for each row, so appKey must be non-null whenever a row of that type exists.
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
     * Upsert by email_id. On insert the sort id is stored whatever wasOrdered is; on update it and
     * the flag change only when wasOrdered is true, and email_id itself is not rewritten. Example:
     * insert with sortId 3 and wasOrdered false, then update with sortId 7 and wasOrdered false:
     * email_sort_id stays 3 and the address stays in the alphabetical pass of getAllEmails.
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
     * The second argument is compared with email_id, not with a profile column; both it and the
     * sort id must match for the row to go.
     */
    public void deleteEmailSortId(int emailSorId, Long profileId) {
        mDatabase.delete("email_table", "email_id=? AND email_sort_id=?", new String[]{profileId.toString(), emailSorId + ""});
    }

    /**
     * Sets is_default to 0 on every profile row; the Boolean false is bound as 0.
     */
    public void disableDefaultProfile() {
        ContentValues conts = new ContentValues();
        conts.put("is_default", false);
        mDatabase.update("new_profile_table", conts, null, null);
    }

    /**
     * Clears the flag on all profiles, then sets this profile_id's to isDefault. With isDefault
     * true only the rows with this profile_id end up default; with false no profile is left
     * default.
     */
    public void updateDefaultProfile(Long id, boolean isDefault) {
        disableDefaultProfile();
        ContentValues conts = new ContentValues();
        conts.put("is_default", isDefault ? 1 : 0);
        mDatabase.update("new_profile_table", conts, "profile_id=" + id, null);
    }

    /**
     * Upsert by profile_id. profile.getType() must be non-null; a null marital status is stored as
     * an empty string; a null PersonalInfo or ExtendedInfo leaves its columns out, NULL on insert
     * and unchanged on update. The sort id follows the same rule as the other upserts: written on
     * insert, replaced on update only when wasOrdered is true.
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
     * Upsert by phone_id with the same sort rule: sort id stored on insert, replaced on update
     * only when wasOrdered. A null confirmationStatus is stored as NULL, and the verification code
     * and status are rewritten on every update.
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
     * The second argument is matched against phone_id together with the sort id; a phone whose
     * sort id is NULL never matches.
     */
    public void deletePhoneSortId(int phoneSortId, Long profileId) {
        mDatabase.delete("phones_table", "phone_id=? AND phone_sort_id=?", new String[]{profileId.toString(), phoneSortId + ""});
    }

    /**
     * education_table is dropped by UpdateDBVersionTo11 and not created by onCreate, so the delete
     * only runs while the table is still present; deleting from a table that does not exist would
     * throw.
     */
    public void deleteEducations(Long profileId) {
        if (mHelper.tableExist(mDatabase, DB_TABLE_EDUCATION)) {
            mDatabase.delete("education_table", "profile_id=?", new String[]{profileId.toString()});
        }
    }

    /**
     * Collects app names from every authenticator row, of any login type, for which Engine finds a
     * public service by that name while DBController.getPublicServiceByTypeName finds none.
     * Duplicates are removed through a HashSet, so the returned order follows the set's iteration
     * rather than table order.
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
     * Returns the highest profile sort id by walking rows sorted ascending and keeping the last
     * value read; -1 when the table is empty. SQLite sorts NULL first in ascending order, so NULL
     * sort ids do not decide the result while any row has a number. Example: sort ids NULL, 0, 3
     * give 3.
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
     * Same ascending walk over phone_sort_id; -1 when there are no phones.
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
     * Same ascending walk over email_sort_id; -1 when there are no emails.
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
     * Same ascending walk over the shared-account sort id; -1 when there are no shared accounts.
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
     * The ORDER BY rides in the where text: query() builds SELECT * FROM table WHERE <text>, and
     * no separate orderBy is passed, so the clause lands at the end of the statement. Only
     * AUTHENTICATOR rows are counted; -1 when there are none.
     */
    public int getLastAuthenticatorSortId() {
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
     * Same approach for LOGIN_ITEM rows over password_manager_sort_id; -1 when there are none.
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
     * Same approach for COMPUTER_LOGIN rows over personal_computer_login_sort_id; -1 when there
     * are none.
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
     * Returns personal_computer_login_sort_id of the last row with this auth_app_id, or 0 when
     * none; the login type is not checked.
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
     * Sort id of the last computer-login-type row with this acc_id and app key; 0 when none match.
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
     * Sort id of the last row of any other type with this acc_id and app key; 0 when none match.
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
     * LOGIN_ITEM rows in two passes: reordered ones by password_manager_sort_id, then the rest by
     * app name and username, case-insensitive.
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

                String computerClientIdString = cursor.getString(cursor.getColumnIndex("computer_client_id"));
                Long computerClientId = null;
                if (computerClientIdString != null && computerClientIdString.length() > 0) {
                    computerClientId = Long.parseLong(computerClientIdString);
                }

                // Positions 1 to 10 follow the onCreate column order: username, app id, app name,
                // key, login type, computer name, com type, service, sso flag, password; column 9
                // is passed before column 8. A column added to authenticator_table has to go after
                // these for the positional reads to stay valid; the later fields are looked up by
                // name.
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


    /**
     * AUTHENTICATOR rows, reordered ones first by authenticator_sort_id, then the rest by app name
     * and username, with the same positional mapping as getAllPasswordManagers.
     */
    public ArrayList<Authenticator> getAllAuthenticators() {

        ArrayList<Authenticator> mAuthList = new ArrayList<Authenticator>();

        Cursor accounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('AUTHENTICATOR') AND "
                + "authenticator_was_ordered=? ORDER BY "
                + "authenticator_sort_id ASC", new String[]{"1"});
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

        Cursor unorderedAccounts = mDatabase.rawQuery("SELECT * FROM authenticator_table"
                + " WHERE auth_lopgin_type IN ('AUTHENTICATOR') AND "
                + "authenticator_was_ordered=? ORDER BY "
                + "auth_appname COLLATE NOCASE, "
                + "auth_username COLLATE NOCASE;", new String[]{"0"});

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

    public ArrayList<ComputerLogin> getLoginServiceAuthenticators(Long computerClientID) {

        ArrayList<ComputerLogin> mAuthList = new ArrayList<ComputerLogin>();

        // COMPUTER_LOGIN rows of one computer client, sorted by computer name then username,
        // ignoring stored sort ids. The id is concatenated into the SQL, so a null becomes
        // 'computer_client_id=null', which matches no row and yields an empty list.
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

    public ArrayList<ComputerLogin> getLoginServiceAuthenticators() {

        ArrayList<ComputerLogin> mAuthList = new ArrayList<ComputerLogin>();

        // All COMPUTER_LOGIN rows: reordered ones by personal_computer_login_sort_id first, then
        // the rest by computer name and username.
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
     * Returns the last row with this auth_app_id as a ComputerLogin, or null when none; the login
     * type is not filtered, so an AUTHENTICATOR or LOGIN_ITEM row with that id comes back too.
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
     * Same lookup as getLoginServiceAuthenticator, typed as Authenticator; the last match wins and
     * null means no row.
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
     * Matches auth_appname exactly and with case; when several rows match, the last one read is
     * returned.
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
     * Returns the last computer-login-type account with this acc_id and app key, or null; rows of
     * other types are excluded by the query.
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
     * authenticator_sort_id of the last row with this auth_app_id; 0 when none.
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
     * password_manager_sort_id of the last row with this auth_app_id; 0 when none.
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
     * Shared-account sort id of the last row with this id; 0 when none.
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
     * Highest domain_comp_login_sort_id among computer-login-type accounts through the ascending
     * walk; -1 when there are none.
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
     * Highest application_sort_id among the other account types through the ascending walk; -1
     * when there are none.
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

    public ArrayList<EmailAddress> getAllEmails() {

        ArrayList<EmailAddress> mEmailsList = new ArrayList<EmailAddress>();

        // Emails in two passes: reordered ones by email_sort_id, then the rest by address,
        // case-insensitive.
        Cursor emails = mDatabase.rawQuery("SELECT * FROM email_table"
                + " WHERE email_was_ordered=? ORDER BY email_sort_id ASC", new String[]{"1"});
        if (emails != null) {
            // looping through all rows and adding to list

            emails.moveToFirst();
            for (int i = 0; i < emails.getCount(); i++) {

                // EmailAddress takes positions 1 to 4: address, email id, and the verified and
                // allow-delete flags, each true only when the column holds 1.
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

    public ArrayList<EmailAddress> getAllVerifiedEmails() {

        ArrayList<EmailAddress> mEmailsList = new ArrayList<EmailAddress>();

        // Verified emails only, in storage order with no sorting.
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

    public EmailAddress getEmailByID(Long id) {
        EmailAddress mEmail = null;
        // Last row with this email id, or null when none; a null id becomes the text "null"
        // through concatenation and matches no row.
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

    public EmailAddress getEmailByAddress(String email_address) {
        EmailAddress mEmail = null;
        // Exact address match with SQLite's default comparison, so case matters; the last matching
        // row wins and null means none.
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



    public ArrayList<Phone> getAllPhones() {
        // Reordered phones by phone_sort_id first, then the rest by number compared as text,
        // case-insensitive.
        String selectQuery = "SELECT * FROM phones_table WHERE phone_was_ordered=? ORDER BY phone_sort_id ASC";

        Cursor c;
        Phone phone = null;
        ArrayList<Phone> phones = new ArrayList<Phone>();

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

        /*Display un-ordered phones sorted by number*/
        selectQuery = "SELECT * FROM phones_table WHERE phone_was_ordered=? ORDER BY phone_number COLLATE NOCASE;";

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
        // Verified phones only, in storage order.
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

    public Phone getRecoveryPhone() {
        // Returns the first row with phone_recovery 1, or null when none; further recovery rows
        // are not looked at.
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


    public ArrayList<Profile> getAllProfiles() {
        // Profiles in two passes, reordered ones by profile_sort_id and then the rest by profile
        // name. PersonalInfo and ExtendedInfo are built for every row from the personal_* columns,
        // even when those hold NULL, so each returned Profile carries both objects.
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
                // dateOfBirth stays null only when getLong throws; otherwise whatever getLong
                // returns for the column is passed on.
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

    public Profile getProfileByID(Long profileID) {
        // Last row with this profile_id, or null when none. Unlike getAllProfiles the birthday is
        // a primitive that stays 0 when getLong throws.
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

    public int getSortIdByProfileId(Long profileId) {
        // profile_sort_id of the last row with this profile_id; 0 when none.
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
        // phone_sort_id of the last row with this phone_id; 0 when none.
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
        // email_sort_id of the last row with this email_id; 0 when none.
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

    public ArrayList<SharedAccounts> getAllSharedAccounts() {
        // Shared accounts in two passes: reordered rows by sort id, then the rest by app name and
        // username. Every field is read by column name, so column order does not matter for this
        // reader.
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

    /**
     * Removes every profile row with this profile_id.
     */
    public void deleteProfile(Long profileId) {
        mDatabase.delete("new_profile_table", "profile_id=?", new String[]{profileId.toString()});
    }

    /**
     * Removes the profile only when both its id and its sort id match; a NULL sort id never
     * matches.
     */
    public void deleteProfileSortId(int sortId, Long profileId) {
        mDatabase.delete("new_profile_table", "profile_id=? AND profile_sort_id=?", new String[]{profileId.toString(), "" + sortId});
    }


    /**
     * Resets app_default to "0" on every row whose app name equals appName and whose app_type
     * equals the second argument.
     */
    public void updateApplication(String appName, String key) {
        ContentValues newValue = new ContentValues();
        newValue.put("app_default", "0");
        mDatabase.update("accounts_table", newValue, "app_appname=? AND app_type=?",
                new String[]{appName, key});
    }

    /**
     * Stores value as app_default on the first row matched by key and fedId; nothing happens when
     * none matches. getAllDefaultApps only selects rows whose value equals 1, so any other value
     * counts as not default there.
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
     * Returns app_default of the first row matched by key and fedId, and "0" when none match. It
     * re-reads that row by row id and keeps the last value the loop sees.
     */
    public String getStatus(Context context, String key, Long fedId) {
        String status = "0";
        List<Account> accounts = getAllApplicationsByAppKeyAndAccID(context, key, fedId);
        if (accounts.size() > 0) {
            Cursor c = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_row_id=?", new String[]{accounts.get(0).getROW_ID().toString()});
            int indexStatus = c.getColumnIndex("app_default");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                status = c.getString(indexStatus);
            c.moveToFirst();
            c.close();
        }
        return status;
    }

    /**
     * Only rows whose app_status equals the ACTIVE enum name, kept when Account.getAppKey() equals
     * appKey.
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
     * Lookup behind the upserts, deletes and default-flag methods: SQL filters acc_id, Java keeps
     * rows whose Account reports the same app key and acc id. Rows come in storage order and the
     * writers act on the first. Example: acc_id 7 with rows keyed K, K, L and appKey K returns
     * two, and createApplications updates only the first.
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
     * Rows with app_default 1 and ACTIVE status, filtered by app key in Java.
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

    /**
     * Looks up computers by the account's own acc id and app key.
     */
    public ArrayList<ActiveDirectoryComputer> getAtiveDirectoryComputers(Context mContext, Account account) {
        return getAtiveDirectoryComputers(mContext, account.getAccId(), account.getAppKey());
    }

    /**
     * acc_id is filtered in SQL and the app key in Java; String.valueOf turns a null fedId into
     * "null", which matches no row.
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





	/**
	 * Upper-cases computerName to match the stored form, so computerName must be non-null; returns
	 * the first matching row or null.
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
			boolean isDefaultBoolean=(cursor.getInt(cursor.getColumnIndex("is_default"))==1)?true:false;
			
			ret= new ActiveDirectoryComputer(rowID, accID, appkey, name, isDefaultBoolean);
		}

		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Saves one computer name for an account. A default computer first clears is_default on all of
	 * that account's computers for the key. Without a row id the name decides: a new name is
	 * inserted, an existing one is rewritten. With a row id that row gets the name and is_default
	 * from the object. Example: A is default and B is not; saving new C as default clears A, then
	 * inserts C with 1.
	 */
	public void createActiveDirectoryAccount(Context ctx, ActiveDirectoryComputer activeDirectoryComputer) {
		if(activeDirectoryComputer.isDefault()){
			updateAllDefaultValuesActiveDirectoryForAccount(ctx, activeDirectoryComputer.getAccId(), activeDirectoryComputer.getAppKey(),false);

		}
		if(activeDirectoryComputer.getRowID()==null){


			ActiveDirectoryComputer activeDirectoryComputerderDb=this.getAtiveDirectoryComputersByComputeraName(ctx, activeDirectoryComputer.getAccId(), activeDirectoryComputer.getAppKey(),activeDirectoryComputer.getComputerName());
			if(activeDirectoryComputerderDb==null){


				ContentValues cv = new ContentValues();
				cv.put("acc_id", activeDirectoryComputer.getAccId());
				// The insert takes the key from getAppKey(ctx) while the lookups use getAppKey();
				// both have to give the same value for a later save of the same name to find this
				// row.
				cv.put("app_appkey", activeDirectoryComputer.getAppKey(ctx));
				cv.put("computer_name", activeDirectoryComputer.getComputerName().toUpperCase());
				cv.put("is_default", (activeDirectoryComputer.isDefault())?1:0);


				mDatabase.insert("table_account_has_computer_names", null, cv);
			}else{
				// A row with this name already exists. computer_name is rewritten, and is_default
				// only for a default save, so a non-default save keeps an existing default.
				ContentValues cv = new ContentValues();

				cv.put("computer_name", activeDirectoryComputer.getComputerName().toUpperCase());
				if (activeDirectoryComputer.isDefault()) {
					cv.put("is_default", 1);
				}

				 
				String where = "account_has_computer_rowid"
						+ "=?";

				mDatabase.update("table_account_has_computer_names", cv, where,
						new String[] {activeDirectoryComputerderDb.getRowID().toString() });
			}
			
		}else{
			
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
	 * Writes is_default from b to each computer row of this account and key, one update per row
	 * id.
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
	 * Deletes by row id, so the object must carry a non-null row id.
	 */
	public void deleteActiveDirectoryAccount(ActiveDirectoryComputer activeDirectoryComputer) {

	
		mDatabase.delete("table_account_has_computer_names", "account_has_computer_rowid"+ "=?", new String[] {activeDirectoryComputer.getRowID().toString()});
		
	}
	
	/**
	 * For each old-format account, decrypts its stored password and app key with
	 * Engine.DecryptOldCoreString and writes the password and default flag onto rows matching the
	 * decrypted key and acc_id. A MigAccount with no matching row changes nothing; no rows are
	 * inserted.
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

	/**
	 * Writes the decrypted old password onto authenticator rows with this auth id; an id with no
	 * row changes nothing.
	 */
	public void migrateComputerLogins(Context ctx,
			ArrayList<MigComputerLogin> migComputerLogins) {
		for (MigComputerLogin cl : migComputerLogins) {
			ContentValues cv = new ContentValues();
			String password = Engine.getInstance().DecryptOldCoreString(ctx, cl.getPassword());
			cv.put("auth_password", password);
			String where = "auth_app_id" + "=" + cl.getAuthId();
			mDatabase.update("authenticator_table", cv,
					where, null);
		}
	}

	/**
	 * Writes each profile id to the same shared-preferences key in list order; no table is
	 * touched.
	 */
	public void migrateProfiles(Context ctx, ArrayList<MigProfile> migProfiles) {
		for (MigProfile profile : migProfiles) {
			
			SPController spController = new SPController(ctx, "myCustomSharedPrefs");
			spController.save("KEY_VALUE_KEEP_DEFAULT_PROFILE", profile.getProfileId().longValue());		
		}
	}

    /**
     * Upsert by subscription_id, which must be non-null; every field is rewritten on update,
     * including the id it matched on. The renewal-cancelled flag is stored as 1 or 0, and the two
     * dates are stored as given, NULL allowed.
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
        
        cursor.close();
    }

	/**
	 * Removes every row with this subscription id.
	 */
	public void deleteSubscription(Long subscriptionId) {
		mDatabase.delete("subscription_table", "subscription_id"+"=?", new String[]{subscriptionId.toString()});
	}


	/**
	 * No where clause, so every subscription row is removed.
	 */
	public void clearSubscription() {
		mDatabase.delete("subscription_table", null, null);
	}


	/**
	 * SQLCipher open helper for the single data file; opening it with a key runs onCreate for a
	 * new file or onUpgrade when the stored version is below 21.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		/**
		 * Kept for migrateSqlCipher, which needs it to resolve the database path and to fetch the
		 * key from Engine.
		 */
		Context context;

		public DbHelper(Context context) {
			super(context, "data_details_v2", null, 21);
			this.context = context;
		}

		private SQLiteDatabase migrateSqlCipher() throws SQLException {
			File oldDbFile = context.getDatabasePath("data_details_v2");
			SQLiteDatabase db = null;

			if (oldDbFile.exists())
			{
				// get instance and open database.
				SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
					// Nothing has to happen before the key is applied.
					public void preKey(SQLiteDatabase database) {
					}

					public void postKey(SQLiteDatabase database) {

						// this query checks if migration has run, output will indicate success
						Cursor cursor = database.rawQuery("PRAGMA cipher_migrate", null);
						// One result row is expected; with any other count nothing is logged and
						// the cursor is just closed.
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
	     * Rewrites the named database file as an encrypted copy under password and puts it back
	     * under the original name; does nothing when the file is absent.
	     */
	    public static void encrypt(Context ctx, String originalDatabase, String password) throws IOException {

	        File originalFile = ctx.getDatabasePath(originalDatabase);

	        if (originalFile.exists()) {
	            // The native libraries have to be loaded before any SQLCipher database is opened.
	            SQLiteDatabase.loadLibs(ctx);

	            // create tempfile for ecrypting
	            File sqlFile = File.createTempFile("sqlcipherutils","tmp", ctx.getCacheDir());

	            SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

	            // The temp file is attached with the key, filled by sqlcipher_export from the open
	            // database, and detached; the original file stays untouched until the copy is
	            // complete.
	            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", sqlFile.getAbsolutePath(), password));
	            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
	            db.rawExecSQL("DETACH DATABASE encrypted;");

	            // The schema version is read before closing and set on the new file, so the helper
	            // finds the same version after the swap instead of treating the file as new.
	            int version = db.getVersion();
	            db.close();

	            db = SQLiteDatabase.openDatabase(sqlFile.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);
	            db.setVersion(version);
	            db.close();
	            // The original is deleted first and the temp file is then renamed into its place.
	            originalFile.delete();

	            // rename encrypted database to original name
	            sqlFile.renameTo(originalFile);
	        }
	    }
		
		/**
		 * Creates every live table with IF NOT EXISTS and then adds later columns, which is why
		 * onUpgrade calls it first. On a new file getVersion() is still 0 here, since the helper
		 * records the version after onCreate, so the version-guarded blocks run; through onUpgrade
		 * it reports the old version. Each ALTER is guarded by columnNameExists, so a file that
		 * already has the column is left alone.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column order matters: the Authenticator readers take positions 1 to 10 of this table
			// by number.
			db.execSQL("CREATE TABLE  IF NOT EXISTS authenticator_table (auth_id INTEGER PRIMARY KEY AUTOINCREMENT, auth_username TEXT, auth_app_id INTEGER, auth_appname TEXT, auth_key TEXT, auth_lopgin_type TEXT, auth_computer_name TEXT, auth_com_type TEXT, auth_service_type TEXT, auth_sso_enabled INTEGER, auth_password TEXT, computer_client_id INTEGER, authConnectorAutoLogin INTEGER DEFAULT 1, auth_store_password_on_server INTEGER DEFAULT 0, isMerged INTEGER DEFAULT 0, authenticator_dispaly_name TEXT, authenticator_sort_id INTEGER, password_manager_sort_id INTEGER, personal_computer_login_sort_id INTEGER, authenticator_was_ordered INTEGER DEFAULT 0, pass_manager_ordered INTEGER DEFAULT 0, personal_comp_login_ordered INTEGER DEFAULT 0, auth_note TEXT, auth_custom_icon TEXT)");
			// The account readers and updateDefaultValues take app_row_id from position 0 of this
			// table.
			db.execSQL("CREATE TABLE  IF NOT EXISTS accounts_table (app_row_id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id INTEGER, app_email_id INTEGER, app_username TEXT NOT NULL, app_appname TEXT NOT NULL, app_company TEXT NOT NULL, computerNameTEXT,app_appkey TEXT NOT NULL, app_type TEXT, app_domain TEXT, app_status TEXT, app_default INTEGER DEFAULT 0, app_password TEXT, app_directory_domain TEXT, app_bios_name TEXT, app_il INTEGER DEFAULT 0, app_sso INTEGER DEFAULT 0, app_id INTEGER, app_is_saml INTEGER DEFAULT 0, app2app INTEGER DEFAULT 0, loginRequiresPassword INTEGER DEFAULT 0, computerLoginKey TEXT, connectorAutoLogin INTEGER DEFAULT 1, app_store_password_on_server INTEGER DEFAULT 0, application_sort_id INTEGER, domain_comp_login_sort_id INTEGER, domain_comp_login_ordered INTEGER DEFAULT 0, application_ps_id INTEGER, application_ps_name TEXT, application_ps_url TEXT, application_can_set_pass INTEGER DEFAULT 0, application_can_view_pass INTEGER DEFAULT 0, application_requiresfp INTEGER DEFAULT 0, application_was_ordered INTEGER DEFAULT 0, application_custom_icon_url TEXT, application_show_note INTEGER DEFAULT 0, application_note TEXT )");
			// The email readers take positions 1 to 4 of this table by number.
			db.execSQL("CREATE TABLE IF NOT EXISTS email_table (email_rowid INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT NOT NULL, email_id INTEGER, email_verified INTEGER DEFAULT 0, email_allow_delete INTEGER DEFAULT 0, email_sort_id INTEGER, email_was_ordered INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS new_profile_table (profile_rowid INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER NOT NULL, email_id INTEGER, profile_email TEXT, profile_name TEXT, profile_type TEXT, is_default INTEGER DEFAULT 0, personal_date_of_birth INTEGER, personal_gender TEXT, personal_marital_status TEXT, personal_profile_name TEXT, personal_surname TEXT, personal_username TEXT, personal_phone_number TEXT, personal_phone_number_id INTEGER, personal_country TEXT, personal_city TEXT, personal_postal_code TEXT, personal_address TEXT, personal_about_me TEXT, profile_sort_id INTEGER, profile_was_ordered INTEGER DEFAULT 0)");

			// The phone readers take positions 1 to 7 of this table by number.
			db.execSQL("CREATE TABLE IF NOT EXISTS phones_table (phone_row_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_id INTEGER NOT NULL, phone_number TEXT, phone_verified INTEGER DEFAULT 0, allowDelete INTEGER DEFAULT 0, phone_verification_code TEXT, phone_recovery INTEGER DEFAULT 0, phone_confirmation_status INTEGER, phone_sort_id INTEGER, phone_was_ordered INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE IF NOT EXISTS country_table (country_row_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_prefix TEXT, country_cities TEXT, country_name TEXT NOT NULL)");
			
			db.execSQL("CREATE TABLE  IF NOT EXISTS table_account_has_computer_names (account_has_computer_rowid INTEGER PRIMARY KEY AUTOINCREMENT, app_appkey TEXT NOT NULL, acc_id INTEGER, computer_name TEXT NOT NULL, is_default INTEGER DEFAULT 0)");	

			
			// getAllDevices takes positions 1 to 4 of this table by number.
			db.execSQL("CREATE TABLE IF NOT EXISTS devices_table (devices_row_id INTEGER PRIMARY KEY AUTOINCREMENT, device_os TEXT, device_id TEXT, device_name TEXT, device_allow_push_notification INTEGER DEFAULT 0)");	

			db.execSQL("CREATE TABLE IF NOT EXISTS shared_accounts (shared_accounts_rowid INTEGER PRIMARY KEY AUTOINCREMENT, shared_accounts_id INTEGER, shared_accounts_username TEXT, shared_accounts_password TEXT, shared_accounts_app_name TEXT, shared_accounts_company_name TEXT, shared_accounts_company_id INTEGER, shared_accounts_key TEXT, shared_accounts_service_url TEXT, shared_accounts_icon_set TEXT, shared_accounts_icon_set_version INTEGER, shared_accounts_is_authenticator INTEGER DEFAULT 0, shared_accaunts_sort_id INTEGER, shared_accaunts_was_reorder INTEGER DEFAULT 0, shared_accounts_show_otp INTEGER DEFAULT 0, shared_accounts_show_password INTEGER DEFAULT 0, shared_accounts_show_note INTEGER DEFAULT 0, shared_accounts_note TEXT, shared_accounts_custom_icon TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS subscription_table (subscription_row_id INTEGER PRIMARY KEY AUTOINCREMENT,subscription_id INTEGER NOT NULL,subscription_feature TEXT,subscription_type TEXT,subscription_platform TEXT,subscription_status TEXT,subscription_product_id TEXT,subscription_transaction_id TEXT,subscription_order_id TEXT,subscription_purchase_token TEXT,subscription_quantity INTEGER,subscription_paid_amount INTEGER,subscription_paid_amount_currency TEXT,subscription_date INTEGER,expiration_date INTEGER,subscription_is_renewal_cancelled INTEGER DEFAULT 0,subscription_subscribed_device TEXT)");


			// computerName is added when it is absent and the file reports a version below 18,
			// which includes a new file.
			if (db.getVersion() < 18) {
				if (!columnNameExists(db, "accounts_table", "computerName")) {
					db.execSQL("ALTER TABLE accounts_table ADD COLUMN computerName TEXT");
				}
			}

			// The two OTP and password visibility flags are added when absent and the file reports
			// a version below 19.
			if (db.getVersion()<19) {
				if (!columnNameExists(db, "shared_accounts","shared_accounts_show_otp")){
					db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_otp INTEGER DEFAULT 0");
				}

				if (!columnNameExists(db, "shared_accounts", "shared_accounts_show_password")){
					db.execSQL("ALTER TABLE shared_accounts ADD COLUMN shared_accounts_show_password INTEGER DEFAULT 0");
				}
			}

			// The columns from here on are added without a version check whenever they are
			// missing; the UpdateDBVersionTo steps repeat many of them and then find them present.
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
		 * Reruns onCreate so every live table exists, then runs the steps in order. Only steps 4
		 * and 5 look at oldVersion; the rest run on each upgrade and rely on columnNameExists to
		 * skip work. onCreate's tail already adds most columns that steps 13 to 21 handle, so on
		 * this path those steps mostly find them present.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
			// Step 2 runs for every old version; its checks turn it into a no-op when the phone
			// columns exist.
			UpdateDBVersionTo2(db);
			UpdateDBVersionTo4(db, oldVersion, newVersion);
			// Limited to files older than version 5; run again it would overwrite app_is_saml on
			// every row from the type list.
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

		private void UpdateDBVersionTo6(SQLiteDatabase db) {
			

			// Adds computer_client_id to authenticator_table when missing; the readers parse it
			// from text and treat NULL as no client.
			if (!columnNameExists(db, "authenticator_table",
					"computer_client_id")){
			
				db.execSQL("ALTER TABLE authenticator_table ADD computer_client_id INTEGER");
		
			}

		}



        private void UpdateDBVersionTo5(SQLiteDatabase db)
        {
            // Adds app_is_saml and then sets it on every account row: 1 when AccountsType.getEnum
            // of the row's type is one of the types listed in the switch, 0 otherwise. All rows
            // are read into a list and the cursor closed before any update runs.
            if(!columnNameExists(db, "accounts_table", "app_is_saml")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD app_is_saml"
                        +" INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }

            ArrayList<Account> table_Accounts = new ArrayList<Account>();

            String Statment = "SELECT * FROM accounts_table";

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
                // The listed cases fall through to one assignment; any type not listed keeps
                // false.
                AccountsType accountsType = AccountsType.getEnum(Row.getAppType());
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

                String where = "app_row_id=\"" + Row.getROW_ID() + "\"";

                db.update("accounts_table", cValues, where, null);
            }

        }


        private void UpdateDBVersionTo7(SQLiteDatabase db)
        {
            // Adds app2app and loginRequiresPassword, both defaulting to 0 for existing rows.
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
            // Adds computerLoginKey as nullable text when missing.
            if(!columnNameExists(db, "accounts_table", "computerLoginKey")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD computerLoginKey"
                        +" TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo10(SQLiteDatabase db)
        {
            // Adds the connector auto-login flags with default 1, so existing rows start enabled,
            // and the store-on-server and merged flags with default 0.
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
            // Drops the legacy profile, professional and education tables; nothing recreates them,
            // and deleteEducations checks for its table before using it.
            String DROP_TBL = "DROP TABLE IF EXISTS profile_table";
            db.execSQL(DROP_TBL);

            String DROP_TBL1 = "DROP TABLE IF EXISTS professional_table";
            db.execSQL(DROP_TBL1);

            String DROP_TBL2 = "DROP TABLE IF EXISTS education_table";
            db.execSQL(DROP_TBL2);
        }


        private void UpdateDBVersionTo12(SQLiteDatabase db)
        {
            // Adds the sort id and ordered flag columns to every reorderable table. Flags default
            // to 0 and sort ids to NULL, so existing rows appear in the alphabetical passes until
            // a reordered save sets them.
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
            // Adds computerName when missing; onCreate's tail performs the same check for files
            // below version 18.
            if (!columnNameExists(db, "accounts_table", "computerName")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN computerName"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo14(SQLiteDatabase db)
        {
            // Adds the OTP and password visibility flags with default 0 when missing.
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
            // Adds the password-service id, name and url and the can-set and can-view flags to
            // accounts_table when missing.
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
            // Adds the fingerprint flag with default 0 when missing.
            if (!columnNameExists(db, "accounts_table", "application_requiresfp")) {
                String ALTER_TBL = "ALTER TABLE accounts_table ADD COLUMN application_requiresfp"
                        + " INTEGER DEFAULT 0";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo18(SQLiteDatabase db)
        {
            // Adds the note visibility flag and the note text to shared_accounts when missing.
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
            // Adds the note text to authenticator_table when missing.
            if (!columnNameExists(db, "authenticator_table", "auth_note")) {
                String ALTER_TBL = "ALTER TABLE authenticator_table ADD COLUMN auth_note"
                        + " TEXT";
                db.execSQL(ALTER_TBL);
            }
        }

        private void UpdateDBVersionTo20(SQLiteDatabase db)
        {
            // Adds the custom icon column to accounts_table, shared_accounts and
            // authenticator_table where each is missing.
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
            // Adds the note visibility flag and note text to accounts_table when missing.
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

        private void UpdateDBVersionTo4(SQLiteDatabase db, int oldVersion, int newVersion) {



            //*** Update Database Version 4********

            if(oldVersion < 4)
            {
                // For files older than version 4, reads every account and writes back into
                // app_appkey whatever Account.getAppKey() returns for that row, matching by row
                // id; the cursor is closed before the updates.
                ArrayList<Account> table_Accounts = new ArrayList<Account>();

                String Statment = "SELECT * FROM accounts_table";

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

                    String where = "app_row_id=\"" + Row.getROW_ID() + "\"";

                    db.update("accounts_table",cValues,where,null);
                }
            }

        }


        //******Update DB to Version 2*****
        private  void UpdateDBVersionTo2(SQLiteDatabase db)
        {
            // Adds the phone recovery flag with default 0 and the confirmation status, which the
            // phone readers take from positions 6 and 7.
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

                for (int i = 0; i < mCursor.getCount(); i++) {
                    String CurrentColumnNameStatic = mCursor.getString(mCursor.getColumnIndex("name"));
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
            // DISTINCT because indexes and triggers on a table also carry its tbl_name in
            // sqlite_master; any row at all means the table exists.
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
         * Only delegates to the superclass, which closes the database the helper opened.
         */
        @Override
        public synchronized void close () {

            super.close();

        }
	}

}
