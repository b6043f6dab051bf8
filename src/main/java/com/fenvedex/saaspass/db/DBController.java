/*
 * Gives the rest of the app one static entry point to its local databases. Each public method
 * builds a new helper for one store, opens it, runs one query or write, closes it and returns the
 * result. The stores are DBHelperData for user data, plus DBCountries, DBGenericAuths,
 * DBGenericApps, DBRestMap, DBNotes, DBProximity and DBMigrationHelperData. Every public method
 * except profileSave is static synchronized, so calls that hold the DBController class lock run
 * one at a time. Writers given an explicit sortId pass true after it, while authAdd, savePassword
 * and savePersonalPassword pass false with a zero or stored sort id. getMenuScreenData reads every
 * user list in one session and reports which lists are empty to the Engine.
 */
package com.fenvedex.saaspass.db;

import android.content.Context;
import android.util.Log;

import com.fenvedex.saaspass.controlers.DataProvider;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.RevisionController;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.BLEComputer;
import com.fenvedex.saaspass.model.BLEComputerLocl;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.UserDevice;
import com.fenvedex.saaspass.model.migration.MigAccount;
import com.fenvedex.saaspass.model.migration.MigComputerLogin;
import com.fenvedex.saaspass.model.migration.MigProfile;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

public class DBController {

    /**
     * Prints a trace at error level under the DB_LOG_ tag, but only when Constant.DEBUG is set.
     * Callers pass a short label as the text, so in release builds this does nothing.
     */
    private static void LogData(String data) {
        if (Constant.DEBUG)
            Log.e("DB_LOG_", data);
    }

    /**
     * Returns the list produced by DBHelperData.getAllVerifiedEmails. The empty list built first
     * is replaced by that result on assignment, so callers never receive it. Threads are kept
     * apart by the static synchronized modifier, which holds the DBController class lock for the
     * whole open, query and close sequence.
     */
    public static synchronized List<EmailAddress> getVerifiedEmails(Context context) {
        LogData("getVerifiedEmails");
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        // The helper must be opened before this query and closed after it. The instance lives only
        // for this one call and is never shared or reused.
        list = mDBHelperData.getAllVerifiedEmails();
        mDBHelperData.close();
        semaphore.release();

        return list;
    }

    /**
     * Looks up one email row by its id in its own short open and close session. Whatever
     * DBHelperData.getEmailByID returns is passed back unchanged.
     */
    public static synchronized EmailAddress getEmailById(Context context, Long emailId) {
        LogData("getEmailById");
        EmailAddress account = null;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        account = mDBHelperData.getEmailByID(emailId);
        mDBHelperData.close();
        semaphore.release();

        return account;
    }

    /**
     * Fetches a single profile by id in a dedicated session. The helper's result is returned as it
     * came, with no checks or copying here.
     */
    public static synchronized Profile getProfileById(Context context, Long profileId) {
        LogData("getProfileById");
        Profile profile = null;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        profile = mDBHelperData.getProfileByID(profileId);
        mDBHelperData.close();
        semaphore.release();

        return profile;
    }

    /**
     * Reads every stored profile through DBHelperData.getAllProfiles. The pre-allocated empty list
     * is discarded when the helper's list is assigned.
     */
    public static synchronized List<Profile> getAllProfiles(Context context) {
        LogData("getAllProfiles");
        List<Profile> list = new ArrayList<Profile>();
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllProfiles();
        mDBHelperData.close();
        semaphore.release();

        return list;
    }

    /**
     * Returns the helper's full email list. getMenuScreenData makes the same helper call when it
     * builds the menu data.
     */
    public static synchronized List<EmailAddress> getAllEmails(Context context) {
        LogData("getAllEmails");
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllEmails();
        mDBHelperData.close();
        semaphore.release();

        return list;
    }

    /**
     * Calls the same helper query as getVerifiedEmails, so the two methods return the same data.
     */
    public static synchronized List<EmailAddress> getAllVerifiedEmails(Context context) {
        LogData("getAllVerifiedEmails");
        List<EmailAddress> list = new ArrayList<EmailAddress>();
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllVerifiedEmails();
        mDBHelperData.close();
        semaphore.release();

        return list;
    }

    /**
     * Finds one email row by its address text and returns the helper's result without change.
     */
    public static synchronized EmailAddress getEmailByAddress(Context context, String emailAddress) {
        LogData("getAllVerifiedEmails");
        EmailAddress retVal = null;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        retVal = mDBHelperData.getEmailByAddress(emailAddress);
        mDBHelperData.close();
        semaphore.release();

        return retVal;
    }

    /**
     * Reads the country table from the DBCountries store and sorts it with a Country instance
     * acting as the Comparator. Callers therefore get whatever order Country's compare method
     * defines. Unlike the DBHelperData methods, this one creates no semaphore.
     */
    public static synchronized List<Country> getAllCountries(Context context) {
        LogData("getAllCountries");
        List<Country> list = new ArrayList<Country>();
        DBCountries mDBCountries = new DBCountries(context);
        mDBCountries.open();
        list = mDBCountries.getAllCountries();
        // The sort runs in place on the list the helper returned, before the store is closed.
        // Collections.sort needs that list to be modifiable.
        Collections.sort(list, new Country());
        mDBCountries.close();
        return list;
    }

    /**
     * Loads the public-service catalogue from the DBGenericAuths store in one open and close
     * session.
     */
    public static synchronized List<NewPublicService> getAllPublicServices(Context context) {
        LogData("getAllPublicServices");
        List<NewPublicService> list = new ArrayList<NewPublicService>();
        DBGenericAuths auth = new DBGenericAuths(context);
        auth.open();
        list = auth.getAllPublicServices();
        auth.close();

        return list;
    }

    /**
     * Reads login items from the same DBGenericAuths store that getAllPublicServices uses, through
     * a different helper query.
     */
    public static synchronized List<NewPublicService> getAllServicesLoginItems(Context context) {
        LogData("getAllPublicServices");
        List<NewPublicService> list = new ArrayList<NewPublicService>();
        DBGenericAuths auth = new DBGenericAuths(context);
        auth.open();
        list = auth.getAllServicesLoginItems();
        auth.close();

        return list;
    }

