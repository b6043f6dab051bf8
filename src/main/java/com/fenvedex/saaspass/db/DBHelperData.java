package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.util.Constant;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wraps the SQLCipher database behind the account, profile, email, phone, country, subscription,
 * device and shared-account tables. Call open() and check isOpened() before any other method, and
 * call close() when done.
 */
public class DBHelperData {
    /**
     * This is true only between a keyed open() and close(). It is package-visible, so code in this
     * package can read it directly as well as through isOpened().
     */
    boolean isOpened = false;
    private Context mContext = null;
    private DbHelper mHelper;
    private SQLiteDatabase mDatabase;

    public static final String DATABASE_NAME = "data_details";
    public static final String DATABASE_NAME_NOT_ENCRYPTET = "data_details_v2";

    private static final String DB_TABLE_EMAILS = "email_table";
    private static final String DB_TABLE_PROFILE = "profile_table";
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
    private static final String DEVICE_OS = "device_os";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_NAME = "device_name";
    private static final String DEVICE_ALLOW_PUSH_NOTIFICATION = "device_allow_push_notification";

    private static final String EMAIL_ROWID = "email_rowid";

    private static final String PHONE_ROWID = "phone_row_id";
    private static final String PHONE_ID = "phone_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String PHONE_ALLOW_DELETE = "allowDelete";
    private static final String PHONE_VERIFIED = "phone_verified";
    private static final String PHONE_VERIFICATION_CODE = "phone_verification_code";
    private static final String PHONE_RECOVERY = "phone_recovery";
    private static final String PHONE_CONFIRMATION_STATUS = "phone_confirmation_status";
    private static final String PHONE_SORT_ID = "phone_sort_id";
    private static final String PHONE_WAS_ORDERED = "phone_was_ordered";

    /**
     * accounts_table
     **/
    public static final String APPLICATION_ROWID = "app_row_id";
    public static final String APPLICATION_ACCID = "acc_id";
    public static final String APPLICATION_EMAIL_ID = "app_email_id";
    public static final String APPLICATION_USERNAME = "app_username";
    public static final String APPLICATION_APPNAME = "app_appname";
    public static final String APPLICATION_COMPANY_NAME = "app_company";
    public static final String APPLICATION_DOMAIN = "app_domain";
    public static final String APPLICATION_APP_KEY = "app_appkey";
    public static final String APPLICATION_TYPE = "app_type";
    public static final String APPLICATION_ACC_STATUS = "app_status";
    public static final String APPLICATION_IS_DEFAULT = "app_default";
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
    public static final String APPLICATION_NON_DOMAIN_COMPUTER_NAME = "computerName";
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
    private static final String ACCOUNT_HAS_COMPUTER_COMPUTER_NAME = "computer_name";
    private static final String ACCOUNT_HAS_COMPUTER_IS_DEFAULT = "is_default";

    /**
     * END
     **/

