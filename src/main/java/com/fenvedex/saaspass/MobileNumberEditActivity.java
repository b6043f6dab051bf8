/*
 * Shows one phone number's verification and recovery state and sends the server requests that
 * change it. On every resume, init reloads the Phone passed in the intent, replacing it with the
 * stored copy that has the same id, then shows or hides panels from that state. Clicks build a
 * Connection around the shared phone field and execute PHONE_VERIFY, RESEND_PHONE or
 * PHONE_RECOVERY requests. Recovery setup first goes through EnterPinActivity and continues in
 * onActivityResult. While a phone is present, an SMS receiver fills the verification field from
 * incoming message text.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.IncomingSms;
import com.fenvedex.saaspass.interfaces.SmsVerificationInterface;
import com.fenvedex.saaspass.model.Phone;

import java.util.List;

/**
 * Clicks are split between two handlers: the activity's own onClick handles the
 * delete-confirmation and setup-recovery views, and the inner Listener handles edit, verify,
 * resend and the code field.
 */
public final class MobileNumberEditActivity extends BaseActivity implements OnClickListener, SmsVerificationInterface {

    /**
     * Intent extra key under which callers pass the Phone parcelable; MobileNumberRecoveryActivity
     * reads the same key.
     */
    public static final String PHONE_OBJECT = "Phone";

    private EditText etVerificationCode;
    private TextView labelCode;
    private TextView verificationTit;
    private LinearLayout layout;
    private Button btnVerify;
    private Button btnResendCode;
    private Button buttonEdit;
    private Phone phone;
    private Button btnVerifyDeleteMobile;
    private Button btnResendDeleteMobile;
    private Button btnCancleDeleteMobile;
    private EditText txtDeleteMobileCode;
    private LinearLayout llVerifyDeleteMobile;
    private TextView txtHintDeleteMobile;
    private TextView lblDeleteMobileCode;
    /**
     * Read from shared preferences in init with a default of false; when true, the setup-recovery
     * panel stays hidden even if no recovery phone exists.
     */
    private boolean recoveryTurnedOff;
    private Button btnSetupRecovery;
    private LinearLayout llSetupRecovery;

    private LinearLayout llRecoveryStatus;

    private TextView llRecoveryStatusHint;

