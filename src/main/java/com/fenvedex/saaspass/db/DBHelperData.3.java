package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.fenvedex.saaspass.db.preferences.TemporaryComputerNamePref;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.model.Account;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data-access helper for accounts_table, reached through mDatabase. Every save keys on the pair
 * (appKey, account id): no match means insert, any match means update of the first matched row.
 */
public class DBHelperData{

private SQLiteDatabase mDatabase;

    /**
     * Upserts an application row. storePasswordOnServer, appCanSetPass and appCanViewPass are
     * unboxed with no null default, so callers must pass non-null values for them. type must be
     * non-null whenever neither password flag is set.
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

        // Nullable flags default to false here so the "? 1 : 0" conversions below store 0 instead
        // of unboxing null.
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

        // This lookup alone decides insert versus update. Rows that share appKey but have another
        // account id are not counted.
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

            // The password is written only when it is stored locally, stored on the server, or the
            // type is EPM. Otherwise an insert leaves the column at its table default.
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

            // Computer Login types keep their order in the domain_comp_login_* pair and all others
            // in the application_* pair. The list queries select on these flags being 1 or 0, so
            // each new row gets a flag in exactly one pair.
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
            // With no computer name given, the temporarily saved one is used and then cleared, so
            // it fills only one update. An insert stores a null name as it is.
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

            // When none of the password conditions hold, the existing stored password is kept,
            // because the column is left out of the update.
            if (storePassword || (storePasswordOnServer)) {
                cv.put("app_password", appPassword);
            } else if (type.equals(AccountsType.EPM.getName())) {
                cv.put("app_password", appPassword);
            }
            cv.put("app_directory_domain", directoryDomain);
            cv.put("app_bios_name", biosName);

            // A null status keeps the stored status instead of blanking it. An insert writes it
            // even when null.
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
                // These columns are written only when ordered is true. Passing ordered false never
                // clears an existing order or sort id.
                cv.put("domain_comp_login_sort_id", sortId);
                cv.put("domain_comp_login_ordered", ordered);
            }

            // All other apps/types except Computer Login
            if (ordered && !AccountsType.isComputerLogin(type)) {
                cv.put("application_was_ordered", ordered);
                cv.put("application_sort_id", sortId);
            }

            // Only the first matched row is updated, and any further matches keep their old
            // values. Exceptions are printed and swallowed, so the caller cannot tell whether the
            // update happened.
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
     * After a delete, if exactly one row is left for this type and key, its app_default is set to
     * "0". With zero rows, or two or more, nothing changes. Null arguments are ignored.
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
                    // Column 0 of "SELECT *" is read as the row id, so this relies on app_row_id
                    // being the first column of accounts_table.
                    mDatabase.update("accounts_table",cv,"app_row_id=\"" +
                            cursor.getInt(0) + "\"", null);
                }
                cursor.close();
            }

        }
    }

    /**
     * Deletes every row matching the appKey and account id by row id. After each delete, the
     * default flag is rechecked for that key and type.
     */
    public void deleteApplications(Context ctx, Long id, String appKey){
        List<Account> applicationsByAppKeyAndAccID = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccID) {
            mDatabase.delete("accounts_table", "app_row_id=?", new String[]{account.getROW_ID().toString()});
            updateDefaultValues(account.getAppKey(),account.getAppType());
        }
    }

    /**
     * The delete filters on application_sort_id alone, so it removes every row holding that sort
     * id. The lookup only decides whether it runs: with no matches it runs zero times, and after
     * the first pass later passes delete nothing.
     */
    public void deleteApplicationSortId(Context ctx, Long id, String appKey, int sortId){
        List<Account> applicationsByAppKeyAndAccountId = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccountId) {
            mDatabase.delete("accounts_table", "application_sort_id=?", new String[]{"" + sortId});
        }
    }

    /**
     * Same pattern as deleteApplicationSortId, applied to the Computer Login sort column.
     */
    public void deleteDomainSortId(Context ctx, Long id, String appKey, int sortId){
        List<Account> applicationsByAppKeyAndAccountId = getAllApplicationsByAppKeyAndAccID(ctx, appKey, id);
        for (Account account : applicationsByAppKeyAndAccountId) {
            mDatabase.delete("accounts_table", "domain_comp_login_sort_id=?", new String[]{"" + sortId});
        }
    }

    /**
     * Same upsert as createApplicationsEPM, except that the password is always written and the
     * service fields are never written. The computer name is stored as given, even when null.
     * loginRequiresPassword and storePasswordOnServer are unboxed without a default, so they must
     * be non-null.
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
            // The password is overwritten unconditionally, including with null.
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

            // Updates only the first row found for this appKey and account id.
            mDatabase.update("accounts_table", cv,
                    "app_row_id=? ", new String[]{"" + applicationsByAppKeyAndAccID.get(0).getROW_ID()});
        }
        cursor.close();
    }

    /**
     * Same as savePassword, but it also writes the service id, name, URL and the set/view-password
     * flags. appCanSetPass and appCanViewPass must therefore be non-null.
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
        // Returns two groups in sequence. First come the ordered rows by ascending sort id, then
        // the unordered rows by type, name and username, all ignoring case. A row whose
        // application_was_ordered is NULL matches neither "=1" nor "=0" and is left out.
        ArrayList<Account> result = new ArrayList<>();
        // The three quoted type names must match the stored app_type strings exactly, or those
        // rows are treated as ordinary applications.
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM accounts_table WHERE app_type NOT IN ('Computer Login', 'Computer Protection without AD', 'Computer Protection with Azure') AND application_was_ordered=? ORDER BY application_sort_id ASC",
                new String[]{"1"});

        if (cursor != null) {
            cursor.moveToFirst();
            // On an empty result getCount() is 0, so the loop never reads from the unpositioned
            // cursor.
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

    // Get all apps including Computer login
    public ArrayList<Account> getAllApplications(Context ctx) {
        // Returns four groups in a fixed sequence: ordered computer-login rows, unordered
        // computer-login rows, ordered other rows, then unordered other rows. Ordered groups sort
        // by their sort id, unordered groups by type, name and username ignoring case.
        ArrayList<Account> result = new ArrayList<>();

        // Computer-login rows are ordered by the domain_comp_login_* pair, not the application_*
        // pair used for other types.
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

}
