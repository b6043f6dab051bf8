/*
 * Lets a user register a company by name and email, then shows an outcome dialog and closes
 * itself. On create, a background task first builds the views, then loads saved emails from the
 * database. The result decides which email field is shown: a picker-backed field when emails
 * exist, otherwise a plain typing field. Clicking register validates the visible email and the
 * name, marks bad fields in red, and sends a manual-registration request. When an XMPP response
 * arrives, it picks a success message by whether the stored email is verified, then finishes after
 * two seconds.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.EmailPicker;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.widget.CustomEditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompanyRegistrationActivity extends BaseActivity implements
		XmppResponseListener, View.OnTouchListener {

	private EditText etCompanyName;
	private EditText etTypeCompanyEmail;
	/**
	 * Shown instead of etTypeCompanyEmail only when saved emails exist; its right-hand drawable
	 * opens the email picker through onTouch.
	 */
	private CustomEditText etCompanyEmail;
	private Button btnRegister;
	private View.OnClickListener listener;
	private TextView txtCompanyName;
	private TextView txtCompanyEmail;

	private TextView infoText1;
	private TextView tvDescription;
	/**
	 * Used both as the mailto recipient in sendEmail and as the substring of the help text that
	 * becomes clickable.
	 */
	private String emailFormat = "register@company.example";

	/**
	 * Written on the background thread in InitInBackground and read afterwards in onPostExecute
	 * and onTouch; stays null until the query finishes.
	 */
	private List<EmailAddress> listEmails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature request has to happen before setContentView, so this comes first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_registration_layout);
		setTitleActionBar(getString(R.string.COMPANY_REGISTRATION_TIT));
		listener = new Listener();
		// The task's onPreExecute calls init on the UI thread, so every view field is set before
		// onPostExecute picks which email field to show.
		new InitInBackground().execute();

	}

	private void init() {

		infoText1 = (TextView) findViewById(R.id.infoText1);
		txtCompanyEmail = (TextView) findViewById(R.id.txtCompanyEmail);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);
		txtCompanyEmail.setText(getString(R.string.COMPANY_EMAIL_TXT) + "*");
		etTypeCompanyEmail = (EditText) findViewById(R.id.etTypeCompanyEmail);
		etCompanyName = (EditText) findViewById(R.id.etCompanyName);
		etCompanyEmail = (CustomEditText) findViewById(R.id.etCompanyEmail);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		// Colours and bolds everything from the first line break of the formatted warning to its
		// end; the text before the break keeps its normal style.
		SpannableStringBuilder spanText = new SpannableStringBuilder(
				getString(R.string.COMPANY_REGISTRATION_WARNING_1,
						getString(R.string.COMPANY_REGISTRATION_WARNING_1_PARAM)));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.rgb(0xff, 0x7f, 0x00));
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		spanText.setSpan(blueSpan, spanText.toString().indexOf("\n"),
				spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spanText.setSpan(bss, spanText.toString().indexOf("\n"),
				spanText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		infoText1.setText(spanText);

		String text = getString(R.string.COMPANY_REGISTRATION_HELP);
		// Span bounds run from the first to the last occurrence of emailFormat; with a single
		// occurrence at index 10, start is 10 and end is 10 + 24 = 34.
		int startIndex = text.indexOf(emailFormat);
		int endIndex = text.lastIndexOf(emailFormat) + emailFormat.length();
		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		// SPANNABLE makes getText return a Spannable, so the cast below can add the clickable span
		// in place; LinkMovementMethod is what delivers taps to it.
		tvDescription.setText(text, TextView.BufferType.SPANNABLE);
		Spannable mySpannable = (Spannable) tvDescription.getText();
		ClickableSpan myClickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				sendEmail();
			}
		};
		mySpannable.setSpan(myClickableSpan, startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the name field and the button get listeners here; the email fields get theirs in
		// onPostExecute once it is known which one is shown.
		etCompanyName.setOnClickListener(listener);
		etCompanyName.addTextChangedListener(new CustomTextWatcher(
				etCompanyName));
		btnRegister.setOnClickListener(listener);

	}

	/**
	 * Opens a mail app addressed to emailFormat, with the subject built from the string resource
	 * and the username that FenveDexService returns for the engine's ckey bytes.
	 */
	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", emailFormat, null));
		byte[] ckey = Engine.getInstance().getCkey();
		String scKey = new String(
				FenveDexService.getInstance(getApplicationContext())
						.getUsername(ckey));
		try {
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.REGISTER_EMAIL_SUBJECT,
							scKey));
			startActivity(emailIntent);
		} catch (Exception e) {
			ErrorDialog.getInstance(this,
					getString(R.string.ERROR_NO_EMAILAPPLICATION_FOUND));
		}
	}

	@Override
	public void onXmppMessageReceived(String from, MainResponse mainResponse) {

		// Moved to the UI thread because it reads views and shows dialogs.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String email = null;
				// Reads from whichever email field onPostExecute made visible; if neither is
				// visible, no dialog is shown but the activity still closes.
				if (etTypeCompanyEmail.getVisibility() == View.VISIBLE) {
					email = etTypeCompanyEmail.getText().toString();
				} else if (etCompanyEmail.getVisibility() == View.VISIBLE) {
					email = etCompanyEmail.getText().toString();
				}
				if (email != null) {
					EmailAddress emailByAddress = DBController
							.getEmailByAddress(getApplicationContext(), email);
					// A missing database row or an unverified address both lead to the message
					// saying verification is still required.
					if (emailByAddress != null && emailByAddress.isVerified()) {
						SuccessDialog.getInstance(
								CompanyRegistrationActivity.this,
								getString(R.string.COMPANY_REGISTRATION_SUCCEED));
					} else {
						SuccessDialog
								.getInstance(
										CompanyRegistrationActivity.this,
										getString(R.string.COMPANY_REGISTRATION_SUCCEED_VERIFICATION_REQUIRED));
					}
				}

				// The Handler is bound to the UI thread's looper here, so finish runs on that
				// thread two seconds later, leaving the dialog visible until then.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						finish();
						activity.overridePendingTransition(R.anim.push_left_out,
								R.anim.push_left_in);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Shared by the register button and the input fields; for inputs it restores the focused
	 * background and the dark blue label colour.
	 */
	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Pattern sPattern = Pattern
					.compile("(\\w.+@[^-_]+[^_]+[\\w.\\-][^_]\\w)");
			// Only the visible email field is validated and sent. checkForEmail paints errors for
			// the email and the name, and isReadyToCreateCompany decides whether the request goes
			// out.
			if (v == btnRegister) {
				if (etCompanyEmail.getVisibility() == View.VISIBLE) {
					Matcher mcompanyEmail = sPattern.matcher(etCompanyEmail
							.getText().toString());
					checkForEmail(mcompanyEmail, etCompanyEmail);

					Matcher companyEmailMatcher = sPattern
							.matcher(etCompanyEmail.getText().toString());

					if (isReadyToCreateCompany(companyEmailMatcher,
							etCompanyName.getText().toString())) {
						sendCompanyManualRegistrator(etCompanyEmail.getText()
								.toString(), etCompanyName.getText().toString());
					}
				} else if (etTypeCompanyEmail.getVisibility() == View.VISIBLE) {
					Matcher mcompanyEmail = sPattern
							.matcher(etTypeCompanyEmail.getText().toString());
					checkForEmail(mcompanyEmail, etTypeCompanyEmail);

					Matcher companyEmailMatcher = sPattern
							.matcher(etTypeCompanyEmail.getText().toString());

					if (isReadyToCreateCompany(companyEmailMatcher,
							etCompanyName.getText().toString())) {
						sendCompanyManualRegistrator(etTypeCompanyEmail
								.getText().toString(), etCompanyName.getText()
								.toString());
					}
				}
			} else if (v == etCompanyEmail) {
				// setBackground with the two-argument getDrawable needs API 21; older devices use
				// the deprecated pair.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					etCompanyEmail.setBackground(getResources().getDrawable(
							R.drawable.focus_edit_text, null));
				} else {
					etCompanyEmail.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
				}
				txtCompanyEmail.setTextColor(ContextCompat.getColor(
						CompanyRegistrationActivity.this,
						R.color.dark_blue_sp));

			} else if (v == etTypeCompanyEmail) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					etTypeCompanyEmail.setBackground(getResources()
							.getDrawable(R.drawable.focus_edit_text, null));
				} else {
					etTypeCompanyEmail.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
				}
				txtCompanyEmail.setTextColor(ContextCompat.getColor(
						CompanyRegistrationActivity.this,
						R.color.dark_blue_sp));

			} else if (v == etCompanyName) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					etCompanyName.setBackground(getResources().getDrawable(
							R.drawable.focus_edit_text, null));
				} else {
					etCompanyName.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
				}
				txtCompanyName.setTextColor(ContextCompat.getColor(
						CompanyRegistrationActivity.this,
						R.color.dark_blue_sp));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getRawX() >= (etCompanyEmail.getRight() - etCompanyEmail
					.getCompoundDrawables()[2].getBounds().width())) {
				EmailPicker pickEmailDialog = new EmailPicker(this,
						etCompanyEmail);
				pickEmailDialog.showEmailPicker(listEmails);
				return true;
			}
		}
		return false;
	}

	/**
	 * Undoes the red validation style once the watched field has text; clearing a field leaves
	 * whatever style it already had.
	 */
	private class CustomTextWatcher implements TextWatcher {

		private final EditText mEditText;

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().isEmpty()) {
				// Any watched field other than the name is treated as an email field, and only the
				// visible email field's background is reset.
				if (mEditText == etCompanyName) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						etCompanyName.setBackground(getResources()
								.getDrawable(R.drawable.focus_edit_text, null));
					} else {
						etCompanyName.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.focus_edit_text));
					}
					txtCompanyName.setTextColor(ContextCompat.getColor(
							CompanyRegistrationActivity.this,
							R.color.dark_blue_sp));
				} else {
					txtCompanyEmail.setTextColor(ContextCompat.getColor(
							CompanyRegistrationActivity.this,
							R.color.dark_blue_sp));
					if (etCompanyEmail.getVisibility() == View.VISIBLE) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							etCompanyEmail
									.setBackground(getResources()
											.getDrawable(
													R.drawable.focus_edit_text,
													null));
						} else {
							etCompanyEmail.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.focus_edit_text));
						}
					} else if (etTypeCompanyEmail.getVisibility() == View.VISIBLE) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							etTypeCompanyEmail.setBackground(getResources()
									.getDrawable(R.drawable.focus_edit_text,
											null));
						} else {
							etTypeCompanyEmail
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.focus_edit_text));
						}
					}

				}
			}
		}
	}

	/**
	 * Runs the database read off the UI thread; the String type parameters carry nothing, since
	 * doInBackground always returns null.
	 */
	private class InitInBackground extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			init();
		}

		@Override
		protected String doInBackground(String... params) {
			listEmails = DBController
					.getAllEmails(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty list hides the picker field and shows the typing field; onTouch is
			// attached only in the picker case, so it never runs without a non-empty list.
			if (listEmails != null && listEmails.size() > 0) {
				etCompanyEmail.setVisibility(View.VISIBLE);
				etTypeCompanyEmail.setVisibility(View.GONE);
				etCompanyEmail.setOnClickListener(listener);
				etCompanyEmail.setOnTouchListener(CompanyRegistrationActivity.this);
				etCompanyEmail
						.addTextChangedListener(new CustomTextWatcher(
								etCompanyEmail));
			} else {
				etCompanyEmail.setVisibility(View.GONE);
				etTypeCompanyEmail.setVisibility(View.VISIBLE);
				etTypeCompanyEmail.setOnClickListener(listener);
				etTypeCompanyEmail
						.addTextChangedListener(new CustomTextWatcher(
								etTypeCompanyEmail));
			}
		}
	}

	/**
	 * Only marks errors and returns nothing; fields that pass are left as they were, so an earlier
	 * red state stays until CustomTextWatcher or a click resets it.
	 */
	private void checkForEmail(Matcher m, EditText et) {
		// matches needs the whole text to fit the pattern, not just a part of it.
		if (!m.matches()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				et.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				et.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
			}
			txtCompanyEmail.setTextColor(Color.RED);
		}

		if (etCompanyName.getText().toString().length() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				etCompanyName.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				etCompanyName.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.validation_edit_text));
			}
			txtCompanyName.setTextColor(Color.RED);
		}
	}

	/**
	 * Returns true only when the whole email matches the pattern and the name is non-empty; the
	 * parameter hides the field of the same name.
	 */
	private boolean isReadyToCreateCompany(Matcher companyEmailMatcher,
			String etCompanyName) {

		if (!companyEmailMatcher.matches())
			return false;
		if (etCompanyName.length() == 0 || etCompanyName.equals(""))
			return false;

		return true;

	}

	/**
	 * Shows a progress dialog for this request type, then runs the Connection task on the shared
	 * thread pool with the request type name, email and company name as its three parameters.
	 */
	private void sendCompanyManualRegistrator(String companyEmail,
			String companyName) {
		Connection connection = new Connection(CompanyRegistrationActivity.this);
		connection.showDialog(RequestType.COMPANY_MANUAL_REGISTRATION);
		connection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				RequestType.COMPANY_MANUAL_REGISTRATION.name(), companyEmail,
				companyName);
	}

}
