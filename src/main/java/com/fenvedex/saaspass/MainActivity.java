/*
 * Launch activity that resets the session and timeout state, starts analytics and the chat and BLE
 * services, and then hands off to EnterPinActivity. onCreate does the setup on the UI thread and
 * calls doBindService. It then starts a background thread that waits one second and adds any
 * missing items to the stored main-menu order. That same thread then calls runCoreInit.
 * runCoreInit loads the country table, polls the FenveDexService, BLEController and ChatCtrl
 * singletons, loads the applications map on another thread, and finally, on the UI thread,
 * forwards the launch intent's extras to EnterPinActivity or closes the task.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.haibison.android.lockpattern.util.Settings;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.DataProvider;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.MenuItemType;
import com.fenvedex.saaspass.helpers.generic.ApplicationLoader;
import com.fenvedex.saaspass.model.Country;
import com.fenvedex.saaspass.model.MainMenu;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.BleUtil;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.xmpp.ChatCtrl;
import com.splunk.mint.Mint;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.SmackAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends Activity {
    /**
     * Boolean extra set to true on the intent sent to EnterPinActivity, so the receiver can tell
     * the launch came through this activity.
     */
    public static final String EXTRA_IS_FROM_MAIN_ACTIVITY = "isFromMainActivity";

    /**
     * Linear scan for the first APPLICATIONS item; returns its index, or -1 when there is none or
     * the list is empty. The other position helpers below work the same way with their own item
     * types.
     */
    public static int getCompanyApplicationPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.APPLICATIONS)) {
                return i;
            }
        }
        return -1;
    }

    public static int getOneTimePasswordPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.ONE_TIME_PASSWORD)) {
                return i;
            }
        }
        return -1;
    }

    public static int getSecurityCheckUpPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.SECURITY_CHECKUP)) {
                return i;
            }
        }
        return -1;
    }

    public static int getSharedAccountPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.SHARED_ACCOUNTS)) {
                return i;
            }
        }
        return -1;
    }

    public static int getPasswordGeneratorPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.PASSWORD_GENERATOR)) {
                return i;
            }
        }
        return -1;
    }

    public static int getComputerLoginPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.COMPUTER_LOGIN)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These three are static, so they outlive a single instance. If a value is still set from an
     * earlier launch, its polling loop in runCoreInit is skipped; fenveDexService is the
     * exception, because it is always fetched again.
     */
    private static ChatCtrl chatCtrl;
    private static FenveDexService fenveDexService;
    private static BLEController bleController;
    /**
     * Set by doBindService and cleared by doUnbindService, so that the ChatCtrl service is stopped
     * at most once per bind.
     */
    private boolean mIsBound;
    private LinearLayout backgroundLayout;
    /**
     * Delay in milliseconds before the background thread starts the menu migration.
     */
    private final int THREAD_TIMEOUT = 1000;
    /**
     * Sleep in milliseconds between polling attempts in runCoreInit; with CORE_INIT_ATTEMPTS_COUNT
     * of 500, each polling loop waits at most about 500 × 100 ms = 50 seconds.
     */
    private final int CORE_INIT_TIMEOUT = 100;
    private final int CORE_INIT_ATTEMPTS_COUNT = 500;
    /**
     * Wraps runCoreInit. It is called directly, not posted, so it runs on whichever thread calls
     * run; here that is the background thread started in onCreate.
     */
    private final Runnable start = new Runnable() {
        @Override
        public void run() {
            runCoreInit();
        }
    };

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // if it is emulator we just complete MainActivity
        if (Engine.getInstance().isEmulator()) {
            finish();
            return;
        }

        // set user login to false
        Engine.getInstance();
        Engine.IS_LOGIN = false;

        // save current time used for timeout functionality
        final SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        // Stores the launch time in milliseconds in the shared preferences, for the timeout check.
        spController.save("KEY_VALUE_TIME_WHEN_TIMEOUT", Calendar.getInstance().getTimeInMillis());

        spController.remove("KEY_VALUE_NEW_LIST_PUBLIC_SERVICES");

        // set boolean value for force closing
        Engine.getInstance().setForceClose(false);

        // set boolean value for controlling timeout
        Engine.getInstance().setForceCloseOnTimeout(true);

        // init analytics
        if (Engine.getInstance().isProduction()) {
            Mint.initAndStartSession(this.getApplication(), "YOUR_MINT_PRODUCTION_API_KEY");
        } else {
            Mint.initAndStartSession(getApplication(), "YOUR_MINT_TEST_API_KEY");// test
        }

        // add boolean values for synchronization
        Engine.getInstance().setLogServUpdate(true);
        Engine.getInstance().setAuthUpdate(true);
        Engine.getInstance().setNeedToUpdateMainMenu(true);

        // reset random values
        Engine.getInstance().setRandom1(null);
        Engine.getInstance().setRandom2(null);

        //set typeface for Arabic language
        Engine.getInstance().setArabicTypeFace(this);

        // save time zero for timeout
        Constant.timeZero();

        // set portrait orientation
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Restores the saved time difference, falling back to the first entry of
        // TIME_DIFFERENCE_VALUES when nothing is stored.
        Constant.TIME_DIFFERENCE = new SPController(this, "myCustomSharedPrefs").getValue("timeDifference",
                Constant.TIME_DIFFERENCE_VALUES[0]);

        // set language for app
        TranslationCtrl.setStartupLogic(this);

        backgroundLayout = (LinearLayout) findViewById(R.id.background);

        SmackAndroid.init(this);
        // Runs before the background thread, so any ChatCtrl reinitialization and the BLE service
        // start are already requested when runCoreInit begins polling.
        doBindService();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(THREAD_TIMEOUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Menu migration: each block below adds one item type if the stored order lacks
                // it, renumbers the items after it and saves the list. The blocks run in order, so
                // later ones can rely on items added by earlier ones; an empty stored list is left
                // untouched.
                ArrayList<MainMenu> mainMenuItemsOrdered = Engine.getInstance().getMenuOrdering(getApplicationContext());
                if (mainMenuItemsOrdered.size() > 0) {
                    if (!hasPasswordManager(mainMenuItemsOrdered)) {
                        // The password-manager item goes right after the authenticators item. If
                        // there is no authenticators item the position is -1, so it goes to index
                        // 0.
                        int position = getAuthenticatorPosition(mainMenuItemsOrdered);
                        mainMenuItemsOrdered.add(position + 1, new MainMenu(MenuItemType.PASSWORD_MANAGER.name(), getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL), position + 1));
                        // Renumbers from the inserted item to the end using index + 1. For
                        // example, with authenticators at index 2, the new item lands at index 3
                        // and gets sort 4, and each later item gets its new index plus one.
                        for (int i = position + 1; i < mainMenuItemsOrdered.size(); i++) {
                            MainMenu mainMenu = mainMenuItemsOrdered.get(i);
                            mainMenu.setSort(i + 1);
                        }
                        Engine.getInstance().setMenuOrdering(getApplicationContext(), mainMenuItemsOrdered);
                    }
                }

                if (mainMenuItemsOrdered.size() > 0) {
                    if (!hasSharedAccounts(mainMenuItemsOrdered)) {
                        // The shared-accounts item goes right after the computer-login item, or at
                        // index 0 if there is none.
                        int position = getComputerLoginPosition(mainMenuItemsOrdered);
                        mainMenuItemsOrdered.add(position + 1, new MainMenu(MenuItemType.SHARED_ACCOUNTS.name(), getString(R.string.SHARED_ACCOUNT_TIT_LBL), position + 1));
                        for (int i = position + 1; i < mainMenuItemsOrdered.size(); i++) {
                            MainMenu mainMenu = mainMenuItemsOrdered.get(i);
                            mainMenu.setSort(i + 1);
                        }
                        Engine.getInstance().setMenuOrdering(getApplicationContext(), mainMenuItemsOrdered);
                    }
                }
                if (mainMenuItemsOrdered.size() > 0) {
                    if (!hasPasswordGenerator(mainMenuItemsOrdered)) {
                        // The password-generator item goes right after the LOCKER item, or at
                        // index 0 if there is none.
                        int position = getSecurityNotesPosition(mainMenuItemsOrdered);
                        mainMenuItemsOrdered.add(position + 1, new MainMenu(MenuItemType.PASSWORD_GENERATOR.name(), getString(R.string.PASSWORD_GENERATOR_TXT), position + 1));
                        for (int i = position + 1; i < mainMenuItemsOrdered.size(); i++) {
                            MainMenu mainMenu = mainMenuItemsOrdered.get(i);
                            mainMenu.setSort(i + 1);
                        }
                        Engine.getInstance().setMenuOrdering(getApplicationContext(), mainMenuItemsOrdered);
                    }
                }
                if (mainMenuItemsOrdered.size() > 0) {
                    if (!hasSecurityCheckup(mainMenuItemsOrdered)) {
                        int position;
                        // When the current version string equals the literal shown, the position
                        // is one before the password generator. That generator is present by now,
                        // since the block above adds it when missing, so security checkup is
                        // inserted right before it. Otherwise the item is known to be absent here,
                        // so getSecurityCheckUpPosition returns -1 and security checkup goes to
                        // index 0.
                        if (Engine.getInstance().getCurrentVersion(getApplicationContext()).equals("2.2.19")) {
                            position = getPasswordGeneratorPosition(mainMenuItemsOrdered) - 1;
                        } else {
                            position = getSecurityCheckUpPosition(mainMenuItemsOrdered);
                        }
                        MainMenu mainMenu = new MainMenu(MenuItemType.SECURITY_CHECKUP.name(), getString(R.string.SECURITY_CHECKUP_TEXT), position + 1);
                        mainMenuItemsOrdered.add(position + 1, mainMenu);
                        for (int i = position + 1; i < mainMenuItemsOrdered.size(); i++) {
                            MainMenu mainMenu1 = mainMenuItemsOrdered.get(i);
                            mainMenu1.setSort(i + 1);
                        }
                        Engine.getInstance().setMenuOrdering(getApplicationContext(), mainMenuItemsOrdered);
                    }
                }
                if (mainMenuItemsOrdered.size() > 0) {
                    if (!hasCompanySignUp(mainMenuItemsOrdered)) {
                        // Company sign-up is appended at the end. Unlike the blocks above, it uses
                        // 0-based sorts: with 8 items it is added at index 8 with sort 8, and the
                        // loop runs once, setting that same value.
                        int sort = mainMenuItemsOrdered.size();
                        mainMenuItemsOrdered.add(sort, new MainMenu(MenuItemType.COMPANY_SING_UP.name(), getString(R.string.COMPANY_REGISTRATION_TIT), sort));
                        for (; sort < mainMenuItemsOrdered.size(); sort++) {
                            MainMenu mainMenu = mainMenuItemsOrdered.get(sort);
                            mainMenu.setSort(sort);
                        }
                        Engine.getInstance().setMenuOrdering(getApplicationContext(), mainMenuItemsOrdered);
                    }
                }
                // Core init runs on this background thread, so the polling sleeps in runCoreInit do
                // not block the UI thread; its UI steps are posted to the UI thread.
                start.run();
            }
        }).start();
    }


    /**
     * Index of the first AUTHENTICATORS item, or -1 when there is none; used as the anchor for
     * inserting the password manager.
     */
    private int getAuthenticatorPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.AUTHENTICATORS)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the first LOCKER item, or -1 when there is none; used as the anchor for inserting
     * the password generator.
     */
    private int getSecurityNotesPosition(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.LOCKER)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when any item has type PASSWORD_MANAGER. The has* checks below work the same way, each
     * with its own type.
     */
    private boolean hasPasswordManager(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.PASSWORD_MANAGER)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSharedAccounts(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.SHARED_ACCOUNTS)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPasswordGenerator(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.PASSWORD_GENERATOR)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSecurityCheckup(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.SECURITY_CHECKUP)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCompanySignUp(ArrayList<MainMenu> mainMenuItemsOrdered) {
        for (int i = 0; i < mainMenuItemsOrdered.size(); i++) {
            if (mainMenuItemsOrdered.get(i).getMenuItemType().equals(MenuItemType.COMPANY_SING_UP)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread because it sleeps while polling; every step that touches the UI is
     * posted with runOnUiThread. The loader is posted first, so it can run while countries load
     * and the singletons are polled.
     */
    private void runCoreInit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ApplicationLoader(MainActivity.this.getApplicationContext()).execute();
            }
        });
        initCountries();
        fenveDexService = FenveDexService.getInstance(this.getApplicationContext());
        // Polls until the service is available or 500 attempts have run. An interrupted sleep is
        // logged and still counts as an attempt, and it skips the fetch for that round.
        int attemptsCount = 0;
        while (fenveDexService == null && attemptsCount < CORE_INIT_ATTEMPTS_COUNT) {
            attemptsCount++;
            try {
                Thread.sleep(CORE_INIT_TIMEOUT);
                fenveDexService = FenveDexService.getInstance(this.getApplicationContext());
            } catch (InterruptedException e) {
                Log.e("MainActivity", "FenveDexService initialization failed.", e);
            }
        }

        // Initialize BLE controller
        if (BleUtil.isProximitySupported(this)) {
            attemptsCount = 0;
            while (bleController == null && attemptsCount < CORE_INIT_ATTEMPTS_COUNT) {
                attemptsCount++;
                try {
                    Thread.sleep(CORE_INIT_TIMEOUT);
                    bleController = BLEController.getInstance();
                } catch (InterruptedException e) {
                    Log.e("MainActivity", "bleController initialization failed.", e);
                }
            }
        }

        // Polls ChatCtrl the same way as the service above. Its result does not affect the
        // hand-off, which depends only on fenveDexService.
        chatCtrl = ChatCtrl.getInstance();
        attemptsCount = 0;
        while (chatCtrl == null && attemptsCount < CORE_INIT_ATTEMPTS_COUNT) {
            attemptsCount++;
            try {
                Thread.sleep(CORE_INIT_TIMEOUT);
                chatCtrl = ChatCtrl.getInstance();
            } catch (InterruptedException e) {
                Log.e("MainActivity", "ChatCtrl initialization failed.", e);
            }
        }

        // Loads the applications map from the database on its own thread. The hand-off below does
        // not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataProvider.getInstance().setApplicationsListItemMap(DBController.getAllApplicationsListItemMap(
                        MainActivity.this));
            }
        }).start();

        // Decision point: with a FenveDexService instance the launch goes on to the PIN screen;
        // without one, after the polling has given up, the task is closed and nothing else starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If fenveDexService is initialized properly, start next activity.
                if (fenveDexService != null) {
                    final int extra1 = getIntent().getIntExtra("EXTRA_START_MAIN_ACTIVITY", 0);
                    final String extraShortMessage = getIntent().getStringExtra("EXTRA_SHORT_MESSAGE");
                    final String intentExtraTitle = getIntent().getStringExtra("EXTRA_TITLE");
                    final String intentExtraDmd = getIntent().getStringExtra("EXTRA_DMD_ID");
                    final String intentExtraType = getIntent().getStringExtra("EXTRA_TYPE");
                    final Long intentExtraILongDate = getIntent().getLongExtra("EXTRA_DATE", 0);
                    Intent activity = new Intent(MainActivity.this, EnterPinActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK together with CLEAR_TASK makes the PIN screen the root of a fresh
                    // task. The extra CLEAR_TASK under the version check adds a flag that is
                    // already set.
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    // Most extras below are copied from the launch intent with explicit defaults,
                    // for example 2 for EXTRA_LOGIN_APPROVE_BUTTON_CLICK and -1 for
                    // EXTRA_START_MAIN_ACTIVITY, so EnterPinActivity gets a value even when the
                    // launcher set none.
                    activity.putExtra("PIN_CODE", Engine.getInstance().getPin());
                    activity.putExtra(EXTRA_IS_FROM_MAIN_ACTIVITY, true);
                    activity.putExtra("EXTRA_CHECK_FOR_UPDATE", true);
                    activity.putExtra("EXTRA_MANAGE_SPACE", getIntent().getBooleanExtra("EXTRA_MANAGE_SPACE", false));
                    Settings.Security.setAutoSavePattern(MainActivity.this, true);
                    activity.putExtra("EXTRA_TITLE", intentExtraTitle);
                    activity.putExtra("EXTRA_SHORT_MESSAGE", extraShortMessage);
                    activity.putExtra("EXTRA_TYPE", intentExtraType);
                    activity.putExtra("EXTRA_DMD_ID", intentExtraDmd);
                    activity.putExtra("EXTRA_DATE", intentExtraILongDate);
                    activity.putExtra("EXTRA_REQUIRESFP", getIntent().getBooleanExtra("EXTRA_REQUIRESFP", false));
                    activity.putExtra("NOTIFICATION_ID", getIntent().getIntExtra("NOTIFICATION_ID", 0));
                    activity.putExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", getIntent().getIntExtra("EXTRA_LOGIN_APPROVE_BUTTON_CLICK", 2));
                    activity.putExtra("extra_voice_reply", getIntent().getStringExtra("extra_voice_reply"));
                    activity.putExtra("EXTRA_ALLOW_ENTER_PIN", getIntent().getBooleanExtra("EXTRA_ALLOW_ENTER_PIN", false));
                    activity.putExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", getIntent().getBooleanExtra("EXTRA_PUSH_NOTIFICATION_ACTIVITY", false));
                    activity.putExtra("isActivityForResult", getIntent().getBooleanExtra("isActivityForResult", false));
                    activity.putExtra("isChangePin", getIntent().getBooleanExtra("isChangePin", false));
                    activity.putExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", getIntent().getBooleanExtra("EXTRA_IS_FROM_SHORTCUT_CONTROLER", false));
                    activity.putExtra("EXTRA_IS_FROM_TOP_ACTIVITY", getIntent().getBooleanExtra("EXTRA_IS_FROM_TOP_ACTIVITY", false));
                    activity.putExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP", getIntent().getStringExtra("EXTRA_APP_KEY_FROM_CUSTOM_APP"));
                    activity.putExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP", getIntent().getStringExtra("EXTRA_SDK_VERSION_FROM_CUSTOME_APP"));
                    activity.putExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP", getIntent().getStringExtra("EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP"));
                    activity.putExtra("EXTRA_START_MAIN_ACTIVITY", getIntent().getIntExtra("EXTRA_START_MAIN_ACTIVITY", -1));
                    activity.putExtra("EXTRA_REQUEST_CALL_DATA", getIntent().getStringExtra("EXTRA_REQUEST_CALL_DATA"));
                    try {
                        // Closes this activity and any below it in the task before starting the
                        // PIN screen; if that throws, only this activity is finished.
                        ActivityCompat.finishAffinity(MainActivity.this);
                    } catch (Exception e) {
                        MainActivity.this.finish();
                    }
                    startActivity(activity);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    try {
                        ActivityCompat.finishAffinity(MainActivity.this);
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Requests the FenveDexService instance without keeping it; runCoreInit fetches it again
     * later. When no certificate is stored and a ChatCtrl exists, the chat controller is dismissed
     * and initialized again. A ConnectException from that is only printed, so startup goes on.
     */
    final void doBindService() {
        FenveDexService.getInstance(this.getApplicationContext());
        if (!CertificateSigner.getInstance().isCertificateStored(getApplicationContext())
                && ChatCtrl.getInstance() != null) {
            ChatCtrl.getInstance().dismiss();
            try {
                ChatCtrl.init(this.getApplicationContext());
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }
        if (BleUtil.isProximitySupported(this)) {
            startService(new Intent(this.getApplicationContext(), BLEController.class));
        }
        // Set whether or not any of the steps above ran, so a later doUnbindService always stops
        // the ChatCtrl service once.
        mIsBound = true;
    }

    /**
     * Clears the country table when the previously recorded code version is lower than the
     * locations update version, then fills it from the raw locations resource only when it is
     * empty. A JSONException stops the loop: rows added before it stay, and the count check skips
     * the reload on the next run unless the version check clears them.
     */
    void initCountries() {
        final int countriesLastUpdateVersion = Engine.getInstance().getPreviousCodeVersion(getApplicationContext());
        if (countriesLastUpdateVersion < Engine.getInstance().getLocationsLastUpdateVersion()) {
            DBController.deleteAllCountries(getApplicationContext());
        }
        if (DBController.getCountriesCount(getApplicationContext()) == 0) {
            try {
                final String locations = Engine.getInstance().readRaw(getApplicationContext(), R.raw.locations_stable);
                final JSONObject json = new JSONObject(locations);
                final JSONArray countriesArray = json.getJSONArray("countries");
                for (int i = 0; i < countriesArray.length(); i++) {
                    // Each element of the "countries" array becomes one Country, which writes
                    // itself to the database.
                    final Country country = new Country(countriesArray.getJSONObject(i));
                    country.addToDatabase(getApplicationContext());
                }
                if (Constant.DEBUG) {
                    Log.e("Country Loader", "" + countriesArray.length());
                }
            } catch (final JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Stops the ChatCtrl service only while mIsBound is set, then clears the flag, so a repeated
     * call does nothing.
     */
    final void doUnbindService() {

        if (mIsBound) {

            Log.e("SERVICE UNBINDED", "doUnbindService");
            stopService(new Intent(this.getApplicationContext(), ChatCtrl.class));

            mIsBound = false;

        }

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

}