    /**
     * authenticator_table
     **/
    private static final String AUTHENTICATORS_ROWID = "auth_id";
    private static final String AUTHENTICATORS_USERNAME = "auth_username";
    private static final String AUTHENTICATORS_AUTH_ID = "auth_app_id";
    private static final String AUTHENTICATORS_APPNAME = "auth_appname";
    private static final String AUTHENTICATORS_KEY = "auth_key";
    private static final String AUTHENTICATORS_LOGIN_TYPE = "auth_lopgin_type";
    private static final String AUTHENTICATORS_COMPUTER_NAME = "auth_computer_name";
    private static final String AUTHENTICATORS_COM_TYPE = "auth_com_type";
    private static final String AUTHENTICATORS_SERVICE_URL = "auth_service_type";
    private static final String AUTHENTICATORS_SSO_ENABLED = "auth_sso_enabled";
    private static final String AUTHENTICATORS_PASSWORD = "auth_password";
    private static final String AUTHENTICATORS_COMPUTER_CLIENT_ID = "computer_client_id";
    private static final String AUTHENTICATOR_CONNECTOR_AUTO_LOGIN = "authConnectorAutoLogin";
    private static final String AUTHENTICATOR_STORE_PASSWORD_ON_SERVER = "auth_store_password_on_server";
    private static final String AUTHENTICATOR_IS_MERGED = "isMerged";
    private static final String AUTHENTICATOR_DISPALY_NAME = "authenticator_dispaly_name";
    private static final String AUTHENTICATOR_SORT_ID = "authenticator_sort_id";
    private static final String PASSWORD_MANAGER_SORT_ID = "password_manager_sort_id";
    private static final String PERSONAL_COMPUTER_LOGIN_SORT_ID = "personal_computer_login_sort_id";
    private static final String AUTHENTICATOR_WAS_ORDERED = "authenticator_was_ordered";
    private static final String PASS_MANAGER_WAS_ORDERED = "pass_manager_ordered";
    private static final String PERSONAL_COMP_LOGIN_WAS_ORDERED = "personal_comp_login_ordered";
    /**
     * This column is declared among the authenticator names but is created in the accounts table,
     * next to the accounts table's own ordering flag.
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
    private static final String PROFILE_ID = "profile_id";
    private static final String PROFILE_EMAIL = "profile_email";
    private static final String PROFILE_NAME = "profile_name";
    private static final String PROFILE_TYPE = "profile_type";
    /**
     * The emails table is not the only one with an is_default column: this value is shared with
     * ACCOUNT_HAS_COMPUTER_IS_DEFAULT, and each table has its own column under that name.
     */
    private static final String PROFILE_IS_DEFAULT = "is_default";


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
    private static final String SHARED_ACCOUNTS_SORT_ID = "shared_accaunts_sort_id";
    private static final String SHARED_ACCOUNTS_WAS_REORDERED = "shared_accaunts_was_reorder";
    private static final String SHARED_ACCOUNTS_SHOW_OTP = "shared_accounts_show_otp";
    private static final String SHARED_ACCOUNTS_SHOW_PASSWORD = "shared_accounts_show_password";
    private static final String SHARED_ACCOUNTS_SHOW_NOTE = "shared_accounts_show_note";
    private static final String SHARED_ACCOUNTS_NOTE = "shared_accounts_note";
    private static final String SHARED_ACCOUNTS_CUSTOM_ICON = "shared_accounts_custom_icon";

    private static final int DATABASE_VERSION = 21;
    /**
     * Every CREATE statement uses IF NOT EXISTS, so it has no effect on a table that is already on
     * disk. Editing a column string or adding a column here changes only newly created databases,
     * not existing ones. The column strings are the stored names and must stay as they are to
     * match existing data.
     */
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
    /**
     * The profile table is created under DB_NEW_TABLE_PROFILE, not under DB_TABLE_PROFILE. It
     * shares the EMAIL_ID column name with the emails table.
     */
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


    /**
     * This table uses the same app key and account id column names as the accounts table, so one
     * account can have several computer names. Renaming APPLICATION_APP_KEY or APPLICATION_ACCID
     * renames the column in both tables. The is_default flag starts at 0 for each name.
     */
    private static final String CREATE_TABLE_ACCOUNT_HAS_COMPUTER_NAMES =
            "CREATE TABLE "
                    + " IF NOT EXISTS " + DB_TABLE_ACCOUNT_HAS_COMPUTER_NAMES + " ("
                    + ACCOUNT_HAS_COMPUTER_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    APPLICATION_APP_KEY + " TEXT NOT NULL, " +
                    APPLICATION_ACCID + " INTEGER, " +
                    ACCOUNT_HAS_COMPUTER_COMPUTER_NAME + " TEXT NOT NULL, " +
                    ACCOUNT_HAS_COMPUTER_IS_DEFAULT + " INTEGER DEFAULT 0)";
    /**
     * Authenticators keep three separate orderings, each with its own sort id and was-ordered flag
     * starting at 0. Auto login defaults to 1, while the other flags default to 0.
     */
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