    /**
     * Returns the row count reported by DBCountries. The starting value of 0 is always overwritten
     * by the helper's count.
     */
    public static synchronized long getCountriesCount(Context context) {
        LogData("getCountriesCount");
        long num = 0;
        DBCountries mDBCountries = new DBCountries(context);
        mDBCountries.open();
        num = mDBCountries.getCountriesCount();
        mDBCountries.close();
        return num;
    }

    /**
     * Clears the country table. countriesSave is the method here that adds rows back, one country
     * per call.
     */
    public static synchronized void deleteAllCountries(Context context) {
        LogData("deleteAllCountries");
        DBCountries mDBCountries = new DBCountries(context);
        mDBCountries.open();
        mDBCountries.deleteAllCountries();
        mDBCountries.close();
    }

    /**
     * Removes every public-service row in the DBGenericAuths store. This method writes no debug
     * trace.
     */
    public static synchronized void deleteAllPublicServices(Context context) {
        DBGenericAuths auth = new DBGenericAuths(context);
        auth.open();
        auth.deleteAllPublicServices();
        auth.close();
    }

    /**
     * Deletes one email row through DBHelperData.deleteEmails, which is the same helper call
     * emailDelete makes.
     */
    public static synchronized void deleteEmailFromDataBase(Context context, Long rowID) {
        LogData("deleteEmailFromDataBase");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteEmails(rowID);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Passes the profile id and the flag straight through. Any effect on other profiles is up to
     * DBHelperData.updateDefaultProfile.
     */
    public static synchronized void setDefaultProfile(Context context, Long rowID, boolean isDefault) {
        LogData("setDefaultProfile");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.updateDefaultProfile(rowID, isDefault);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Filters stored applications by app key, app type and company name in one session. The
     * context is passed on because the helper's query takes it as its first argument.
     */
    public static synchronized List<Account> getAllApplications(Context context, String appKey, String appType, String companyName) {
        LogData("getAllApplications");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Account> list = new ArrayList<Account>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllApplicationsByAppName(context, appKey, appType, companyName);
        mDBHelperData.close();
        semaphore.release();
        return list;

    }

    /**
     * Returns every stored phone read through a single DBHelperData session.
     */
    public static synchronized List<Phone> getAllPhones(Context context) {
        LogData("getAllPhones");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Phone> list = new ArrayList<Phone>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllPhones();
        mDBHelperData.close();
        semaphore.release();
        return list;

    }

    /**
     * Returns only the phones that DBHelperData.getAllVerifiedPhones selects. The empty list built
     * here is replaced by that result.
     */
    public static synchronized List<Phone> getAllVerifiedPhones(Context context) {
        LogData("getAllVerifiedPhones");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Phone> list = new ArrayList<Phone>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllVerifiedPhones();
        mDBHelperData.close();
        semaphore.release();
        return list;

    }

    /**
     * Returns the helper's recovery phone as is, which may be null because p is passed through
     * unchanged. getMenuScreenData fetches it through the same helper call.
     */
    public static synchronized Phone getRecoveryPhone(Context context) {
        LogData("getRecoveryPhone");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        Phone p = null;
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        p = mDBHelperData.getRecoveryPhone();
        mDBHelperData.close();
        semaphore.release();
        return p;

    }

    /**
     * Returns authenticators as Authenticator objects. getMenuScreenData reads this same list and
     * uses it to set the Engine's auth-empty flag.
     */
    public static synchronized List<Authenticator> getAllAuthenticators(Context context) {
        LogData("getAllAuthenticators");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Authenticator> list = new ArrayList<Authenticator>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllAuthenticators();
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Password managers also come back as Authenticator objects. This method differs from
     * getAllAuthenticators only in the helper query it calls.
     */
    public static synchronized List<Authenticator> getAllPasswordManager(Context context) {
        LogData("getAllAuthenticators");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Authenticator> list = new ArrayList<Authenticator>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllPasswordManagers();
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Lists login-service authenticators as ComputerLogin objects. getMenuScreenData appends the
     * same list to its computer-login list.
     */
    public static synchronized List<ComputerLogin> getLoginServiceAuthenticators(Context context) {
        LogData("getLoginServiceAuthenticators");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<ComputerLogin> list = new ArrayList<ComputerLogin>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getLoginServiceAuthenticators();
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * A null authId falls back to the no-argument overload, which lists all login-service
     * authenticators. A non-null id narrows the helper query to that id.
     */
    public static synchronized List<ComputerLogin> getLoginServiceAuthenticators(Context context, Long authId) {
        LogData("getLoginServiceAuthenticators");
        Semaphore semaphore = new Semaphore(1, true);
        if (authId != null) {
            semaphore.acquireUninterruptibly();
            List<ComputerLogin> list = new ArrayList<ComputerLogin>();
            DBHelperData mDBHelperData = new DBHelperData(context);
            mDBHelperData.open();
            list = mDBHelperData.getLoginServiceAuthenticators(authId);
            mDBHelperData.close();
            semaphore.release();
            return list;
        } else {
            // Calling a synchronized method of the same class from here does not deadlock, because
            // Java monitors are reentrant for the thread that already holds the lock.
            return getLoginServiceAuthenticators(context);
        }
    }

    /**
     * Returns every stored application. getMenuScreenData runs the same query and then picks out
     * the entries that report themselves as computer logins.
     */
    public static synchronized List<Account> getAllApplications(Context context) {
        LogData("getAllApplications");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Account> list = new ArrayList<Account>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllApplications(context);
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Returns the status string the helper holds for the application with this app key and account
     * id, unchanged.
     */
    public static synchronized String getApplicationsStatus(Context context, String appKey, Long accId) {
        LogData("getApplicationsStatus");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        String status = null;
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        status = mDBHelperData.getStatus(context, appKey, accId);
        mDBHelperData.close();
        semaphore.release();
        return status;
    }

    /**
     * Returns the first application matching the app key and account id, or null if there is none.
     */
    public static synchronized Account getAllAccountsByAppKeyAndAccID(Context context, String appKey, Long accId) {
        // This method and getAllApplicationsByAppKeyAndAccID use the same helper query. The list
        // is only checked for size, so the helper must return a list rather than null.
        List<Account> acc = null;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        acc = mDBHelperData.getAllApplicationsByAppKeyAndAccID(context, appKey, accId);
        Account account = null;
        // When several rows match, only the first element in the helper's order is kept. An empty
        // list leaves the result null.
        if (acc.size() > 0) {
            account = acc.get(0);
        }
        mDBHelperData.close();
        semaphore.release();
        return account;
    }

    /**
     * Returns the first application matching the app key and account id as a computer login, or null if there is none.
     */
    public static synchronized ComputerLogin getAllApplicationsByAppKeyAndAccID(Context context, String appKey, Long accId) {
        // Account is a ComputerLogin subtype, so the Account rows from the shared helper query can
        // be read through this wildcard list type. As in the method above, only the first match is
        // returned, or null when there is none.
        List<? extends ComputerLogin> acc = null;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        acc = mDBHelperData.getAllApplicationsByAppKeyAndAccID(context, appKey, accId);
        ComputerLogin account = null;
        if (acc.size() > 0) {
            account = acc.get(0);
        }
        mDBHelperData.close();
        semaphore.release();
        return account;
    }

    /**
     * Removes the application row for this app key and account id. The helper takes the account id
     * before the app key, the reverse of this method's parameter order.
     */
    public static synchronized void deleteAccountFromDataBase(Context context, String appKey, Long accId) {
        LogData("deleteAccountFromDataBase");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteApplications(context, accId, appKey);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Returns the applications that the helper matches to one app key.
     */
    public static synchronized List<Account> getAllApplicationsByAppKey(Context context, String appKey) {
        LogData("getAllApplicationsByAppKey");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Account> list = new ArrayList<Account>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllApplicationsByAppKey(context, appKey);
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Returns the default applications that DBHelperData.getAllDefaultApps selects for the app
     * key.
     */
    public static synchronized List<Account> getAllDefaultApps(Context context, String appKey) {
        LogData("getAllDefaultApps");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Account> list = new ArrayList<Account>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllDefaultApps(context, appKey);
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Reads the stored sort position of one authenticator. authAddReorder writes such positions
     * when it stores an authenticator.
     */
    public static synchronized int getSortIdByAuthId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdByAuthId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Reads the stored sort position of one password manager. passManagerAddReorder supplies this
     * value when it saves one.
     */
    public static synchronized int getSortIdByPassManagerId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdByPassManagerId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Reads the stored sort position of one shared account. sharedAccAddReorder stores that
     * position along with the account's other fields.
     */
    public static synchronized int getSortIdBySharedAccId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdBySharedAccId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Reads the stored sort position of one profile. profileSave writes the position it is given.
     */
    public static synchronized int getSortIdByProfileId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdByProfileId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Reads the stored sort position of one phone. phoneAdd writes that value.
     */
    public static synchronized int getSortIdByPhoneId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdByPhoneId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Reads the stored sort position of one email. emailAdd writes that value.
     */
    public static synchronized int getSortIdByEmailId(Context context, Long id) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        int sortId = mDBHelperData.getSortIdByEmailId(id);
        mDBHelperData.close();
        semaphore.release();
        return sortId;
    }

    /**
     * Writes one phone row with the caller's sortId followed by true. The confirmation code is
     * read through getConfirmationStatus, so a phone whose confirmation status is null throws
     * here.
     */
    public static synchronized void phoneAdd(Phone phone, Context context,int sortId) {
        LogData("phoneAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createPhones(phone.getId(), phone.getPhoneNumber(), phone.isVerified(),
                phone.isAllowDelete(), phone.getPhoneVCode(), phone.isUsedForRecovery(), phone.getConfirmationStatus().getConfirmationCode(),sortId,true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Deletes one phone row by its id in a single session.
     */
    public static synchronized void phoneDelete(Long rowID, Context context) {
        LogData("phoneDelete");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deletePhones(rowID);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Writes one email row with the caller's sortId followed by true. The helper takes the address
     * before the email id.
     */
    public static synchronized void emailAdd(EmailAddress email, Context context,int sortId) {
        LogData("emailAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createEmails(email.getEmailAddress(), email.getEmailId(), email.isVerified(),
                email.isAllowDelete(),sortId,true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Makes the same helper call as deleteEmailFromDataBase, with the id and context parameters in
     * the reverse order.
     */
    public static synchronized void emailDelete(Long rowID, Context context) {
        LogData("emailDelete");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteEmails(rowID);
        mDBHelperData.close();
        semaphore.release();
    }

    /**
     * Saves an authenticator with sort id 0 followed by false. authAddReorder writes the same
     * fields but passes the caller's sortId and true.
     */
    public static synchronized void authAdd(Authenticator auth, Context context) {
        LogData("authAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(),
                auth.getKey(), auth.getAccountType(), auth.getComputerName(), auth.getComType(),
                auth.getServiceUrl(), auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
                auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(), auth.getNote(), auth.getCustomIcon(),0,false);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Like authAdd, but stores the given sortId with the true flag.
     */
    public static synchronized void authAddReorder(Authenticator auth, Context context,int sortId) {
        LogData("authAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(),
                auth.getKey(), auth.getAccountType(), auth.getComputerName(), auth.getComType(),
                auth.getServiceUrl(), auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
                auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(), auth.getNote(), auth.getCustomIcon(),sortId,true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Saves a shared account at the caller's sortId. Its key is read using the application context
     * rather than the context passed in. The OTP, password and note display settings follow the
     * sort arguments.
     */
    public static synchronized void sharedAccAddReorder(SharedAccounts sharedAccount, Context context,int sortId) {
        LogData("authAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createSharedAccounts(sharedAccount.getId(),sharedAccount.getUsername(),sharedAccount.getPassword(),sharedAccount.getAppName(),
                sharedAccount.getCompanyName(),sharedAccount.getCompanyId(),sharedAccount.getKey(context.getApplicationContext()),sharedAccount.getServiceUrl(),
                sharedAccount.getIconSet(),sharedAccount.getIconSetVersion(),sharedAccount.getIsAuthenticator(),sortId,true,sharedAccount.isShowOtp(),sharedAccount.isShowPassword(),sharedAccount.getShowNote()
        ,sharedAccount.getNote(),sharedAccount.getCustomIcon());
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Makes the same createAuthenticator call as authAddReorder, so password managers and
     * authenticators share one writer. Only the Authenticator's own data tells them apart.
     */
    public static synchronized void passManagerAddReorder(Authenticator auth, Context context,int sortId) {
        LogData("authAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(),
                auth.getKey(), auth.getAccountType(), auth.getComputerName(), auth.getComType(),
                auth.getServiceUrl(), auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
                auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(), auth.getNote(), auth.getCustomIcon(),sortId,true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Deletes one authenticator row by its id.
     */
    public static synchronized void authDelete(Long rowID, Context context) {
        LogData("authDelete");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteAuthenticator(rowID);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Writes one application row at the caller's sortId. The argument after the domain is always
     * null. keepPasswordOnServer and getLoginRequiresPassword need the context to work out their
     * values.
     */
    public static synchronized void accAdd(Account acc, Context context,int sortId) {
        LogData("accAdd");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createApplications(context, acc.getAccId(), acc.getUsername(),
                acc.getStatus(), acc.getAppName(), acc.getComputerName(),
                acc.getCompanyName(), acc.getAppKey(), acc.getAppType(),
                acc.getDomain(), null, acc.getActiveDirectoryDomain(),
                acc.getNetBiosName(), acc.getPassword(), acc.getIl(),
                acc.getSso(), acc.getAppId(), acc.getIsSaml(),
                acc.getApp2app(), acc.keepPasswordOnServer(context), acc.getLoginRequiresPassword(context),
                acc.getComputerLoginKey(), acc.getAllowAutoLogin(), acc.getStorePasswordOnServer(),
                acc.getRequiresfp(), acc.getCustomIconUrl(), acc.getShowNote(), acc.getNote(), sortId, true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Saves an application again without moving it. Its stored domain sort id is read inside the
     * same open session and passed with false. The PS name picks which helper method is used.
     */
    public static synchronized void savePassword(Account acc, Context context) {
        LogData("savePassword");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        // Accounts with a PS name go to the EPM writer, which also stores the PS id, name and URL
        // and whether the user may set or view the password. All other accounts go to the plain
        // writer.
        if (acc.getPsName() != null) {
            // getDomainSortIdById is evaluated as an argument while the helper is still open,
            // before the write itself runs.
            mDBHelperData.savePasswordEPM(context, acc.getAccId(), acc.getUsername(), acc.getStatus(),
                    acc.getAppName(), acc.getComputerName(), acc.getCompanyName(),
                    acc.getAppKey(), acc.getAppType(), acc.getDomain(), null,
                    acc.getActiveDirectoryDomain(), acc.getNetBiosName(), acc.getPassword(),
                    acc.getIl(), acc.getSso(), acc.getAppId(), acc.getIsSaml(),
                    acc.getApp2app(), acc.getLoginRequiresPassword(context), acc.getComputerLoginKey(),
                    acc.getAllowAutoLogin(), acc.getStorePasswordOnServer(),
                    mDBHelperData.getDomainSortIdById(acc.getAccId(), acc.getAppKey()), false,
                    acc.getPsId(), acc.getPsName(), acc.getPsUrl(), acc.getCanUserSetPass(),
                    acc.getCanUserViewPass(),
                    acc.getRequiresfp(), acc.getCustomIconUrl(), acc.getShowNote(), acc.getNote());

        } else {
            mDBHelperData.savePassword(context, acc.getAccId(), acc.getUsername(), acc.getStatus(),
                    acc.getAppName(), acc.getComputerName(), acc.getCompanyName(),
                    acc.getAppKey(), acc.getAppType(), acc.getDomain(), null,
                    acc.getActiveDirectoryDomain(), acc.getNetBiosName(), acc.getPassword(),
                    acc.getIl(), acc.getSso(), acc.getAppId(), acc.getIsSaml(),
                    acc.getApp2app(), acc.getLoginRequiresPassword(context), acc.getComputerLoginKey(),
                    acc.getAllowAutoLogin(), acc.getStorePasswordOnServer(),
                    acc.getRequiresfp(), acc.getCustomIconUrl(), acc.getShowNote(), acc.getNote(), mDBHelperData.getDomainSortIdById(acc.getAccId(), acc.getAppKey()), false);
        }
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Looks up one authenticator by id in its own session. This method writes no debug trace.
     */
    public static synchronized Authenticator getAuth(Context context, Long authId) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        Authenticator auth = null;
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        auth = mDBHelperData.getAuthenticatorById(authId);
        mDBHelperData.close();
        semaphore.release();
        return auth;
    }

    /**
     * Looks up one authenticator by name and returns the helper's result unchanged.
     */
    public static synchronized Authenticator getAuthByName(Context context, String name) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        Authenticator auth = null;
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        auth = mDBHelperData.getAuthenticatorByName(name);
        mDBHelperData.close();
        semaphore.release();
        return auth;
    }

    /**
     * Saves an authenticator again at its current position, read with getPersonalSortIdById in the
     * same session and passed with false. Unlike the createAuthenticator callers, it passes no
     * note or custom icon.
     */
    public static synchronized void savePersonalPassword(Authenticator auth, Context context) {
        LogData("savePersonalPassword");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.savePersonalPassword(auth.getUsername(),
                auth.getAuthId(), auth.getAppName(), auth.getKey(), auth.getAccountType(), auth.getComputerName(),
                auth.getComType(), auth.getServiceUrl(), auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(),
                auth.getAllowAutoLogin(), auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(), mDBHelperData.getPersonalSortIdById(auth.getAuthId()), false);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Creates the profile row at the caller's sortId with true. This method is not declared
     * synchronized, so it runs without taking the DBController class lock that the other public
     * methods hold.
     */
    public static void profileSave(Profile profile, Context context,int sortId) {
        LogData("profileSave");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createProfile(profile,sortId,true);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Deletes one profile row by its id.
     */
    public static synchronized void profileDelete(Long prof_id, Context context) {
        LogData("profileDelete");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteProfile(prof_id);
        mDBHelperData.close();
        semaphore.release();
    }

    /**
     * Inserts one country row per call, from a name, a country code and a dial code.
     */
    public static synchronized void countriesSave(String countryName, String countryCode, String dialCode, Context context) {
        LogData("countriesSave");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBCountries mDBCountries = new DBCountries(context);
        mDBCountries.open();
        mDBCountries.createCountry(countryName, countryCode, dialCode);
        mDBCountries.close();
        semaphore.release();

    }

    /**
     * Updates the stored account name for an app key through DBHelperData.updateApplication. The
     * four-argument overload below uses a different helper method, update, and also passes an
     * account id.
     */
    public static synchronized void updateApplication(Context context, String appKey, String accountName) {
        LogData("updateApplication");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.updateApplication(appKey, accountName);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Narrows the name update to one account id and passes the context to the helper's update
     * method.
     */
    public static synchronized void updateApplication(Context context, String appKey, String accountName, Long accId) {
        LogData("updateApplication");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.update(context, appKey, accountName, accId);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Lists the Active Directory computers that the helper links to the given account.
     */
    public static synchronized ArrayList<ActiveDirectoryComputer> getActiveDirectoryComputers(Context context, Account account) {
        LogData("getActiveDirectoryComputers");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        ArrayList<ActiveDirectoryComputer> list = new ArrayList<ActiveDirectoryComputer>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAtiveDirectoryComputers(context, account);
        mDBHelperData.close();
        semaphore.release();
        return list;
    }

    /**
     * Stores one Active Directory computer. migrateData makes the same helper call for each
     * computer it copies over.
     */
    public static synchronized void addActiveDirectoryComputer(Context context, ActiveDirectoryComputer activeDirectoryComputer) {
        LogData("addActiveDirectoryComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.createActiveDirectoryAccount(context, activeDirectoryComputer);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Removes the given Active Directory computer through the helper, which works from the object
     * itself rather than an id.
     */
    public static synchronized void removeActiveDirectoryComputer(Context context, ActiveDirectoryComputer activeDirectoryComputer) {
        LogData("removeActiveDirectoryComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        mDBHelperData.deleteActiveDirectoryAccount(activeDirectoryComputer);
        mDBHelperData.close();
        semaphore.release();

    }

    /**
     * Returns one login-service authenticator by id. The getLoginServiceAuthenticators overload
     * with an id returns a list instead.
     */
    public static synchronized ComputerLogin getLoginServiceAuthenticator(Context context, Long authId) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        ComputerLogin auth = null;
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        auth = mDBHelperData.getLoginServiceAuthenticator(authId);
        mDBHelperData.close();
        semaphore.release();
        return auth;
    }

    /**
     * Records an outgoing request's URL, body and type in the DBRestMap store. The returned row id
     * is what getRequestTypeFromRequestMap takes later to recover the type.
     */
    public static synchronized long writeRequestToMap(Context context, String requestUrl, String requestBody, RequestType requestType) {
        LogData("writeRequestToMap");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBRestMap mapDB = new DBRestMap(context);
        mapDB.open();
        long id = mapDB.createMapRow(requestUrl, requestBody, requestType);
        mapDB.close();
        semaphore.release();
        return id;
    }

    /**
     * Reads the request type for a row id and then consumes the row. The row is deleted and
     * expired rows are purged before the store closes, so a later lookup with the same id runs
     * after that row is gone.
     */
    public static synchronized RequestType getRequestTypeFromRequestMap(Context context, long mapRowId) {
        LogData("getRequestTypeFromRequestMap");
        Semaphore semaphore = new Semaphore(1, true);

        semaphore.acquireUninterruptibly();
        DBRestMap mapDB = new DBRestMap(context);
        mapDB.open();
        // The type must be read before deleteMapRow, because the delete removes the row it comes
        // from.
        RequestType output = mapDB.getRequestType(mapRowId);
        mapDB.deleteMapRow(mapRowId);
        mapDB.deleteExpired();
        mapDB.close();
        semaphore.release();
        return output;

    }

    /**
     * Returns true when the helper finds a computer with this account id, computer name and
     * domain. The store is closed before the null check, which only looks at the object already
     * returned.
     */
    public static synchronized boolean isActiveDirectoryComputerExists(Context context, Long accId,String computerName,String domain) {
        LogData("isActiveDirectoryComputerExists");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        ActiveDirectoryComputer activeDirectoryComputer = mDBHelperData.getAtiveDirectoryComputersByComputeraName(context, accId, computerName,
                domain);
        mDBHelperData.close();
        semaphore.release();
        if (activeDirectoryComputer != null)
            return true;
        else
            return false;

    }

    /**
     * Reads all notes from the DBNotes store, passing the context on to the helper.
     */
    public static synchronized List<Note> getAllNotes(Context context) {
        LogData("getAllNotes");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<Note> list = new ArrayList<Note>();
        DBNotes noteDb = new DBNotes(context);
        noteDb.open();
        list = noteDb.getAllNotes(context);
        noteDb.close();
        semaphore.release();
        return list;

    }

    /**
     * Returns the Note that DBNotes.createNote yields, not the argument itself.
     */
    public static synchronized Note writeNote(Context context, Note note) {
        LogData("writeNote");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        Note savedNote;
        DBNotes noteDb = new DBNotes(context);
        noteDb.open();
        savedNote = noteDb.createNote(context, note);
        noteDb.close();
        semaphore.release();
        return savedNote;
    }

    /**
     * Deletes one note by its id from the DBNotes store.
     */
    public static synchronized void removeNote(Context context, Long noteId) {
        LogData("removeNote");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBNotes noteDb = new DBNotes(context);
        noteDb.open();
        noteDb.deleteNote(noteId);
        noteDb.close();
        semaphore.release();

    }

    /**
     * Stores a proximity computer under a BLEListType list. The overload below takes the
     * BLEComputerLocl form and calls the same-named helper method.
     */
    public static synchronized void addBLEComputer(Context context, BLEComputer comp, BLEListType type) {
        LogData("addBLEComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBProximity proximityDb = new DBProximity(context);
        proximityDb.open();
        proximityDb.createComputer(comp, type);
        proximityDb.close();
        semaphore.release();

    }

    /**
     * Same as the overload above, for computers already in the BLEComputerLocl form.
     */
    public static synchronized void addBLEComputer(Context context, BLEComputerLocl comp, BLEListType type) {
        LogData("addBLEComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBProximity proximityDb = new DBProximity(context);
        proximityDb.open();
        proximityDb.createComputer(comp, type);
        proximityDb.close();
        semaphore.release();

    }

    /**
     * Deletes the proximity computer stored under this client id.
     */
    public static synchronized void removeBLEComputer(Context context, long clientId) {
        LogData("removeBLEComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBProximity proximityDb = new DBProximity(context);
        proximityDb.open();
        proximityDb.deleteComputer(clientId);
        proximityDb.close();
        semaphore.release();

    }

    /**
     * Lists the stored proximity computers of one list type, in the BLEComputerLocl form.
     */
    public static synchronized List<BLEComputerLocl> getBLEComputers(Context context, BLEListType type) {
        LogData("getBLEComputers");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<BLEComputerLocl> list = new ArrayList<BLEComputerLocl>();
        DBProximity proximityDb = new DBProximity(context);
        proximityDb.open();
        list = proximityDb.getBleComputers(type);
        proximityDb.close();
        semaphore.release();
        return list;

    }

    /**
     * Finds one proximity computer through getCompyterLoclByClientID, passing rawId as the client
     * id.
     */
    public static synchronized BLEComputerLocl getBLEComputer(Context context, Long rawId) {
        LogData("getBLEComputer");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        BLEComputerLocl comp = null;
        DBProximity proximityDb = new DBProximity(context);
        proximityDb.open();
        comp = proximityDb.getCompyterLoclByClientID(rawId);
        proximityDb.close();
        semaphore.release();
        return comp;
    }

    /**
     * Builds all the menu data in one DBHelperData session. Computer logins are gathered from
     * applications and login services and, when the Engine reports they were reordered, rebuilt in
     * sort-id order. After the store closes, one empty-or-not flag per list is set on the Engine
     * and the lists and recovery phone are packed into MenuScreenData.
     */
    public static synchronized MenuScreenData getMenuScreenData(Context context) {
        LogData("getMenuScreenData");
        Semaphore semaphore = new Semaphore(1, true);

        List<EmailAddress> listAddress = new ArrayList<EmailAddress>();
        List<Account> listAccounts = new ArrayList<Account>();
        List<Authenticator> listAuth = new ArrayList<Authenticator>();
        List<Authenticator> listPassManager = new ArrayList<Authenticator>();
        List<SharedAccounts> listSharedAcc = new ArrayList<>();
        List<Phone> listPhones = new ArrayList<>();
        List<Profile> listProfile = new ArrayList<>();
        List<ComputerLogin> listLoginService = new ArrayList<>();
        List<Account> listAppPasswords = new ArrayList<>();
        List<ComputerLogin> listComputerLogin = new ArrayList<>();
        Phone phone = null;
        Map<Integer, ComputerLogin> map;
        List<Integer> numbers;
        // count is the offset added to the highest used sort id when a non-domain computer login
        // collides. It starts at 1 and grows by one with each collision.
        int count = 1;
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        listAddress = mDBHelperData.getAllEmails();
        listAccounts = mDBHelperData.getAllApplications(context);
        listAuth = mDBHelperData.getAllAuthenticators();
        listPassManager = mDBHelperData.getAllPasswordManagers();
        listSharedAcc = mDBHelperData.getAllSharedAccounts();
        listPhones = mDBHelperData.getAllPhones();
        listProfile = mDBHelperData.getAllProfiles();
        listLoginService = mDBHelperData.getLoginServiceAuthenticators();
        // listAppPasswords comes from getApplications, a different helper query from
        // getAllApplications. This list, not listAccounts, decides the accounts-empty flag and
        // fills MenuScreenData.
        listAppPasswords = mDBHelperData.getApplications();
        // Applications that report themselves as computer logins go in first, and every
        // login-service authenticator is appended after them. Without reordering, the list keeps
        // this order.
        for (Account account : listAccounts) {
            if (account.isComputerLogin())
                listComputerLogin.add(account);
        }
        listComputerLogin.addAll(listLoginService);
        phone = mDBHelperData.getRecoveryPhone();
        if (listComputerLogin.size() > 0) {
            // Without the reordered flag the list keeps the insertion order built above. The
            // reordering is also skipped when there are no computer logins at all.
            if(Engine.getInstance().getIsCompLoginItemReordered(context)) {
                // A TreeMap keyed by sort id both orders the items and keeps only the last item
                // put under any one id. numbers records every id taken so far, for the collision
                // check in the second pass.
                map = new TreeMap<>();
                numbers = new ArrayList<>();
                for(int i=0;i<listComputerLogin.size();i++){
                    // Items with an account type are placed by their personal sort id. Items whose
                    // app type is not a non-domain computer login are placed by their domain sort
                    // id.
                    if(listComputerLogin.get(i).getAccountType()!=null) {
                        int sortId=mDBHelperData.getPersonalSortIdById(listComputerLogin.get(i).getId());
                        map.put(sortId,listComputerLogin.get(i));
                        numbers.add(sortId);
                    }
                    if(listComputerLogin.get(i).getAppType()!=null) {
                        if(!AccountsType.isNonDomainComputerLogin(listComputerLogin.get(i).getAppType())) {
                            int sortId = mDBHelperData.getDomainSortIdById(listComputerLogin.get(i).getId(),listComputerLogin.get(i).getApplicationKey());
                            map.put(sortId,listComputerLogin.get(i));
                            numbers.add(sortId);
                        }
                    }
                }
                // Non-domain computer logins whose sort id collides are placed after the highest used id
                for(int i=0;i<listComputerLogin.size();i++){
                    if(listComputerLogin.get(i).getAppType()!=null) {
                        if(AccountsType.isNonDomainComputerLogin(listComputerLogin.get(i).getAppType())) {
                            int sortId = mDBHelperData.getDomainSortIdById(listComputerLogin.get(i).getId(),listComputerLogin.get(i).getApplicationKey());
                            // Example: numbers holds 1, 2 and 5, and two non-domain items both
                            // have sort id 2. The first moves to 5 + 1 = 6 and the second to 6 + 2
                            // = 8. Collections.max runs only when numbers contains the id, so it
                            // never sees an empty list.
                            if(numbers.contains(sortId)) {
                                sortId = Collections.max(numbers) + count;
                                count++;
                            }
                            // An id with no collision is kept as stored, so a non-domain item can
                            // land between items placed in the first pass.
                            map.put(sortId, listComputerLogin.get(i));
                            numbers.add(sortId);
                        }
                    }
                }
                // map.values() iterates in ascending sort-id order, and that order becomes the
                // order of the list passed to MenuScreenData.
                listComputerLogin = new ArrayList<>(map.values());
            }
        }

        // The Engine flags below are set after the store is closed, and they depend only on lists
        // that have already been read.
        mDBHelperData.close();
        semaphore.release();

        // A null or empty list sets the matching Engine flag to true, and at least one item sets
        // it to false. Each block below follows the same rule.
        if (listAppPasswords != null && listAppPasswords.size() > 0) {
            Engine.getInstance().setIsAccountsListEmpty(false);
        } else {
            Engine.getInstance().setIsAccountsListEmpty(true);
        }

        if (listAuth != null && listAuth.size() > 0) {
            Engine.getInstance().setIsAuthListEmpty(false);
        } else {
            Engine.getInstance().setIsAuthListEmpty(true);
        }

        // listComputerLogin is created in this method and never becomes null, so only its size is
        // checked.
        if (listComputerLogin.size() > 0) {
            Engine.getInstance().setIsCompLoginListEmpty(false);
        } else {
            Engine.getInstance().setIsCompLoginListEmpty(true);
        }

        if (listProfile != null && listProfile.size() > 0) {
            Engine.getInstance().setIsProfileListEmpty(false);
        } else {
            Engine.getInstance().setIsProfileListEmpty(true);
        }

        if (listAddress != null && listAddress.size() > 0) {
            Engine.getInstance().setIsEmailListEmpty(false);
        } else {
            Engine.getInstance().setIsEmailListEmpty(true);
        }

        if (listPhones != null && listPhones.size() > 0) {
            Engine.getInstance().setIsPhoneListEmpty(false);
        } else {
            Engine.getInstance().setIsPhoneListEmpty(true);
        }

        if (listPassManager != null && listPassManager.size() > 0) {
            Engine.getInstance().setIsPassManagerListEmpty(false);
        } else {
            Engine.getInstance().setIsPassManagerListEmpty(true);
        }

        if (listSharedAcc != null && listSharedAcc.size() > 0) {
            Engine.getInstance().setIsSharedAccListEmpty(false);
        } else {
            Engine.getInstance().setIsSharedAccListEmpty(true);
        }

        // The MenuScreenData arguments follow a different order from the order the lists were read
        // in, with the recovery phone placed right after the phones.
        MenuScreenData data = new MenuScreenData(listAppPasswords, listAddress, listComputerLogin, listAuth, listProfile, listPhones, phone, listPassManager, listSharedAcc);
        return data;

    }

    /**
     * Applies revision data to the user store through RevisionController.updateRevisions. Any
     * exception from that update is printed and not rethrown, so the helper is still closed and
     * the semaphore released.
     */
    public static synchronized void writeRevisions(Context context, String jdata, RequestType type) {
        LogData("writeRevisions");
        Semaphore semaphore = new Semaphore(1, true);
        // The key check comes before the acquire, so returning early here leaves nothing to
        // release and never opens the store.
        if (Engine.getInstance().getDBKey(context) == null)
            return;
        semaphore.acquireUninterruptibly();
        DBHelperData dbHelper = new DBHelperData(context);
        dbHelper.open();
        try {
            RevisionController.updateRevisions(dbHelper, context, jdata, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper.close();
        semaphore.release();
    }

    /**
     * Reads profiles from the DBMigrationHelperData store, which is one of the sources migrateData
     * copies into the current store.
     */
    public static synchronized ArrayList<MigProfile> getAllMigrationProfiles(Context ctx) {
        LogData("getAllMigrationProfiles");
        ArrayList<MigProfile> result = new ArrayList<MigProfile>();
        Semaphore lock = new Semaphore(1, true);
        lock.acquireUninterruptibly();
        DBMigrationHelperData dbHelper = new DBMigrationHelperData(ctx);
        dbHelper.open();
        result = dbHelper.getAllProfiles();
        dbHelper.close();
        lock.release();
        return result;
    }

    /**
     * Reads applications from the migration store. migrateData passes them to migrateAccounts.
     */
    public static synchronized ArrayList<MigAccount> getAllMigrationAccounts(Context ctx) {
        LogData("getAllMigrationAccounts");
        ArrayList<MigAccount> result = new ArrayList<MigAccount>();
        Semaphore lock = new Semaphore(1, true);
        lock.acquireUninterruptibly();
        DBMigrationHelperData dbHelper = new DBMigrationHelperData(ctx);
        dbHelper.open();
        result = dbHelper.getAllApplications();
        dbHelper.close();
        lock.release();
        return result;
    }

    /**
     * Reads computer logins from the migration store. migrateData passes them to
     * migrateComputerLogins.
     */
    public static synchronized ArrayList<MigComputerLogin> getAllMigrationComputerLogins(Context ctx) {
        LogData("getAllMigrationComputerLogins");
        ArrayList<MigComputerLogin> result = new ArrayList<MigComputerLogin>();
        Semaphore lock = new Semaphore(1, true);
        lock.acquireUninterruptibly();
        DBMigrationHelperData dbHelper = new DBMigrationHelperData(ctx);
        dbHelper.open();
        result = dbHelper.getAllComputerLogins();
        dbHelper.close();
        lock.release();
        return result;
    }

    /**
     * Reads Active Directory computers from the migration store. migrateData inserts each one
     * after converting its app key.
     */
    public static synchronized ArrayList<ActiveDirectoryComputer> getAllMigrationActiveDirectoryComputers(Context ctx) {
        LogData("getAllMigrationActiveDirectoryComputers");
        ArrayList<ActiveDirectoryComputer> result = new ArrayList<ActiveDirectoryComputer>();
        Semaphore lock = new Semaphore(1, true);
        lock.acquireUninterruptibly();
        DBMigrationHelperData dbHelper = new DBMigrationHelperData(ctx);
        dbHelper.open();
        result = dbHelper.getAllActiveDirectoryComputers();
        dbHelper.close();
        lock.release();
        return result;
    }

    /**
     * Copies data into the current DBHelperData store in a fixed order: accounts, then profiles,
     * then Active Directory computers, then computer logins. An exception in the computer-login
     * step is ignored so the store still closes, but exceptions in the earlier steps are not
     * caught.
     */
    public static synchronized void migrateData(Context ctx,
                                                ArrayList<MigProfile> profiles,
                                                ArrayList<MigAccount> accounts,
                                                ArrayList<ActiveDirectoryComputer> additionalComputers,
                                                ArrayList<MigComputerLogin> computerLogins) {
        LogData("migrateData");
        Semaphore lock = new Semaphore(1, true);
        lock.acquireUninterruptibly();
        DBHelperData dbHelper = new DBHelperData(ctx);
        dbHelper.open();
        dbHelper.migrateAccounts(ctx, accounts);
        dbHelper.migrateProfiles(ctx, profiles);
        for (ActiveDirectoryComputer newAdd : additionalComputers) {
            // Each computer's app key is replaced with the result of Engine.DecryptOldCoreString
            // before the row is written, so the new row stores the converted key.
            newAdd.setAppKey(Engine.getInstance().DecryptOldCoreString(ctx, newAdd.getAppKey()));
            // Clearing the row id first means the id from the migration store is not passed to
            // createActiveDirectoryAccount.
            newAdd.setRowID(null);
            dbHelper.createActiveDirectoryAccount(ctx, newAdd);
        }
        try {
            dbHelper.migrateComputerLogins(ctx, computerLogins);
        } catch (Exception e) {
        }
        dbHelper.close();
        lock.release();
    }

    /**
     * Returns the row count of the public-service table in DBGenericAuths.
     */
    public static synchronized long getPublicServiceCount(Context ctx) {
        DBGenericAuths auth = new DBGenericAuths(ctx);
        auth.open();
        long retVal = auth.getPublicServiceCount();
        auth.close();
        return retVal;
    }

    /**
     * A null service returns before the store is opened, and anything else writes one row.
     */
    public static synchronized void newListPublicServicesSave(NewPublicService service, Context ctx) {
        if (service == null) return;
        DBGenericAuths auth = new DBGenericAuths(ctx);
        auth.open();
        auth.createNewPublicService(service);
        auth.close();
    }

    /**
     * Returns the NewPublicService that the helper matches by type name, unchanged.
     */
    public static synchronized NewPublicService getAllNewPublicServicesByTypeName(String itemTypeName, Context ctx) {
        DBGenericAuths auth = new DBGenericAuths(ctx);
        auth.open();
        NewPublicService item = auth.getAllNewPublicServicesByTypeName(itemTypeName);
        auth.close();
        return item;
    }

    /**
     * A null service returns at once. Any exception from opening or writing is printed and not
     * rethrown to the caller.
     */
    public static synchronized void publicServicesSave(PublicServices service, Context ctx) {
        try {
            if (service == null) return;
            DBGenericAuths auth = new DBGenericAuths(ctx);
            auth.open();
            auth.createPublicService(service);
            auth.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the public-service rows stored for one type name. publicServicesSave is the method
     * that writes PublicServices rows.
     */
    public static synchronized void deletePublicServicesBeforeUpdate(String itemTypeName, Context ctx) {
        DBGenericAuths auth = new DBGenericAuths(ctx);
        auth.open();
        auth.deletePublicService(itemTypeName);
        auth.close();
    }

    /**
     * Returns the list of strings produced by DBHelperData.getAllAuthenticatorsByAppName.
     */
    public static synchronized List<String> getAllAuthenticatorsServices(Context context) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        List<String> list = new ArrayList<String>();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        list = mDBHelperData.getAllAuthenticatorsByAppName();
        mDBHelperData.close();
        semaphore.release();
        return list;

    }

    /**
     * Fetches one PublicServices entry by type name from DBGenericAuths. Unlike most of the other
     * DBGenericAuths methods here, it creates a semaphore around the read.
     */
    public static synchronized PublicServices getPublicServiceByTypeName(String itemTypeName, Context ctx) {
        DBGenericAuths auth;
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        auth = new DBGenericAuths(ctx);
        auth.open();
        PublicServices service = auth.getPublicServiceByTypeName(itemTypeName);
        auth.close();
        semaphore.release();
        return service;
    }

    /**
     * Writes one applications-list item to the DBGenericApps store. No null check is made on the
     * item.
     */
    public static synchronized void applicationListItemSave(ApplicationsListItem applicationsListItem, Context ctx) {
        DBGenericApps apps = new DBGenericApps(ctx);
        apps.open();
        apps.createApplicationsListItem(applicationsListItem);
        apps.close();
    }

    public static synchronized ApplicationsListItem getApplicationListItem(String itemName, Context ctx) {
        // Prefer the in-memory map, fall back to the database
        Map<String, ApplicationsListItem> appListItemsMap = DataProvider.getInstance().getApplicationsListItemMap();
        ApplicationsListItem applicationsListItem;
        // The map may be null, and a missing key also falls through to the database lookup below.
        if (appListItemsMap != null) {
            applicationsListItem = appListItemsMap.get(itemName);
            if (applicationsListItem != null) return applicationsListItem;
        }
        // An item read from the database is not put back into the in-memory map, so repeated
        // misses each reopen the store.
        DBGenericApps apps = new DBGenericApps(ctx);
        apps.open();
        applicationsListItem = apps.getApplicationsListItemsByTypeName(itemName);
        apps.close();
        return applicationsListItem;
    }

    /**
     * Returns the number of application-list items stored in DBGenericApps.
     */
    public static synchronized long getApplicationListItemsCount(Context ctx) {
        DBGenericApps apps = new DBGenericApps(ctx);
        apps.open();
        long appCount = apps.getApplicationsListItemsCount();
        apps.close();
        return appCount;
    }

    /**
     * Clears every application-list item from the DBGenericApps store.
     */
    public static synchronized void deleteAllApplicationListItems(Context ctx) {
        DBGenericApps apps = new DBGenericApps(ctx);
        apps.open();
        apps.deleteAllApplicationsListItems();
        apps.close();
    }

    /**
     * Loads every application-list item into a map in one session. The empty HashMap made first is
     * replaced by the helper's map.
     */
    public static synchronized Map<String, ApplicationsListItem> getAllApplicationsListItemMap(Context ctx) {
        DBGenericApps apps;
        Map<String, ApplicationsListItem> applicationsListItemMap = new HashMap<>();
        apps = new DBGenericApps(ctx);
        apps.open();
        applicationsListItemMap = apps.getAllApplicationsListItemsMap();
        apps.close();
        return applicationsListItemMap;
    }

    /**
     * Returns the device list produced by DBHelperData.getAllDevices in one session.
     */
    public static synchronized List<UserDevice> getAllDevices(Context context) {
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData mDBHelperData = new DBHelperData(context);
        mDBHelperData.open();
        List<UserDevice> output = mDBHelperData.getAllDevices();
        mDBHelperData.close();
        semaphore.release();
        return output;

    }

    /**
     * Clears the stored subscription data through the helper's clearSubscription call.
     */
    public static synchronized void deleteSubscriptions(Context context) {
        LogData("deleteAllSubscriptions");
        Semaphore semaphore = new Semaphore(1, true);
        semaphore.acquireUninterruptibly();
        DBHelperData dbHelper = new DBHelperData(context);
        dbHelper.open();
        dbHelper.clearSubscription();
        dbHelper.close();
        semaphore.release();

    }

}
