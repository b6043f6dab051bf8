/*
 * Collects an existing account's ID and clone code, either typed into two fields or read from a
 * scanned barcode, and sends them as an ACTIVATION_EXISTING_USER request through a Connection that
 * carries the PIN from the launching intent. onCreate wires the fields, buttons and listeners, and
 * onClick routes each tap to submission, the camera-permission check or back navigation.
 * Highlighting is shared state: validation paints a field and its title red, while focus, a tap or
 * a leading digit brings back the normal style. A scan result arrives in onActivityResult, which
 * fills both fields and submits at once.
 */
package com.fenvedex.saaspass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.RequestType;

public final class WelcomeAddNewDeviceActivity extends BaseActivityWelcome implements View.OnClickListener {

    /**
     * Key of the boolean extra set to true on the scanner intent built in askForPermissionScan.
     */
    public static final String EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE = "EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE";

    private EditText oldOtp;
    private EditText oldSaasPassId;

    private Button btnScanBarcode;

    private Button submitOldAccount;
    /**
     * Read from "extra_pin" in onCreate and handed to each Connection this screen creates;
     * getStringExtra gives null when the launcher did not set it.
     */
    private String pin;
    private TextView saasOtp;
    private TextView saasIdTit;
    private ImageView back;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_add_new_device);
        SetTitleActionBar(getResources().getString(R.string.ADD_NEWDEVICE_TIT));

        pin = getIntent().getStringExtra("extra_pin");
        initSaasPassId();

        oldSaasPassId = (EditText) findViewById(R.id.add_existing_account_sasspassvalue);
        oldOtp = (EditText) findViewById(R.id.add_existing_account_otp);
        // The inherited gesture field is assigned here, before onSwipeView is called.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        submitOldAccount = (Button) findViewById(R.id.add_existing_account_submit);
        saasIdTit = (TextView) findViewById(R.id.saasIdTit);
        saasOtp = (TextView) findViewById(R.id.saasOtpTit);
        btnScanBarcode = (Button) findViewById(R.id.btnScanBarcode);

        // The focus listeners are attached further down, so this initial focus does not run the
        // highlight code.
        oldSaasPassId.requestFocus();

        btnScanBarcode.setOnClickListener(this);
        submitOldAccount.setOnClickListener(this);

        oldSaasPassId.setOnClickListener(this);
        oldOtp.setOnClickListener(this);

        // Each field gets its own watcher instance, which needs the field to know which title to
        // recolor.
        oldSaasPassId.addTextChangedListener(new CustomTextWatcher(oldSaasPassId));
        oldOtp.addTextChangedListener(new CustomTextWatcher(oldOtp));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Only gaining focus is handled; losing focus keeps whatever style the field already has,
        // including the red validation style.
        oldOtp.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    oldOtp.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    saasOtp.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                }
            }
        });

        oldSaasPassId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    oldSaasPassId.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    saasIdTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                }
            }
        });
        back = (ImageView) findViewById(R.id.bt_cancel);
        back.setOnClickListener(this);


    }

    @Override
    public final void onClick(final View v) {
        if (v == submitOldAccount) {
            changeExistingSaaSPass();
        } else if (v == oldSaasPassId) {
            oldSaasPassId.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
            saasIdTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
        } else if (v == oldOtp) {
            oldOtp.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
            saasOtp.setTextColor(getResources().getColor(R.color.dark_blue_sp));

        } else if (v == btnScanBarcode) {
            final Engine engine = Engine.getInstance();
            // A result of -1 is treated as having no camera and only shows an error; any other
            // value goes on to the permission check.
            final int front = engine.hasFrontCamera(getApplicationContext());

            if (front == -1) {
                ErrorDialog.getInstance(this, getString(R.string.DEVICE_NO_CAMERA));
            } else {
                askForPermissionScan(Manifest.permission.CAMERA, 1);
            }

        } else if (v == back) {
            onBackPressed();
        }
    }

    /**
     * When the permission is missing this only asks for it and returns, so the scanner opens only
     * if the permission was already granted when the button was tapped.
     */
    private void askForPermissionScan(String permission,
                                      Integer requestCode) {
        if (ContextCompat.checkSelfPermission(WelcomeAddNewDeviceActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WelcomeAddNewDeviceActivity.this, new String[]{permission}, requestCode);
        } else {
            // The scan comes back through startActivityForResult below, with request code 0, and
            // is handled in onActivityResult.
            Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.putExtra("EXTRA_IS_ACTIVITY_FOR_RESULT", true);
            intent.putExtra(EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE, true);
            intent.putExtra("IS FROM CLONE",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Engine.getInstance().getListsCount();

            startActivityForResult(intent, 0);
            // Called right after starting the activity so these animations replace the default
            // transition.
            overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_down_stay_anim);

        }
    }

    /**
     * Brings back the normal style of its field once the text starts with a digit; it never sets
     * the red style itself.
     */
    private class CustomTextWatcher implements TextWatcher {

        private final EditText mEditText;

        public CustomTextWatcher(final EditText e) {
            mEditText = e;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The length check keeps charAt(0) from running on empty text. Example: typing "4"
            // into a red OTP field restores its style and title color, while text starting with
            // "a" leaves it red.
            if (s.toString().length() != 0) {
                if (Character.isDigit(s.charAt(0))) {
                    mEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    if (mEditText == oldOtp) {
                        saasOtp.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                    }

                    if (mEditText == oldSaasPassId) {
                        saasIdTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                    }
                }
            }
        }

    }

    /**
     * The first four checks only paint offending fields red, so both fields are marked in one
     * pass; the final check alone decides whether to send. Example: an ID of the required length
     * plus an OTP one character short paints only the OTP red and returns. Text longer than the
     * required length is never painted red but still fails the final exact-length check.
     */
    private final void changeExistingSaaSPass() {
        if (oldSaasPassId.getText().toString().length() == 0) {
            oldSaasPassId.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            saasIdTit.setTextColor(Color.RED);
        }
        if (oldOtp.getText().toString().length() == 0) {
            oldOtp.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            saasOtp.setTextColor(Color.RED);
        }
        if (oldOtp.getText().toString().length() < getResources().getInteger(R.integer.LENGTH_CLONE_CODE)) {
            oldOtp.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            saasOtp.setTextColor(Color.RED);
        }

        if (oldSaasPassId.getText().toString().length() < getResources().getInteger(R.integer.LENGTH_SP_ID)) {
            oldSaasPassId.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            saasIdTit.setTextColor(Color.RED);
        }

        // Sending needs both lengths to equal their integer resources exactly; the zero-length
        // tests are covered by that too.
        if (oldSaasPassId.getText().toString().length() == 0 || oldSaasPassId.getText().length() != getResources().getInteger(R.integer.LENGTH_SP_ID)
                || oldOtp.getText().toString().length() == 0 || oldOtp.getText().length() != getResources().getInteger(R.integer.LENGTH_CLONE_CODE)) {
            return;
        } else {
            final Connection connection = new Connection(WelcomeAddNewDeviceActivity.this);
            // The PIN is set and the dialog shown before execute, which gets the request name, the
            // code and then the ID in that order.
            connection.setPin(pin);
            connection.showDialog(RequestType.ACTIVATION_EXISTING_USER);
            connection.execute(RequestType.ACTIVATION_EXISTING_USER.name(), oldOtp.getText().toString(), oldSaasPassId.getText().toString());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is acted on, so a cancelled scan leaves the fields untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String barCode = data.getStringExtra("EXTRA_RESULT");
            // scanned clone code has the form "<otp>;<saaspass id>"
            String[] barParts = barCode.split(";");
            // Example: "123456;ABCD" gives otp_str "123456" and sp_id "ABCD".
            String otp_str = barParts[0];
            String sp_id = barParts[1];
            // The fields are filled for display only; the request below goes out without the
            // length checks of changeExistingSaaSPass.
            oldSaasPassId.setText(sp_id);
            oldOtp.setText(otp_str);
            final Connection connection = new Connection(WelcomeAddNewDeviceActivity.this);
            connection.setPin(pin);
            connection.showDialog(RequestType.ACTIVATION_EXISTING_USER);
            connection.execute(RequestType.ACTIVATION_EXISTING_USER.name(), otp_str, sp_id);
        }
    }
}
