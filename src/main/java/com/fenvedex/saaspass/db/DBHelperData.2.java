package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.fenvedex.saaspass.db.preferences.TemporaryComputerNamePref;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.UserDevice;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Upsert and delete helpers over the SQLCipher database. Each create or save method looks for an
 * existing row by its id and either inserts all columns or updates the columns given.
 */
public class DBHelperData {

    private SQLiteDatabase mDatabase;

    /**
     * appId and loginType must be non-null: appId is turned into the query argument and loginType
     * is compared with equals. A null ssoEnabled is stored as 0.
     */
    public void createAuthenticator(String username, Long appId, String appName, String key, String loginType, String computerName, String comType, String serviceType, Boolean ssoEnabled, String password, Long computerClientId, boolean autoLogin,
                                    boolean storePasswordOnServer, boolean isMerged, String displayName, String note, String customIcon, int sortId, boolean ordered) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM authenticator_table WHERE auth_app_id=?", new String[]{appId.toString()});
        ArrayList<Account> accounts = new ArrayList<>();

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
            // password must be non-null. An empty password is not written, so an insert leaves the
            // column at its default and an update keeps the stored password.
            if (password.length() > 0) {
                cv.put("auth_password", password);
            }
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayName);

            if (loginType.equals(LoginType.AUTHENTICATOR.name())) {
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

    public void deleteAuthenticator(Long appId) {
        mDatabase.delete("authenticator_table", "auth_app_id=?", new String[]{appId.toString()});
    }

    public void deleteAuthenticatorSortId(int sortId, Long accID) {
        // Deletes a row only when both the app id and the sort id match; the sort id is passed as
        // its decimal string.
        mDatabase.delete("authenticator_table", "auth_app_id=? AND authenticator_sort_id=?", new String[]{accID.toString(), "" + sortId});
    }
    public void deletePassManagerSortId(int sortId, Long accID){
        mDatabase.delete("authenticator_table", "auth_app_id=? AND password_manager_sort_id=?",
                new String[]{accID.toString(), "" + sortId});
    }
    public void deletePersonalCompSortId(int sortId, Long accID){
        mDatabase.delete("authenticator_table",
                "auth_app_id=? AND personal_computer_login_sort_id=?", new String[]{accID.toString(), "" + sortId});
    }


    /**
     * Same upsert keyed by auth_app_id as createAuthenticator, but without note or custom icon,
     * and with the password always written.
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

            // On insert only COMPUTER_LOGIN rows get a sort id; other types keep the column
            // default, though their ordered flag is still set above.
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
            // Here the password is written even when empty, so an empty string replaces a stored
            // password.
            cv.put("auth_password", password);
            cv.put("computer_client_id", computerClientId);
            cv.put("authConnectorAutoLogin", autoLogin ? 1 : 0);
            cv.put("auth_store_password_on_server", storePasswordOnServer ? 1 : 0);
            cv.put("isMerged", isMerged ? 1 : 0);
            cv.put("authenticator_dispaly_name", displayDomainName);
            // This flag is written on every update whatever the login type, so ordered false
            // clears it even when the sort columns below are left unchanged.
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

    public void createSharedAccounts (Long sharedAccountsId, String sharedAccountsUsername, String sharedAccountsPassword, String sharedAccountsAppName, String sharedAccountsCompanyName, Long sharedAccountsCompanyId,
                                      String sharedAccountsKey, String sharedAccountsServiceUrl, String sharedAccountsIconSet, Integer sharedAccountsIconSetVersion, Boolean sharedAccountsIsAuthenticator, int sharedAccountsSortId,
                                      boolean wasReorder, Boolean showOtp, Boolean showPassword, Boolean showNote, String note, String customIcon)
    {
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
            // sharedAccountsIsAuthenticator is unboxed, so a null value throws; the show flags
            // below may be null.
            cv.put("shared_accounts_is_authenticator", sharedAccountsIsAuthenticator?1:0);
            cv.put("shared_accaunts_sort_id", sharedAccountsSortId);
            cv.put("shared_accaunts_was_reorder", wasReorder);
            // A null show flag leaves the column out, so an insert uses the column default and an
            // update keeps the stored value.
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
            // The stored sort position is kept unless the item was reordered.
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

    public void createDevice(String id, String name, String os, Boolean pushEnabled) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM devices_table WHERE device_id=?", new String[]{id});

        if (cursor.getCount() <= 0) {
            ContentValues cv = new ContentValues();
            cv.put("device_id", id);
            cv.put("device_name", name);
            cv.put("device_os", os);
            // The Boolean goes straight into ContentValues; a null value stores a null column.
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

    public void deleteDevice(String id) {
        mDatabase.delete("devices_table", "device_id=?", new String[]{id});
    }

    public ArrayList<UserDevice> getAllDevices() {
        ArrayList<UserDevice> allDevices = new ArrayList<>();
        Cursor cursor = mDatabase.query("devices_table", null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty table gives a count of 0, so the loop is skipped and an empty list is
            // returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                // Columns are read by position from a select of every column, so these indexes
                // follow the table's column order. Only an integer 1 counts as push enabled; a
                // null column reads as 0 and gives false.
                UserDevice device = new UserDevice(cursor.getString(2), cursor.getString(3), cursor.getString(1), cursor.getInt(4) == 1);
                allDevices.add(device);
                cursor.moveToNext();
            }
            cursor.moveToFirst();
            cursor.close();
        }
        return allDevices;
    }

    public void createApplications(Context context, Long accid, String username, String status, String appname, String computerName, String company, String appkey, String type, String domain, String spare, String directoryDomain, String biosName, String password, boolean il,
                                   boolean sso, Long appId, Boolean isSaml, Boolean app2app, boolean includePassword, boolean loginRequiresPassword, String computerLoginKey, Boolean authConnectorAutoLogin, Boolean storePasswordOnServer, Boolean requiresFingerPrint, String applicationCustomIconUrl, boolean applicationShowNote, String applicationNote, int sortId, boolean wasReordered) {

        // Missing flags are treated as false so that each one can be stored as 0 or 1.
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

        // The lookup takes the app key and account id; an empty result means a new row is
        // inserted.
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
            // storePasswordOnServer is unboxed here or at the flag below, so it must be non-null
            // even though the other Boolean flags get a false default above.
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

            if (AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_ordered", wasReordered);
                cv.put("domain_comp_login_sort_id", sortId);
            } else {
                cv.put("application_was_ordered", wasReordered);
                cv.put("application_sort_id", sortId);
            }

            mDatabase.insert("accounts_table", null, cv);
        } else {
            // acc_id is not part of the update, so a matched row keeps its account id.
            ContentValues cv = new ContentValues();
            cv.put("app_username", username);
            cv.put("app_appname", appname);
            // A null computer name on update takes the pending name from TemporaryComputerNamePref
            // and then clears it, so that stored name is applied to one update only.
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
            // When neither includePassword nor storePasswordOnServer is set, the password is not
            // written and an update keeps the stored value.
            if (includePassword || storePasswordOnServer) {
                cv.put("app_password", password);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);
            // A null status on update keeps the stored status, whereas an insert writes it as
            // given.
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

            // Sort position and ordered flag are overwritten only when wasReordered is true;
            // otherwise the stored order is kept. Computer-login types use the domain_comp_login
            // columns and all other types use the application columns.
            if (wasReordered && AccountsType.isComputerLogin(type)) {
                cv.put("domain_comp_login_sort_id", sortId);
                cv.put("domain_comp_login_ordered", wasReordered);
            }
            if (wasReordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", wasReordered);
                cv.put("application_sort_id", sortId);
            }

            try {
                // Only the first matching row is updated, keyed by its row id; any failure is
                // printed and swallowed, so callers cannot tell whether the update happened.
                mDatabase.update("accounts_table", cv, "app_row_id=\"" + accounts.get(0).getROW_ID() + "\"", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
