/*
 * Lets the user confirm account recovery with a verification code sent to the recovery phone
 * number. The number and PIN come from intent extras whose keys depend on whether the screen was
 * opened from the PIN fragment. The code can be typed or filled in by an SMS receiver, which is
 * re-registered on each resume and unregistered on destroy. Verify sends number, code and PIN
 * through Connection. Resend asks for a new code. Cancel and back clear the stored
 * "waitingRecovery" preferences, hand the PIN back to Engine and restart WelcomeActivity.
 */
package com.fenvedex.saaspass;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.IncomingSms;
import com.fenvedex.saaspass.interfaces.SmsVerificationInterface;

public final class WelcomeMobileNumberRecoveryVerify extends BaseActivityWelcome implements OnClickListener, SmsVerificationInterface {
	public static final String	EXTRA_RECOVERY_PHONE_NUMBER	= "extra_recovery_phone_number";
	private ImageView			cancel;
	private Button				btnVerify;
	private Button				btnResendCode;
	private EditText			txtVerificationCode;
	private TextView			recoveryPhoneNum;
	private String				recoveryPhoneNumber;
	private TextView			verificationTit;
	private IncomingSms			smsReceiver;
	private boolean				isFromPinFragment;
	private String				pin;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome_recovery_mobile_number_verify);

		SetTitleActionBar(getResources().getString(R.string.SAASPASSRECOVERY_TEXT));

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Any receiver from an earlier resume is unregistered before a new one is made, so only
		// one is ever registered by this activity.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		smsReceiver = new IncomingSms(this);

		// The receiver gets this activity as its SmsVerificationInterface, so a matching SMS ends
		// up in onSMSReceived.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	private void init() {
		isFromPinFragment = getIntent().getBooleanExtra("isFromPinFragment", false);
		// The two launch paths use different extra keys for the same two values.
		if (isFromPinFragment) {
			recoveryPhoneNumber = getIntent().getStringExtra("phone_number_recovery");
			pin = getIntent().getStringExtra("extra_pin_created");
		} else {
			recoveryPhoneNumber = getIntent().getStringExtra(EXTRA_RECOVERY_PHONE_NUMBER);
			pin = getIntent().getStringExtra("extra_pin");
		}

		txtVerificationCode = (EditText) findViewById(R.id.txtVerificationCode);
		txtVerificationCode.setOnClickListener(this);
		verificationTit = (TextView) findViewById(R.id.verificationTit);
		recoveryPhoneNum = (TextView) findViewById(R.id.recoveryNumber);
		btnVerify = (Button) findViewById(R.id.btnVerify);
		btnResendCode = (Button) findViewById(R.id.btnResendCode);
		cancel = (ImageView) findViewById(R.id.bt_cancel);
		btnResendCode.setOnClickListener(this);
		btnVerify.setOnClickListener(this);
		cancel.setOnClickListener(this);

		recoveryPhoneNum.setText(recoveryPhoneNumber);
	}

	@Override
	public synchronized void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnVerify:
			// Codes shorter than the configured length are not sent; the field and title turn red
			// until the field is tapped again.
			if (txtVerificationCode.getText().toString().length() < getResources().getInteger(R.integer.LENGTH_RECOVERY_VERIFICATION_CODE)) {
				txtVerificationCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
				verificationTit.setTextColor(Color.RED);
			} else {
				Connection connection = new Connection(this);
				// The PIN is given to the Connection before the request runs; the arguments are
				// the request name, the recovery number and the typed code.
				connection.setPin(pin);
				connection.showDialog(RequestType.RECOVERY_WITH_VERIFICATION_CODE);
				connection.execute(RequestType.RECOVERY_WITH_VERIFICATION_CODE.name(), recoveryPhoneNumber, txtVerificationCode.getText().toString());
			}
			break;

		case R.id.btnResendCode:
			Connection smscon = new Connection(this);
			smscon.showDialog(RequestType.RESEND_VERIFICATION_CODE_FOR_RECOVERY_PROCESS);
			smscon.execute(RequestType.RESEND_VERIFICATION_CODE_FOR_RECOVERY_PROCESS.toString(), recoveryPhoneNumber);
			break;

		case R.id.btnCancle:
			finish();
			overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
			break;

		case R.id.bt_cancel:
			// Cancelling clears the pending recovery state, so the welcome screen does not resume
			// it.
			new SPController(getApplicationContext(), "waitingRecovery").remove();
			Engine.getInstance().setPin(pin);
			BaseActivity.startNewMainActivity(this, WelcomeActivity.class);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case R.id.txtVerificationCode:
			txtVerificationCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
			verificationTit.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		new SPController(getApplicationContext(), "waitingRecovery").remove();
		Engine.getInstance().setPin(pin);
		BaseActivity.startNewMainActivity(this, WelcomeActivity.class);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Only fills the field; the code is still sent when the user taps verify.
	 */
	@Override
	public void onSMSReceived(final String verificationCode) {
		txtVerificationCode.setText(verificationCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onResume.
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
		}
	}

}
