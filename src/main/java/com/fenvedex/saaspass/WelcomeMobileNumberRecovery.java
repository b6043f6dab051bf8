/*
 * Collects a recovery phone number as a "+" country prefix field plus a national number field, and
 * sends it to start account recovery. The prefix watcher keeps a leading "+", finds the matching
 * country in the list loaded from the database and shows its name. When the prefix is full, it
 * pushes any extra digits into the number field. The number watcher strips formatting characters
 * into phoneNumber and rewrites the field through PhoneNumberFormater, using isTextChanged to
 * ignore the call its own setText causes. A country picked in the chooser activity comes back
 * through onActivityResult. The add button runs addNewMobNum, which marks bad input red and sends
 * only a "+digits" number within the length limits.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.PhoneNumber;
import com.fenvedex.saaspass.helpers.PhoneNumberFormater;
import com.fenvedex.saaspass.model.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Both EditTexts and the country row report clicks here, and both EditTexts report focus changes
 * here, so error colours set by addNewMobNum are cleared as soon as the user touches a field
 * again.
 */
public final class WelcomeMobileNumberRecovery extends BaseActivityWelcome implements OnFocusChangeListener, OnClickListener {

	private Button				buttonAdd;
	private EditText			editMobileNumberAdd, editPrefix;
	private TextView			litChooseCountry;
	private RelativeLayout		rlCountryChooser;
	private List<Country>		listCountry;
	/**
	 * Last country whose prefix matched exactly. It keeps that value while the prefix grows past a
	 * match, and is cleared only when the prefix is back to a bare "+".
	 */
	private Country				lastSelectedCountry	= null;
	/**
	 * Digits of the number field with spaces, dashes and parentheses removed; this is what gets
	 * validated and sent, not the formatted field text.
	 */
	private String				phoneNumber			= "";
	private PhoneNumber			tmpPhone;
	/**
	 * Set just before the code rewrites the number field itself, so that the number watcher skips
	 * the one change that setText triggers.
	 */
	private boolean				isTextChanged		= false;

