/*
 * Exercises DBController's static calls on a real Robolectric SQLite database. setUp prepares the
 * keys and stores an encrypted database password, which DBController needs to open the encrypted
 * store. Each test adds rows, reads them back through the calls the app uses, checks sort ids and
 * deletes. The last test instead writes a version 2 database by hand under
 * DATABASE_NAME_NOT_ENCRYPTET. It then checks that the first DBController call keeps that file's
 * rows, raises its version to 21 and drops profile_table.
 */
package com.fenvedex.saaspass.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The data layer as the app uses it: DBController opens DBHelperData with the database key that
 * Engine decrypts (stored after activation and the PIN, as Connection does), writes, reads back,
 * reorders and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    /**
     * The Robolectric application context that every DBController call in these tests receives.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As the activation answer does: activate, check the PIN for the keys, store a DB password.
        byte[] ckey = Engine.getInstance().initCkey();
        byte[] bkey = Engine.getInstance().initBkey();
        FenveDexService service = FenveDexService.getInstance(context);
        // checkPinOnType on the next line checks the typed PIN 1234, so activation has to store
        // that same PIN first.
        service.onlineactivate(Engine.getRandom(16), Engine.getRandom(16), Engine.getRandom(16), Engine.getRandom(16),
                "1234", "7".getBytes(), "123456789".getBytes(), new byte[]{});
        service.checkPinOnType("1234", ckey, bkey);
        Engine.getInstance().setCkey(ckey);
        Engine.getInstance().setBkey(bkey);
        // The database password is saved encrypted by Engine under this preferences key, where the
        // data layer reads it back and decrypts it.
        new SPController(context, "myCustomSharedPrefs").save("KEY_VALUE_DB_PASSWORD",
                Engine.getInstance().EncryptString(context, "0123456789abcdef"));
    }

    /**
     * Builds an entry whose username and password derive from its id (id 7 gives user7 and pw7),
     * so tests can check values by id; type decides which list the entry appears in, as the
     * LOGIN_ITEM test shows.
     */
    private static Authenticator entry(long id, String appName, String type) {
        return new Authenticator("user" + id, id, appName, "otpauth://totp/x?secret=JBFHX9CSUMMI2IFV", type, null, null,
                false, null, "pw" + id, null, false, false, false, appName, null, null);
    }

    @Test
    public void authenticatorsAreStoredReorderedAndDeleted() {
        DBController.authAdd(entry(1, "Beta", "AUTHENTICATOR"), context);
        DBController.authAdd(entry(2, "Alpha", "AUTHENTICATOR"), context);

        // Alpha, added second, is listed first, so the list is not returned in insertion order.
        List<Authenticator> auths = DBController.getAllAuthenticators(context);
        assertEquals(2, auths.size());
        assertEquals("Alpha", auths.get(0).getAppName());
        // getAuth finds the entry by the id given to the entry, and the password is read back as
        // it was stored.
        assertEquals("pw1", DBController.getAuth(context, 1L).getPassword());

        // Re-adding entry 1 at sort position 0 moves Beta ahead of Alpha.
        DBController.authAddReorder(entry(1, "Beta", "AUTHENTICATOR"), context, 0);
        assertEquals("Beta", DBController.getAllAuthenticators(context).get(0).getAppName());

        // After the delete, getAuth returns null for the missing id and the list shrinks to one.
        DBController.authDelete(1L, context);
        assertNull(DBController.getAuth(context, 1L));
        assertEquals(1, DBController.getAllAuthenticators(context).size());
    }

    @Test
    public void passwordManagerEntryKeepsItsSortId() {
        // A LOGIN_ITEM entry is stored among the password manager items with the sort id given, 3
        // here.
        DBController.passManagerAddReorder(entry(7, "Mail", "LOGIN_ITEM"), context, 3);

        List<Authenticator> items = DBController.getAllPasswordManager(context);
        assertEquals(1, items.size());
        assertEquals("user7", items.get(0).getUsername());
        assertEquals(3, DBController.getSortIdByPassManagerId(context, 7L));
        // A password manager item never shows up among the authenticators.
        assertTrue(DBController.getAllAuthenticators(context).isEmpty());

        // authDelete removes password manager items too, as the empty list below shows.
        DBController.authDelete(7L, context);
        assertTrue(DBController.getAllPasswordManager(context).isEmpty());
    }

    @Test
    public void profileWithEmailAndPhone() {
        // The trailing numbers are sort ids (2 here, 4 for the phone, 5 for the profile), each
        // read back by id below.
        DBController.emailAdd(new EmailAddress("a@example.com", 11L, true, false), context, 2);
        DBController.phoneAdd(new Phone(21L, "+15550100", true, true, null, false, RecoveryConfirmationStatus.NONE), context, 4);
        // The profile refers to email 11 by both its id and its address.
        DBController.profileSave(new Profile(31L, "Home", 11L, "a@example.com", "USER", true, null, null), context, 5);

        Profile profile = DBController.getProfileById(context, 31L);
        assertEquals("Home", profile.getProfileName());
        assertEquals(Long.valueOf(11L), profile.getEmailId());
        assertEquals("a@example.com", DBController.getEmailById(context, 11L).getEmailAddress());
        assertEquals("+15550100", DBController.getAllPhones(context).get(0).getPhoneNumber());
        assertEquals(5, DBController.getSortIdByProfileId(context, 31L));
        assertEquals(2, DBController.getSortIdByEmailId(context, 11L));
        assertEquals(4, DBController.getSortIdByPhoneId(context, 21L));

        DBController.profileDelete(31L, context);
        DBController.emailDelete(11L, context);
        DBController.phoneDelete(21L, context);
        assertNull(DBController.getProfileById(context, 31L));
        assertTrue(DBController.getAllEmails(context).isEmpty());
        assertTrue(DBController.getAllPhones(context).isEmpty());
    }

    @Test
    public void version2DatabaseIsUpgradedOnOpen() {
        // The database file is created by hand, so the helper finds an existing version 2 database
        // and has to upgrade it rather than create a new one.
        File file = context.getDatabasePath(DBHelperData.DATABASE_NAME_NOT_ENCRYPTET);
        // openOrCreateDatabase doesn't create missing parent folders, so the databases folder is
        // made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Old-schema tables with only a few columns each; the upgrade must add what later versions
        // need while keeping these rows.
        old.execSQL("CREATE TABLE authenticator_table (auth_id INTEGER PRIMARY KEY AUTOINCREMENT, auth_username TEXT, auth_app_id INTEGER, auth_appname TEXT, auth_key TEXT, auth_lopgin_type TEXT, auth_computer_name TEXT, auth_com_type TEXT, auth_service_type TEXT, auth_sso_enabled INTEGER, auth_password TEXT)");
        old.execSQL("CREATE TABLE phones_table (phone_row_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_id INTEGER NOT NULL, phone_number TEXT, phone_verified INTEGER DEFAULT 0, allowDelete INTEGER DEFAULT 0, phone_verification_code TEXT)");
        old.execSQL("CREATE TABLE profile_table (profile_rowid INTEGER PRIMARY KEY AUTOINCREMENT, profile_name TEXT)");
        // App id 5 is the id getAuth looks up below, and the password secret must survive the
        // upgrade.
        old.execSQL("INSERT INTO authenticator_table (auth_username, auth_app_id, auth_appname, auth_key, auth_lopgin_type, auth_password) VALUES ('old', 5, 'Legacy', 'k', 'AUTHENTICATOR', 'secret')");
        old.execSQL("INSERT INTO phones_table (phone_id, phone_number, phone_verified) VALUES (9, '+15550199', 1)");
        // Version 2 makes the helper run the upgrade on its next open.
        old.setVersion(2);
        old.close();

        // This first DBController call opens the file and so triggers the upgrade.
        Authenticator auth = DBController.getAuth(context, 5L);
        assertEquals("secret", auth.getPassword());
        assertEquals("Legacy", DBController.getAllAuthenticators(context).get(0).getAppName());
        assertEquals("+15550199", DBController.getAllPhones(context).get(0).getPhoneNumber());

        // Opened directly and read-only, so the version and table list are read as the upgrade
        // left them in the file.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(21, upgraded.getVersion());
        Cursor dropped = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name='profile_table'", null);
        assertEquals(0, dropped.getCount());
        dropped.close();
        upgraded.close();
    }
}
