/*
 * Shows one email address passed in through the EMAIL_OBJECT extra, with its verification status,
 * and lets the user ask for a new verification link while it is unverified. onCreate reads the
 * parcelable, binds the views and picks the verified or pending layout. A shared click listener
 * class then sends taps either to the add/edit screen or to resendVerificationLink, which sends an
 * EMAIL_RESEND request through Connection.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;

/**
 * This screen represent the edit email address option
 */
public final class EmailAddressEditActivity extends BaseActivity {

	/**
	 * contain EmailAddress Object
	 */
	public final static String EMAIL_OBJECT = "Email";

	public int email_account_edit_request_Code = 8;

	/**
	 * 
	 * @param savedInstanceState
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_address_edit);
		setTitleActionBar(getResources().getString(R.string.EMAIL_LBL));
		// Callers must put a non-null EmailAddress under EMAIL_OBJECT; otherwise email is null and
		// the getEmailAddress() call below throws.
		email = (EmailAddress) getIntent().getParcelableExtra(EMAIL_OBJECT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View viewLine1 = findViewById(R.id.viewLine1);
		// initialize email_activity id
		txt_email = (TextView) findViewById(R.id.txt_email);
		txt_email_status = (TextView) findViewById(R.id.txt_email_status);
		btn_edit_email = (Button) findViewById(R.id.btn_edit_email);
		btn_edit_email.setVisibility(View.GONE);
		btn_email_resend_verification_link = (Button) findViewById(R.id.btn_email_resend_verification_link);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		txt_email.setText(email.getEmailAddress());
		btn_edit_email.setOnClickListener(new Listener());
		btn_email_resend_verification_link.setOnClickListener(new Listener());
		// Verified addresses hide both actions and the divider and show the active status in a
		// fixed green. Unverified ones keep the resend button visible and show the pending status
		// in dark red.
		if (email.isVerified()) {
			btn_edit_email.setVisibility(View.GONE);
			btn_email_resend_verification_link.setVisibility(View.GONE);
			txt_email_status.setText(R.string.STATUS_ACTIVE);
			txt_email_status.setTextColor(Color.rgb(0, 174, 77));
			viewLine1.setVisibility(View.GONE);
		} else {
			txt_email_status.setText(R.string.STATUS_PENDING);
			txt_email_status.setTextColor(getResources().getColor(
					R.color.dark_red));
		}
	}

	/**
	 * <p>
	 * Represent connection to email/resend for verification email
	 * </p>
	 */
	private void resendVerificationLink() {
		// Each tap builds a new Connection around the current email; the EMAIL_RESEND dialog is
		// shown before the task starts with that type's name.
		Connection request = new Connection(EmailAddressEditActivity.this,
				email);
		request.showDialog(RequestType.EMAIL_RESEND);
		request.execute(RequestType.EMAIL_RESEND.toString());
	}

	/**
	 * handle events
	 */
	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			// Each button has its own Listener instance, so the clicked view is matched by
			// reference against the stored fields; clicks from any other view do nothing.
			if (v == btn_edit_email) {
				Intent intentEmailAddressEdit = new Intent(
						getApplicationContext(),
						EmailAddressAddActivity.class);
				intentEmailAddressEdit.putExtra(
						EmailAddressEditActivity.EMAIL_OBJECT, email);
				intentEmailAddressEdit.putExtra(EmailAddressAddActivity.IS_ADD_EMAIL, false);
				startActivity(intentEmailAddressEdit);
			} else if (v == btn_email_resend_verification_link) {
				EmailAddressEditActivity.this.resendVerificationLink();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private TextView txt_email;

	private TextView txt_email_status;
	private Button btn_edit_email;
	private Button btn_email_resend_verification_link;
	private EmailAddress email;

}
