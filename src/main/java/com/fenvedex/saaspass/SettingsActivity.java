/*
 * Builds the settings list from a string-array resource and sends each tapped row to its screen, a
 * mail composer, the browser or a network request. init fills settingsOpt, which also backs the
 * adapter, so onItemClick matches the tapped row by its label text rather than by a fixed
 * position. Two options first pass through a PIN screen started for a result. onActivityResult
 * then opens the recovery screen for REQUEST_RECOVERY, and the remove-data screen for any other
 * request code that comes back RESULT_OK. Pressing back brings up the capture screen unless the
 * launching intent marks this screen as opened from the menu.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.adapters.CustomSettingsAdapter;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Settings screen, showing the list of setting options.
 */
public final class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Extra key set to true on the intent to CaptureActivity when leaving by back, marking that
     * the capture screen was reached from this screen.
     */
    public static final String EXTRA_IS_FROM_SETTINGS = "IsFromSettingsActivity";

    private ListView listView;
    /**
     * Labels shown in the list, in adapter order; the same list is handed to the adapter, so an
     * index here is the position passed to onItemClick.
     */
    final ArrayList<String> settingsOpt = new ArrayList<String>();
    /**
     * The clone option opens its screen only while this is non-zero; it starts at 1.
     */
    private int cloningDevices = 1;
    /**
     * Request code for the PIN check before recovery; onActivityResult treats it apart from the
     * code 0 used before removing data.
     */
    public static final int REQUEST_RECOVERY = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, because Android throws
        // once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitleActionBar(getResources().getString(R.string.SETTINGS_TIT_LBL));
        init();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.settings_list);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        // Options arrive in the order of the settings_option array, and that order is the order of
        // the rows.
        Collections.addAll(settingsOpt, getResources().getStringArray(R.array.settings_option));
        // When hasFrontCamera returns -1, the default-launch-screen row is removed by its label,
        // so that option is not offered; remove does nothing if the array lacks that label.
        if (Engine.getInstance().hasFrontCamera(this.getApplicationContext()) == -1) {
            settingsOpt.remove(getString(R.string.SETTINGS_LIST_DEFAULT_LAUNCH_SCREEN));
        }

        // The adapter is set after filtering, so rows and settingsOpt stay aligned.
        listView.setAdapter(new CustomSettingsAdapter(this, settingsOpt));
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // Unless the launching intent carries isFromMenuScreen set to true, the capture screen is
        // started with CLEAR_TOP, which drops activities stacked above an existing instance;
        // super.onBackPressed then finishes this screen in both cases.
        if (!getIntent().getBooleanExtra("isFromMenuScreen", false)) {
            Intent i = new Intent(this, CaptureActivity.class);
            i.putExtra(EXTRA_IS_FROM_SETTINGS, true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // Only RESULT_OK from the PIN screen continues; any other result leaves the user on the
        // list.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_RECOVERY) {
                Intent intent = new Intent(getApplicationContext(), SettingsRecoveryActivity.class);
                intent.putExtra("recovery_content_type", RecoveryActionType.SETTINGS_RECOVERY.getTypeInteger());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                // Any other request code, which here is the 0 used by the remove-data option,
                // opens the data removal screen.
                Intent i1 = new Intent(getApplicationContext(), SettingsRemoveDataActivity.class);
                startActivity(i1);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        super.onActivityResult(requestCode, resultCode, arg2);
    }

    /**
     * Shows the correct option screen.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch compares the tapped label to a localized string, so a label that matches no
        // branch does nothing. Most branches start an activity and apply the same slide-in
        // animation.
        if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_DEFAULT_LAUNCH_SCREEN))) {
            Intent intent = new Intent(getApplicationContext(), SettingsDefaultLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_CLONE_SAASPASS))) {
            if (cloningDevices != 0) {
                Intent intent = new Intent(getApplicationContext(), SettingsCloneActivity.class);
                // The code extra this screen received is passed on unchanged; it is null if the
                // launching intent lacked it.
                intent.putExtra("SAASPASS_CODE", getIntent().getStringExtra("SAASPASS_CODE"));
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_EMAIL_SAASPASSID))) {
            // With at least one verified email stored, a dedicated screen sends the ID; otherwise
            // a generic mail compose intent is built here.
            if (DBController.getAllVerifiedEmails(getApplicationContext()).size() > 0) {
                Intent intent = new Intent(this, SettingsEmailMySaasPassIDActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "SAASPASS ID");
                byte[] ckey = Engine.getInstance().getCkey();
                // The username is read with the key from getCkey, and new String turns the
                // returned bytes into text using the platform default charset.
                String emailBody = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey));
                // startActivity throws ActivityNotFoundException when no app can handle the
                // intent; the catch shows an error dialog instead of letting the screen crash.
                try {
                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.EMAIL_SAASPASS_ID_BODY, emailBody));
                    i.setData(Uri.parse("mailto:")); // only email apps should handle this
                    startActivity(i);
                } catch (Exception e) {
                    ErrorDialog.getInstance(this, getString(R.string.ERROR_NO_EMAILAPPLICATION_FOUND));
                }
            }
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_FEEDBACK))) {
            String recipientList = getResources().getString(R.string.FEEDBACK_EMAIL_TO);

            // Uri.fromParts builds a mailto URI addressed to the recipient from the string
            // resource, so only mail apps can match this intent.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", recipientList, null));
            byte[] ckey = Engine.getInstance().getCkey();
            // The username, read with the same key as above, becomes the argument of the formatted
            // subject string.
            String subject = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey));
            try {
                i.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.FEEDBACK_EMAIL_SUBJECT, subject));
                startActivity(i);
            } catch (Exception e) {
                ErrorDialog.getInstance(this, getString(R.string.ERROR_NO_EMAILAPPLICATION_FOUND));
            }
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_SECURITY_MATTERS))) {
            // Same flow as feedback, but with the security recipient and subject strings.
            String recipientList = getResources().getString(R.string.SECURITY_EMAIL_TO);

            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", recipientList, null));
            byte[] ckey = Engine.getInstance().getCkey();
            String subject = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey));
            try {
                i.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.SECURITY_EMAIL_SUBJECT, subject));
                startActivity(i);
            } catch (Exception e) {
                ErrorDialog.getInstance(this, getString(R.string.ERROR_NO_EMAILAPPLICATION_FOUND));
            }
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_DEVICE_MANAGEMENT))) {
            // The device list is fetched through Connection: showDialog gets the request type
            // before execute runs it, and execute takes the type as its name() string.
            Connection control = new Connection(this);
            control.showDialog(RequestType.DEVICE_GET_ALL);
            control.execute(RequestType.DEVICE_GET_ALL.name());
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_REMOVE_DATA))) {
            // The PIN check is started through the inherited activity field with request code 0; a
            // RESULT_OK back in onActivityResult leads to the remove-data screen.
            Intent intent = new Intent(activity.getApplicationContext(), EnterPinActivity.class);
            intent.putExtra("isActivityForResult", true);
            intent.putExtra("isChangePin", false);
            activity.startActivityForResult(intent, 0);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_HELP))) {
            startActivity(new Intent(getApplicationContext(), SettingsHelpActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_ENTER_SAASPASS))) {
            // Builds a web sign-in link: the client id is read with the key from getBkey, then
            // Engine combines it with the value from getMAC into an encrypted code. The code is
            // appended to a fixed route on the configured base URL and opened with ACTION_VIEW.
            byte[] bkey = Engine.getInstance().getBkey();
            String clientid = new String(FenveDexService.getInstance(getApplicationContext()).getClientid(bkey));
            final String deviceName = Engine.getInstance().getMAC(getApplicationContext());
            String saaspasscode = Engine.getInstance().getEncryptionEnterSaaspassWeb(getApplicationContext(), clientid, deviceName);
            String siteurl = Constant.saaspassWebURLPD + "#/ssosaaspass/";
            String url = siteurl + saaspasscode;
            Intent browserIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            startActivity(browserIntent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_PIN_SETTINGS))) {
            startActivity(new Intent(getApplicationContext(), SettingsPinActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_COMPUTER_LOGIN))) {
            startActivity(new Intent(getApplicationContext(), ComputerLoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_RECOVERY))) {
            // This PIN check uses REQUEST_RECOVERY, so a successful result opens the recovery
            // screen rather than the remove-data screen.
            Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
            intent.putExtra("isActivityForResult", true);
            intent.putExtra("isChangePin", false);
            startActivityForResult(intent, REQUEST_RECOVERY);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_ABOUT))) {
            startActivity(new Intent(getApplicationContext(), AboutPage.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_CHANGE_LANGUAGE))) {
            startActivity(new Intent(getApplicationContext(), SettingsChangeLanguage.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_PROXIMITY))) {
            startActivity(new Intent(getApplicationContext(), SettingsProximityActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_PUSH_LOGIN))) {
            startActivity(new Intent(getApplicationContext(), PushLoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_WIFI_LOGIN))) {
            startActivity(new Intent(getApplicationContext(), WiFiLoginActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_CUSTOMIZE_MAINMENU))) {
            Intent intent = new Intent(getApplicationContext(), ReorderMainMenuActivity.class);
            // The extra is set to false, marking that the reorder screen was not opened from the
            // main activity.
            intent.putExtra(ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY, false);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else if (settingsOpt.get(position).equals(getResources().getString(R.string.SETTINGS_LIST_NEWS))) {
            // News is fetched with the same Connection pattern as the device list: showDialog
            // first, then execute with the enum name.
            Connection control = new Connection(this);
            control.showDialog(RequestType.PUSHNOTIFICATION_GET_NEWS);
            control.execute(RequestType.PUSHNOTIFICATION_GET_NEWS.name());
        } else if (settingsOpt.get(position).equals(getString(R.string.SETTINGS_LIST_SYNC))) { // Synchronize
            startActivity(new Intent(getApplicationContext(), SettingsSynchronizeActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (settingsOpt.get(position).equals(getString(R.string.SETTINGS_LIST_FAQ))) {
            // The FAQ opens a fixed address in the browser, without the slide animation the other
            // branches apply.
            Intent browserIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://help.example/faq/"));
            startActivity(browserIntent);
        } else if (settingsOpt.get(position).equals(getString(R.string.SETTINGS_LIST_COMPANY_REGISTRATION))) { // Company Registration
            startActivity(new Intent(getApplicationContext(), CompanyRegistrationActivity.class));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }


}