	private final TextWatcher	watch				= new TextWatcher() {

														// Runs on every prefix edit and recomputes
														// phoneNumber from the number field, so the digits
														// stay in step even when only the prefix changed.
														@Override
														public void afterTextChanged(final Editable s) {
															phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "");

															// A length of one means only "+" is left, so no
															// country applies.
															if (editPrefix.length() == 1) {
																lastSelectedCountry = null;
																litChooseCountry.setText(getResources().getString(R.string.MOBILE_NUMBER_COUNTRY_CODE));
															}

															// If the "+" was deleted it is put back with the
															// cursor after it; this setText re-enters the
															// watcher, which then takes the length-one branch.
															if (editPrefix.length() == 0) {
																editPrefix.setText("+");
																Selection.setSelection(editPrefix.getText(), editPrefix.getText().length());
															} else if (editPrefix.length() > 1) {
																// The whole prefix text, "+" included, is compared
																// with each country's prefix, so "+38" and "+385"
																// are looked up separately.
																Country country = getCountryByPrefix(editPrefix.getText().toString());
																if (country == null) {
																	litChooseCountry.setText(getResources().getString(R.string.MOBILE_NUMBER_INVALID_COUNTRY_CODE));
																} else {
																	litChooseCountry.setText(country.getName());
																	lastSelectedCountry = country;
																}
																// Suppose the limit is 5: typing "+385" matches a
																// country, then "+3859" finds none but
																// lastSelectedCountry still holds the earlier match.
																// The prefix is cut back to "+385", and "9" moves
																// into the number field.
																if (editPrefix.length() == getResources().getInteger(R.integer.LENGTH_PHONE_NUMBER_PREFIX) && lastSelectedCountry != null) {

																	// The prefix field is full: keep only the country prefix there and move the remaining
																	// digits into the number field
																	String tmpPhone = editPrefix.getText().toString();

																	// This setText re-enters the watcher with the
																	// shorter prefix, which matches again and puts the
																	// country name back on the label.
																	editPrefix.setText(lastSelectedCountry.getPhonePrefix().replace(" ", ""));

																	editMobileNumberAdd.setText(tmpPhone.replace(lastSelectedCountry.getPhonePrefix(), ""));
																	// Setting the number field above already ran the
																	// number watcher; phoneNumber is then overwritten
																	// with the raw remaining digits.
																	phoneNumber = tmpPhone.replace(lastSelectedCountry.getPhonePrefix(), "");
																	editMobileNumberAdd.requestFocus();
																	Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());
																}

															}
														}

														// Restores the normal colours before any prefix
														// edit, undoing red error marks from an earlier add
														// attempt.
														@Override
														public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
															editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
															editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));
															editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
															litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
														}

														@Override
														public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
														}

													};

	private final TextWatcher	mobileNumberTextWatcher	= new TextWatcher() {

															@Override
															public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
															}

															@Override
															public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
															}

															// The flag check must come first: the setText below
															// calls this method again at once, and without the
															// flag each formatting pass would trigger another.
															@Override
															public void afterTextChanged(final Editable arg0) {
																if (!isTextChanged) {
																	phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "");

																	// With only "+" in the prefix there is no country
																	// code to format by, so the number is left as typed.
																	if (!editPrefix.getText().toString().equals("+")) {
																		// The digits after "+" become the numeric country
																		// code; for "+385" it is 385.
																		int countryCode = Integer.parseInt(editPrefix.getText().toString().replace("+", ""));

																		tmpPhone = PhoneNumberFormater.formatAsYourType(editPrefix.getText().toString() + phoneNumber, countryCode,
																				editPrefix.getText().toString());
																		// Skip the watcher call caused by the setText below
																		isTextChanged = true;
																		editMobileNumberAdd.setText(tmpPhone.getFormatedNumber());
																	}

																	Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());

																} else {
																	isTextChanged = false;
																}
															}

														};

	/**
	 * requestWindowFeature has to run before content is set, so it comes first.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome_recovery_mobile_number);
		// The same list serves the prefix lookups and is passed to the country chooser.
		listCountry = DBController.getAllCountries(getApplicationContext());

		buttonAdd = (Button) findViewById(R.id.bt_add_mobile_number);
		editMobileNumberAdd = (EditText) findViewById(R.id.ed_add_mobile_number);
		editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));
		editPrefix = (EditText) findViewById(R.id.editPrefix);
		litChooseCountry = (TextView) findViewById(R.id.litChooseCountry);

		// The overlay is stored in the inherited gesture field before onSwipeView runs.
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		SetTitleActionBar(getResources().getString(R.string.SAASPASSRECOVERY_TEXT));
		buttonAdd.setOnClickListener(this);
		editMobileNumberAdd.setOnClickListener(this);
		editPrefix.setOnClickListener(this);
		rlCountryChooser = (RelativeLayout) findViewById(R.id.rlCountryChooser);
		rlCountryChooser.setOnClickListener(this);
		editPrefix.requestFocus();
		Selection.setSelection(editPrefix.getEditableText(), editPrefix.getText().length());
		// Watchers are attached last, so the focus and selection setup above does not run them.
		editPrefix.addTextChangedListener(watch);
		editMobileNumberAdd.addTextChangedListener(mobileNumberTextWatcher);

		editMobileNumberAdd.setOnFocusChangeListener(this);
		editPrefix.setOnFocusChangeListener(this);
		initBackButton();
	}

	/**
	 * Removes leading zeros one at a time, e.g. "0911234567" becomes "911234567", and joins the
	 * rest to the prefix. It checks each rule in turn, marking problems red. A bare "+" prefix or
	 * an invalid country code stops here; otherwise the request is sent only when every check
	 * passes.
	 */
	private void addNewMobNum() {
		while (phoneNumber.startsWith("0")) {
			phoneNumber = dropZeroChar(phoneNumber);
			// Each setText runs the number watcher, which may reformat the field; the loop ends
			// once phoneNumber no longer starts with "0", including when it is empty.
			editMobileNumberAdd.setText(phoneNumber);
		}
		String mobNumberStr = editPrefix.getText().toString() + phoneNumber;

		// If the user does not enter mobile number
		if (editMobileNumberAdd.length() == 0) {
			editMobileNumberAdd.setHint(R.string.MOBILE_NUMBER_HINT_YOUR_PHONE_NUMBER);
			editMobileNumberAdd.setHintTextColor(Color.RED);
		}

		// If the user has a small amount of numbers
		if (phoneNumber.length() < getResources().getInteger(R.integer.LENGTH_PHONE_NUMBER_MIN_LENGTH)) {
			// The length checks only colour the field; the final condition below repeats them, so
			// the request is not sent.
			editMobileNumberAdd.setTextColor(Color.RED);
		}
		// If the user has big the amount of numbers
		if (phoneNumber.length() > getResources().getInteger(R.integer.LENGTH_PHONE_NUMBER_MAX_LENGTH)) {
			editMobileNumberAdd.setTextColor(Color.RED);
		}
		// If the first sign is not +
		if (!mobNumberStr.startsWith("+")) {
			editMobileNumberAdd.setTextColor(Color.RED);
		}
		// If no region
		if (editPrefix.getText().toString().length() == 1) {
			editPrefix.setTextColor(Color.RED);
			return;
		}
		// If the country code is invalid
		if (litChooseCountry.getText().toString().equals(getResources().getString(R.string.MOBILE_NUMBER_INVALID_COUNTRY_CODE))) {
			litChooseCountry.setTextColor(Color.RED);
			return;
		}
		// If everything is fine
		if (mobNumberStr != null && !"".equals(mobNumberStr) && phoneNumber.length() >= getResources().getInteger(R.integer.LENGTH_PHONE_NUMBER_MIN_LENGTH)
				&& phoneNumber.length() <= getResources().getInteger(R.integer.LENGTH_PHONE_NUMBER_MAX_LENGTH) && mobNumberStr.startsWith("+")) {

			// Accepts one "+" followed only by digits: "+385911234567" passes, while a letter or a
			// second "+" turns the number red.
			Pattern ptrn = Pattern.compile("\\+[0-9]+");
			if (ptrn.matcher(mobNumberStr).matches()) {
				// A new Connection is built for each request; the dialog is shown before execute
				// gets the request name and the full number.
				Connection connection = new Connection(this);
				connection.showDialog(RequestType.START_RECOVERY_PROCESS);
				connection.execute(RequestType.START_RECOVERY_PROCESS.toString(), mobNumberStr);
			} else {
				editMobileNumberAdd.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Handles the chooser's answer: sets the prefix and label from the chosen country and moves
	 * focus to the number field. If a number was already typed, it is reformatted for the new
	 * code. The requestCode is not checked, so any OK result is read this way.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Country country = data.getExtras().getParcelable("extra_country");
			if (country != null) {
				// This setText runs the prefix watcher, which does its own lookup; the label is
				// then set from the chosen country.
				editPrefix.setText(country.getPhonePrefix());
				litChooseCountry.setText(country.getName());
				editMobileNumberAdd.requestFocus();
				int length = editMobileNumberAdd.getText().length();
				Selection.setSelection(editMobileNumberAdd.getText(), length);
				if (length > 0) {
					phoneNumber = editMobileNumberAdd.getText().toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
					if (!editPrefix.getText().toString().equals("+")) {
						int countryCode = Integer.parseInt(editPrefix.getText().toString().replace("+", ""));

						tmpPhone = PhoneNumberFormater.formatAsYourType(editPrefix.getText().toString() + phoneNumber, countryCode,
								editPrefix.getText().toString());

						// Raised before the setText so the number watcher does not format the text
						// a second time.
						isTextChanged = true;
						editMobileNumberAdd.setText(tmpPhone.getFormatedNumber());

					}

					Selection.setSelection(editMobileNumberAdd.getText(), editMobileNumberAdd.getText().length());

				}

			}
		}
	}

	/**
	 * Drops the first character; callers use it only when the string starts with "0", so it is
	 * never empty here.
	 */
	private String dropZeroChar(final String number) {
		return number.substring(1);
	}

	/**
	 * Linear scan that returns the first exact match, so a later country with the same prefix is
	 * never found; returns null when nothing matches.
	 */
	private Country getCountryByPrefix(final String editPrefix2) {
		for (int i = 0; i < listCountry.size(); i++) {
			if (listCountry.get(i).getPhonePrefix().equals(editPrefix2)) {
				return listCountry.get(i);
			}
		}
		return null;
	}

	/**
	 * Any focus change on either field resets all error colours; gaining focus on the number field
	 * also clears the red hint that addNewMobNum may have set.
	 */
	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
		editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
		litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
		if (v.equals(editMobileNumberAdd) && hasFocus) {
			editMobileNumberAdd.setHint("");
		}
	}

	/**
	 * The add button hides the keyboard before validating, a tap on the number field resets the
	 * error styling, and the country row opens the chooser.
	 */
	@Override
	public void onClick(final View v) {
		if (v == buttonAdd) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			addNewMobNum();
		} else if (v == editMobileNumberAdd) {
			editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			editMobileNumberAdd.setHint("");
			buttonAdd.setClickable(true);
		}else if (v == rlCountryChooser) {
			editMobileNumberAdd.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			editMobileNumberAdd.setHintTextColor(getResources().getColor(R.color.dark_gray));
			editPrefix.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			litChooseCountry.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			Intent intent = new Intent(getApplicationContext(), WelcomeCountryChooserActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The cast requires the list returned by DBController to be an ArrayList, or it throws
			// ClassCastException.
			intent.putParcelableArrayListExtra("extra_countries", (ArrayList<Country>) listCountry);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_in_up0, R.anim.slide_stay_anim);
		}
	}
}
