/*
 * Builds a screen for choosing an authenticator's hash algorithm (SHA1, SHA256 or SHA512) and
 * digit count (6, 7 or 8), creating one radio button per option at runtime and preselecting the
 * values passed in the intent. Each button's click handler writes its option string and list index
 * into the activity's fields. Save returns the chosen strings as result extras. For
 * REQUEST_ADVENCED_OPTIONS_UPDATE it also rewrites the authenticator's key and sends an
 * AUTHENTICATOR_UPDATE request through Connection instead of finishing. When the screen was opened
 * from the detail screen, back press compares the current indices with the starting ones and shows
 * a save-or-discard warning if they differ.
 */
package com.fenvedex.saaspass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveAuthAdvanceOption;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;

public final class AuthenticatorAdvancedOptionsActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_SELECTED_ALGORITHM = "EXTRA_SELECTED_ALGORITHM";
    public static final String EXTRA_SELECTED_DIGIT = "EXTRA_SELECTED_DIGIT";
    public static final String EXTRA_REQUEST = "EXTRA_REQUEST";
    public static final String EXTRA_IS_FROM_DETAIL_ACTIVITY = "EXTRA_IS_FROM_DETAIL_ACTIVITY";

    /**
     * Only REQUEST_ADVENCED_OPTIONS_UPDATE changes behaviour here, by sending the update request
     * on Save; any other request value just finishes with the result.
     */
    public static final int REQUEST_ADVENCED_OPTIONS = 1001;
    public static final int REQUEST_ADVENCED_OPTIONS_UPDATE = 1002;

    private String selectedAlgorithm;
    private String selectedDigit;
    private RadioGroup rbHolderAlgorithm;
    private RadioGroup rbHolderDigits;
    private View btnSave;
    /**
     * Indices into algorithms and digits; they stay -1 when the incoming extra is missing or not
     * in the list, and then no button starts checked.
     */
    private int algorightmSelected = -1;
    private int digitsSelected = -1;
    private int request = -1;
    /**
     * Snapshot of the indices at start, used only by onBackPressed to detect unsaved changes.
     */
    private int startingAlgoritam;
    private int startingDigit;

    private Authenticator authenticator;


    /**
     * List order fixes each button's position, id and tag, so index 1 is always the SHA256 button.
     */
    ArrayList<String> algorithms = new ArrayList<String>() {{
        add("SHA1");
        add("SHA256");
        add("SHA512");
    }};

    private ArrayList<String> digits = new ArrayList<String>() {{
        add("6");
        add("7");
        add("8");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenticator_advenced_options_activity);
        setTitleActionBar(getResources().getString(R.string.AUTHENTICATOR_ADVANCED_OPTIONS_TEXT));
        init();
    }

    private void init() {
        selectedAlgorithm = getIntent().getStringExtra(EXTRA_SELECTED_ALGORITHM);
        selectedDigit = getIntent().getStringExtra(EXTRA_SELECTED_DIGIT);
        // Read under the literal key "extra_authenticator" rather than one of the constants above;
        // used only by the update path and by the back-press save handler.
        authenticator = getIntent().getExtras().getParcelable("extra_authenticator");
        request = getIntent().getIntExtra(EXTRA_REQUEST, -1);


        rbHolderAlgorithm = (RadioGroup) findViewById(R.id.rbHolderAlgorithm);
        rbHolderDigits = (RadioGroup) findViewById(R.id.rbHolderDigits);
        btnSave = findViewById(R.id.bt_save);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);


        onSwipeView();

        // Set before any click so that back press or any finish without Save reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECTED_ALGORITHM, selectedAlgorithm);
                intent.putExtra(EXTRA_SELECTED_DIGIT, selectedDigit);
                setResult(RESULT_OK, intent);

                if (request == REQUEST_ADVENCED_OPTIONS_UPDATE) {
                    // Expects selectedDigit to be a numeric string, for example "8" parsed to 8,
                    // before the key is rebuilt and sent as the fifth request argument.
                    authenticator.updateKey(Integer.parseInt(selectedDigit), selectedAlgorithm);
                    // update
                    Connection conn = new Connection(AuthenticatorAdvancedOptionsActivity.this);
                    conn.showDialog(RequestType.AUTHENTICATOR_UPDATE);
                    conn.execute(RequestType.AUTHENTICATOR_UPDATE.toString(),
                            authenticator.getUsername(),
                            authenticator.getAuthId().toString(),
                            authenticator.getAppName(),
                            authenticator.getKey(getApplicationContext()),
                            authenticator.getAccountType(),
                            authenticator.getServiceUrl(),
                            authenticator.getPassword(),
                            authenticator.getSsoEnabled() ? "1" : "0",
                            authenticator.getDisplayName(),
                            authenticator.getNote());

                } else
                    finish();
            }
        });

        // Every radio row shares one height: the list item height plus 2 dp.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.global_list_item_height) + dpToPx(2));


        // indexOf maps the incoming string to a position, for example "SHA512" gives 2 and an
        // unknown or null value gives -1.
        algorightmSelected = algorithms.indexOf(selectedAlgorithm);
        digitsSelected = digits.indexOf(selectedDigit);
        startingAlgoritam = algorightmSelected;
        startingDigit = digitsSelected;
        for (int i = 0; i < algorithms.size(); i++) {
            OnAlgorithmClick click = new OnAlgorithmClick(i, algorithms.get(i));
            RadioButton radioButton = getRadioButton(algorithms.get(i), i, algorightmSelected, click);
            rbHolderAlgorithm.addView(radioButton, i, params);
            radioButton.setChecked(algorightmSelected == i);
        }

        for (int j = 0; j < digits.size(); j++) {
            OnDigitsClick clickHandler = new OnDigitsClick(j, digits.get(j));
            // Digit labels are formatted from a string resource with the digit, while the handler
            // still stores the bare value, such as "7".
            RadioButton radioButton = getRadioButton(getString(R.string.AUTHENTICATOR_ADVANCED_OPTIONS_XDIGITS, digits.get(j)), j, digitsSelected, clickHandler);
            rbHolderDigits.addView(radioButton, j, params);
            radioButton.setChecked(digitsSelected == j);
        }
    }

    @SuppressLint("InflateParams")
    private RadioButton getRadioButton(String text, int i, int selectedIndex, View.OnClickListener clickHandler) {
        // create the RadioButton
        RadioButton radioButton = (RadioButton) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.radio_button_list_item, null);

        radioButton.setText(text);
        // Tag and id are both the list index, so ids 0 to 2 appear in both groups but are unique
        // within each group.
        radioButton.setTag(i);
        radioButton.setId(i);
        radioButton.setOnClickListener(clickHandler);

        return radioButton;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_IS_FROM_DETAIL_ACTIVITY, false)) {
            // Changes are detected by index, so picking another option and then the original again
            // counts as unchanged.
            if ((digitsSelected != startingDigit || algorightmSelected != startingAlgoritam)) {
                WarningDialogEditForms dialog = WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG));
                // The save handler receives the current selections and request code, so it can
                // repeat what the Save button would do.
                dialog.setOnPositiveClick(new SaveAuthAdvanceOption(this.selectedAlgorithm, selectedDigit, request, this.authenticator));
                dialog.setOnDiscardClick(new DiscardChanges(null));


                DialogControler.showDialog(currentActivity, dialog);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Stores only the selection; the RadioGroup itself keeps a single button checked in each
     * group.
     */
    public class OnDigitsClick implements View.OnClickListener {

        private String value;
        private int position;

        public OnDigitsClick(int position, String value) {
            this.position = position;
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            selectedDigit = value;
            digitsSelected = position;
        }
    }

    public class OnAlgorithmClick implements View.OnClickListener {

        private String value;
        private int position;

        public OnAlgorithmClick(int pos, String value) {
            this.value = value;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            selectedAlgorithm = value;
            algorightmSelected = position;
        }
    }
}