    /**
     * The country name is the only required field. The phone prefix and cities are free text.
     */
    private static final String CREATE_TABLE_COUNTRY =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_COUNTRY + " ("
                    + COUNTRY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COUNTRY_PHONE_PREFIX + " TEXT, "
                    + COUNTRY_CITIES + " TEXT, "
                    + COUNTRY_NAME + " TEXT NOT NULL)";
    /**
     * A phone row needs PHONE_ID. The verified, allow-delete, recovery and was-ordered flags all
     * start at 0 until they are set.
     */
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
    /**
     * The subscription id is required, while every other field is optional. The renewal-cancelled
     * flag starts at 0. Dates and the paid amount are stored as integers.
     */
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
    /**
     * An email row cannot be stored without the address itself. The verification, allow-delete and
     * was-ordered flags start at 0.
     */
    private static final String CREATE_TABLE_EMAILS =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_EMAILS + " ("
                    + EMAIL_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TAG_EMAIL + " TEXT NOT NULL, "
                    + EMAIL_ID + " INTEGER, "
                    + EMAIL_VERIFICATION + " INTEGER DEFAULT 0, "
                    + EMAIL_ALLOW_DELETE + " INTEGER DEFAULT 0, "
                    + EMAIL_SORT_ID + " INTEGER, "
                    + EMAIL_WAS_ORDERED + " INTEGER DEFAULT 0)";
    /**
     * Push notification is off by default for each stored device (the flag starts at 0).
     */
    private static final String CREATE_TABLE_DEVICES =
            "CREATE TABLE IF NOT EXISTS " + DB_TABLE_DEVICES + " ("
                    + DEVICES_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DEVICE_OS + " TEXT, "
                    + DEVICE_ID + " TEXT, "
                    + DEVICE_NAME + " TEXT, "
                    + DEVICE_ALLOW_PUSH_NOTIFICATION + " INTEGER DEFAULT 0)";
    /**
     * This statement creates the shared_accounts table. Its sort id and reorder columns are
     * spelled as written in their constants, and those spellings are the stored column names.
     */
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

    public DBHelperData(Context context) {
        this.mContext = context;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public DBHelperData open() throws SQLException {
        // The open time is logged at error level, but only in debug builds.
        if (Constant.DEBUG) {
            Log.e("DB OPPENING", "" + (System.currentTimeMillis()));
        }
        // The engine singleton receives this helper's context before the database key is requested
        // from it.
        Engine.getInstance().setContext(mContext);
        // Each open() creates a fresh helper and replaces the reference to any earlier one.
        mHelper = new DbHelper(mContext);
        String key = Engine.getInstance().getDBKey(mContext);

        // A missing or empty key leaves the database unopened: isOpened stays false and mDatabase
        // is not set. Callers must check isOpened() before using any data method, or calls such as
        // deleteAllCountries will dereference a null database.
        if (key != null && key.length() > 0) {
            try {
                // The plain keyed open is always tried first. The migration path runs only when
                // that open throws SQLException, and its result becomes the working database.
                mDatabase = mHelper.getWritableDatabase(key);
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("SQLCipher", "Failed to open DB. Trying to migrate SQLCipher to version 4.x.x");
                // The exception is logged and swallowed here, so a caller of open() sees no
                // SQLException from this path. Only a failure inside migrateSqlCipher can surface.
                mDatabase = mHelper.migrateSqlCipher();
            }
            // This is reached after either the direct open or the migration fallback, so isOpened
            // reports that a key was available and an open was attempted with it.
            isOpened = true;
        }
        return this;
    }

    /**
     * open() must have run first, because mHelper is only created there and is null before that.
     * Only the helper from the most recent open() is closed, since each open() builds a new one.
     */
    public void close() {
        mHelper.close();
        // This debug-only timestamp pairs with the one logged in open(), so the time the database
        // stayed open can be read from the log.
        if (Constant.DEBUG) {
            Log.e("DB CLOSED", "" + (System.currentTimeMillis()));
        }
        isOpened = false;
    }

    /**
     * COUNTRY
     **/
    public void deleteAllCountries() {
        // A null where clause deletes every row. Because the row id column is AUTOINCREMENT, ids
        // are not reused after this. If ids 1 to 200 existed, the next insert gets 201, not 1.
        mDatabase.delete(DB_TABLE_COUNTRY, null, null);
    }

    /**
     * Nothing checks for an existing country, so calling this twice with the same name stores two
     * rows. Clear the table with deleteAllCountries before reloading a full list. countryName must
     * be non-null, because the column is declared NOT NULL and a row without it is not stored.
     */
    public void createCountry(String countryName, String phonePrefix, String countryCitise) {

        ContentValues value = new ContentValues();

        value.put(COUNTRY_NAME, countryName);
        value.put(COUNTRY_PHONE_PREFIX, phonePrefix);
        value.put(COUNTRY_CITIES, countryCitise);
        mDatabase.insert(DB_TABLE_COUNTRY, null, value);
    }
}