    /**
     * Kept in a field so the receiver registered on one resume can be unregistered on the next
     * resume and in onDestroy.
     */
    private IncomingSms smsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mobile_number_edit);
        setTitleActionBar(getResources().getString(R.string.MOBILE_NUMBER_TEXT));
    }

    @Override
    public void onResume() {
        super.onResume();

        // init runs on each resume rather than once, so the phone and the panel visibility are
        // refreshed from the database whenever the screen returns, for example after
        // EnterPinActivity or another screen closes.
        init();

        final TextView mobileNumber = (TextView) findViewById(R.id.txtMobileNumber),
                mobileStatus = (TextView) findViewById(R.id.txtMobileStatus);

        // A new Listener is attached on every resume because init has just re-fetched the views it
        // compares against by identity.
        final Listener mListener = new Listener();
        buttonEdit.setOnClickListener(mListener);
        btnVerify.setOnClickListener(mListener);
        etVerificationCode.setOnClickListener(mListener);
        btnResendCode.setOnClickListener(mListener);

        if (phone != null) {
            mobileNumber.setText(phone.getPhoneNumber());
            if (phone.isVerified()) {
                mobileStatus.setText(getResources().getString(R.string.STATUS_ACTIVE));
                mobileStatus.setTextColor(Color.rgb(0, 174, 77));
                // A verified number needs no code entry, so the verification block, the edit
                // button and the divider line are hidden.
                layout.setVisibility(LinearLayout.GONE);
                buttonEdit.setVisibility(LinearLayout.GONE);
                findViewById(R.id.viewLine).setVisibility(View.GONE);
            } else {
                mobileStatus.setText(getResources().getString(R.string.STATUS_PENDING));
                mobileStatus.setTextColor(getResources().getColor(R.color.dark_red));
            }

            // Drop the receiver from an earlier resume so only one stays registered
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
            smsReceiver = new IncomingSms(this);
            // With no phone the receiver is never registered, so onSMSReceived only fires while a
            // phone is shown.
            registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }

    }

    private void init() {
        SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");

        Intent intent = getIntent();
        // The intent copy may be stale. The loop swaps in the database phone with the same id, so
        // the flags checked below reflect stored state. If no id matches, the intent copy is kept.
        phone = intent.getParcelableExtra(PHONE_OBJECT);

        if (phone != null) {
            List<Phone> phoneList = DBController.getAllPhones(getApplicationContext());
            for (int i = 0; i < phoneList.size(); i++) {
                if (phoneList.get(i).getId().equals(phone.getId())) {
                    phone = phoneList.get(i);
                }
            }
        }

        //---Delete phone verify elements
        llVerifyDeleteMobile = (LinearLayout) findViewById(R.id.llVerifyDeleteMobile);
        txtDeleteMobileCode = (EditText) findViewById(R.id.txtDeleteMobileCode);
        lblDeleteMobileCode = (TextView) findViewById(R.id.lblDeleteMobileCode);
        btnVerifyDeleteMobile = (Button) findViewById(R.id.btnVerifyDeleteMobile);
        btnResendDeleteMobile = (Button) findViewById(R.id.btnResendDeleteMobile);
        btnCancleDeleteMobile = (Button) findViewById(R.id.btnCancleDeleteMobile);
        txtHintDeleteMobile = (TextView) findViewById(R.id.txtHintDeleteMobile);
        labelCode = (TextView) findViewById(R.id.labelCode);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
        btnCancleDeleteMobile.setOnClickListener(this);
        btnResendDeleteMobile.setOnClickListener(this);
        btnVerifyDeleteMobile.setOnClickListener(this);
        txtDeleteMobileCode.setOnClickListener(this);
        //---Delete phone verify elements

        etVerificationCode = (EditText) findViewById(R.id.txtVerificationCode);
        verificationTit = (TextView) findViewById(R.id.verificationTit);

        btnVerify = (Button) findViewById(R.id.btnVerify);

        buttonEdit = (Button) findViewById(R.id.btnEdit);
        buttonEdit.setVisibility(Button.GONE);

        btnResendCode = (Button) findViewById(R.id.btnResendCode);

        layout = (LinearLayout) findViewById(R.id.ll);

        btnSetupRecovery = (Button) findViewById(R.id.btnSetupRecovery);
        btnSetupRecovery.setOnClickListener(this);
        llSetupRecovery = (LinearLayout) findViewById(R.id.llSetupRecovery);

        llRecoveryStatus = (LinearLayout) findViewById(R.id.llRecoveryStatus);
        llRecoveryStatusHint = (TextView) findViewById(R.id.llRecoveryStatusHint);

        recoveryTurnedOff = spController.getValue("recovery_turned_off", false);

        // Every recovery panel is hidden first so that a resume after a status change leaves no
        // stale panel visible. The branches below then re-show only what the current phone allows,
        // and a missing or unverified phone shows none.
        llVerifyDeleteMobile.setVisibility(View.GONE);
        llSetupRecovery.setVisibility(View.GONE);
        llRecoveryStatus.setVisibility(View.GONE);
        llRecoveryStatusHint.setVisibility(View.GONE);
        if (phone != null) {
            if (phone.isVerified()) {
                if (phone.isUsedForRecovery()) {
                    llRecoveryStatus.setVisibility(View.VISIBLE);
                    llRecoveryStatusHint.setVisibility(View.VISIBLE);

                    if (phone.getConfirmationStatus().equals(RecoveryConfirmationStatus.DELETE_NUMBER)) {
                        llVerifyDeleteMobile.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For a phone that is not the recovery phone, setup is offered only when no
                    // recovery phone exists, the status is not DELETE_NUMBER and recovery is not
                    // turned off. For example, a DELETE_NUMBER status with no recovery phone shows
                    // the delete panel and keeps setup hidden.
                    Phone recoveryPhone = DBController.getRecoveryPhone(getApplicationContext());
                    if (recoveryPhone == null) {
                        if (phone.getConfirmationStatus().equals(RecoveryConfirmationStatus.DELETE_NUMBER)) {
                            llVerifyDeleteMobile.setVisibility(View.VISIBLE);
                        } else if (!recoveryTurnedOff) {
                            llSetupRecovery.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (phone.getConfirmationStatus().equals(RecoveryConfirmationStatus.DELETE_NUMBER)) {
                            llVerifyDeleteMobile.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSMSReceived(String smsBody) {
        // Only the first six characters are kept, so the body "123456 rest" becomes "123456".
        // Bodies of six characters or fewer go in unchanged.
        if (smsBody.length() > 6) {
            smsBody = smsBody.substring(0, 6);
        }
        etVerificationCode.setText(smsBody);
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancleDeleteMobile:
                Connection cancelConnection = new Connection(MobileNumberEditActivity.this, phone);
                cancelConnection.showDialog(RequestType.PHONE_RECOVERY);
                // Cancel, resend, verify and add-recovery all use the PHONE_RECOVERY request and
                // differ only in the confirmation code sent as the second argument.
                cancelConnection.execute(RequestType.PHONE_RECOVERY.name(),
                        RecoveryConfirmationStatus.CANCEL_ACTION.getConfirmationCode().toString());
                break;
            case R.id.btnResendDeleteMobile:
                Connection resendDeleteConnection = new Connection(MobileNumberEditActivity.this, phone);
                resendDeleteConnection.showDialog(RequestType.PHONE_RECOVERY);
                resendDeleteConnection.execute(RequestType.PHONE_RECOVERY.name(),
                        RecoveryConfirmationStatus.RESEND_VERIFICATION_CODE.getConfirmationCode().toString());
                break;
            case R.id.btnVerifyDeleteMobile:
                // The typed delete code is stored on the shared phone before the Connection is
                // built so the request carries it. Unlike btnVerify, no length check is made here.
                phone.setPhoneVCode(txtDeleteMobileCode.getText().toString());
                Connection verifyDeleteConnection = new Connection(MobileNumberEditActivity.this, phone);
                verifyDeleteConnection.showDialog(RequestType.PHONE_RECOVERY);
                verifyDeleteConnection.execute(RequestType.PHONE_RECOVERY.name(),
                        RecoveryConfirmationStatus.VERIFY_NUMBER.getConfirmationCode().toString());
                break;
            case R.id.txtDeleteMobileCode:
                // Tapping the field restores the normal styling of the field and its label.
                txtDeleteMobileCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                lblDeleteMobileCode.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                break;
            case R.id.btnSetupRecovery:
                Intent enterPinActivity = new Intent(getApplicationContext(), EnterPinActivity.class);
                enterPinActivity.putExtra("isActivityForResult", true);
                enterPinActivity.putExtra("isChangePin", false);
                // Request code 5 ties this launch to onActivityResult, which sends ADD_RECOVERY
                // only after the PIN screen returns RESULT_OK.
                startActivityForResult(enterPinActivity, 5);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the tutorial, back marks the tutorial as skipped, commits that
        // synchronously, and opens MenuScreenActivity with CLEAR_TOP before finishing.
        // super.onBackPressed still runs afterwards in both cases.
        if (getIntent().getBooleanExtra("isFromTutorial", false)) {
            SharedPreferences.Editor spController = getSharedPreferences(
                    "myCustomSharedPrefs", 0).edit();
            spController.putBoolean("isTutorialSkip", true);
            spController.commit();
            Intent mainActivity = new Intent(getApplicationContext(),
                    MenuScreenActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled PIN entry or a different request code, sends
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Connection setUpRecoveryConnection = new Connection(MobileNumberEditActivity.this, phone);
            setUpRecoveryConnection.showDialog(RequestType.PHONE_RECOVERY);
            setUpRecoveryConnection.execute(RequestType.PHONE_RECOVERY.name(),
                    RecoveryConfirmationStatus.ADD_RECOVERY.getConfirmationCode().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the last registration made in onResume, so the receiver does not outlive the
        // activity.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * Handles the verification-code views by comparing the clicked view to the fields by identity,
     * which works because the fields and this listener are refreshed together on each resume.
     */
    private class Listener implements OnClickListener {
        public void onClick(View v) {
            if (v == etVerificationCode) {
                etVerificationCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.focus_edit_text));
                labelCode.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                verificationTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                btnVerify.setClickable(true);
            } else if (v == buttonEdit) {
                Intent mobileEdit = new Intent(getBaseContext(), MobileNumberAddActivity.class);
                mobileEdit.putExtra(PHONE_OBJECT, phone);
                mobileEdit.putExtra(MobileNumberAddActivity.ACTION_TYPE_EDIT, true);
                startActivity(mobileEdit);
                // The edit screen replaces this one instead of stacking on top of it.
                finish();
            } else if (v == btnVerify) {
                // The code must be at least as long as the LENGTH_VERIFICATION_CODE resource. With
                // a limit of 6, "12345" gets red error styling and no request, while "123456" is
                // stored on the phone and sent as PHONE_VERIFY.
                if (etVerificationCode.getText().toString().length() >= getResources().getInteger(R.integer.LENGTH_VERIFICATION_CODE)) {
                    String verificationCode = etVerificationCode.getText().toString();
                    phone.setPhoneVCode(verificationCode);
                    Connection connVerifyMobile = new Connection(MobileNumberEditActivity.this, phone);
                    connVerifyMobile.showDialog(RequestType.PHONE_VERIFY);
                    connVerifyMobile.execute(RequestType.PHONE_VERIFY.name());
                } else {
                    etVerificationCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
                    verificationTit.setTextColor(Color.RED);
                    labelCode.setTextColor(Color.RED);
                }
            }

            // This is a separate if rather than an else-if, but a view equals only one field, so
            // only one branch acts. Resend also clears any red error styling left by a failed
            // verify.
            if (v == btnResendCode) {
                etVerificationCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.focus_edit_text));
                labelCode.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                verificationTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                Connection connResendMobile = new Connection(MobileNumberEditActivity.this, phone);
                connResendMobile.showDialog(RequestType.RESEND_PHONE);
                connResendMobile.execute(RequestType.RESEND_PHONE.name());
            }
        }
    }
}
