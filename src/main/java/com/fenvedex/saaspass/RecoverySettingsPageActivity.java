/*
 * Shows the recovery settings page: the stored recovery phone number, a choice between immediate
 * and delayed SMS recovery, and an optional security question and answer. onCreate builds the page
 * through init, which ends the activity when no recovery phone is stored. onResume loads the
 * decrypted question and answer and the SMS type from the "myCustomSharedPrefs" preferences, then
 * sets the switch and radio state. onClick handles the toggles and Save, sending PHONE_RECOVERY
 * requests through Connection. The spController field is created only in onResume, so
 * setQuestionAndAnswer and disableSecurityQuestionAndAnswer depend on onResume having run first.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.RecoveryQuestionSwitchOffCancelClick;
import com.fenvedex.saaspass.dialogs.clicks.RecoveryQuestionSwitchOffClick;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.SendSmsType;
import com.fenvedex.saaspass.model.Phone;

public final class RecoverySettingsPageActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Number formatted into the delayed option's label in init; no request on this page sends it.
	 */
	private static final int RECOVERY_DELAYED = 20;
	private ImageView imgRQuestion;
	private RelativeLayout llrecoveryQuestion;
	private TextView txtQuestion, txtAnswer;
	private EditText editQuestion, editAnswer;
	private Button btnSave;
	private String question, answer;
	private SPController spController;
	private ImageView rbtnImmediately, rbtnSmsDelayed;
	private RelativeLayout llImmediate, llDelay;
	/**
	 * Mirrors which radio option is selected. onResume sets it from the stored SMS type, and
	 * onClick flips it only on a real change, so tapping the option that is already selected sends
	 * no request.
	 */
	private boolean isImmediately;
	private TextView txtMobileNumber, txtDelayedRecovery;
	private Phone phone;
	/**
	 * The four bounds are inclusive and are checked against the trimmed text when Save is pressed.
	 */
	private final int MIN_QUESTION_LENGTH = 6;
	private final int MAX_QUESTION_LENGTH = 200;
	private final int MIN_ANSWER_LENGTH = 6;
	private final int MAX_ANSWER_LENGTH = 200;
	/**
	 * Restores the normal label colour and background on whichever field now holds focus, clearing
	 * the red validation styling. It checks the fields themselves rather than v, and a field that
	 * loses focus is left unchanged.
	 */
	private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {

			if (editQuestion.hasFocus()) {
				txtQuestion.setTextColor(getResources().getColor(R.color.dark_blue_sp));
				editQuestion.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
			} else if (editAnswer.hasFocus()) {
				txtAnswer.setTextColor(getResources().getColor(R.color.dark_blue_sp));
				editAnswer.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
			}

		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery_settings_page);
		setTitleActionBar(getResources().getString(R.string.RECOVERY_TIT));
		init();
	}

	private void init() {
		imgRQuestion = (ImageView) findViewById(R.id.imgRecoveryQuestion);
		llrecoveryQuestion = (RelativeLayout) findViewById(R.id.llrecoveryQuestion);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		editQuestion = (EditText) findViewById(R.id.editQuestion);
		txtAnswer = (TextView) findViewById(R.id.txtAnswer);
		editAnswer = (EditText) findViewById(R.id.editAnswer);
		btnSave = (Button) findViewById(R.id.btnSave);
		rbtnImmediately = (ImageView) findViewById(R.id.rbtn_immediately);
		rbtnSmsDelayed = (ImageView) findViewById(R.id.rbtn_sms_delayed);
		llImmediate = (RelativeLayout) findViewById(R.id.layout_immediate);
		llDelay = (RelativeLayout) findViewById(R.id.layout_delayed);
		txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
		txtDelayedRecovery = (TextView) findViewById(R.id.txtDelayedRecovery);
		// gesture is inherited and must be assigned before onSwipeView runs.
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		txtDelayedRecovery.setText(getString(R.string.RECOVERYSETTINGS_DELAYED_RB, RECOVERY_DELAYED));
		llrecoveryQuestion.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		rbtnImmediately.setOnClickListener(this);
		rbtnSmsDelayed.setOnClickListener(this);
		llImmediate.setOnClickListener(this);
		llDelay.setOnClickListener(this);
		editAnswer.setOnClickListener(this);
		editQuestion.setOnClickListener(this);
		editAnswer.setOnFocusChangeListener(focusChangeListener);
		editQuestion.setOnFocusChangeListener(focusChangeListener);
		// Without a stored recovery phone the activity finishes at once, so the page never shows
		// without a number.
		phone = DBController.getRecoveryPhone(getApplicationContext());
		if (phone != null) {
			txtMobileNumber.setText(phone.getPhoneNumber());
		} else if (phone == null) {
			finish();
		}
	}

	public void setRecoveryOn() {
		imgRQuestion.setImageResource(R.drawable.switch_on);
		txtQuestion.setVisibility(View.VISIBLE);
		editQuestion.setVisibility(View.VISIBLE);
		txtAnswer.setVisibility(View.VISIBLE);
		editAnswer.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
	}

	private void setRecoveryOff() {
		imgRQuestion.setImageResource(R.drawable.switch_off);
		txtQuestion.setVisibility(View.GONE);
		editQuestion.setVisibility(View.GONE);
		txtAnswer.setVisibility(View.GONE);
		editAnswer.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
	}

	@Override
	@SuppressWarnings("PMD")
	public void onClick(final View v) {
		// The visibility of txtQuestion serves as the switch state: hidden means off.
		if (v == llrecoveryQuestion) {
			if (txtQuestion.getVisibility() != View.VISIBLE) {
				setRecoveryOn();
			} else { // Turn Recovery Question off
				String questionTemp = question;
				// The cached question comes from onResume or a save. If it is non-empty, the
				// fields are hidden and a confirmation dialog is shown. If nothing was saved, the
				// fields are just hidden and no dialog appears.
				if (questionTemp != null && questionTemp.length() > 0) {
					setRecoveryOff();
					WarningDialog dialogWarning = WarningDialog
						.getInstance(
							getString(R.string.GENERIC_TIT_WARNING),
							getString(R.string.RECOVERYSETTINGS_QUESTION_REMOVAL_WARNING),
							getString(R.string.GENERIC_BTN_YES),
							getString(R.string.GENERIC_BTN_CANCEL)
						);
					dialogWarning.setOnPositiveClick(new RecoveryQuestionSwitchOffClick(null, null));
					dialogWarning.setOnNegativeClick(new RecoveryQuestionSwitchOffCancelClick());
					DialogControler.showDialog(this, dialogWarning);
				} else {
					setRecoveryOff();
				}
			}
		} else if (v == rbtnImmediately || v == llImmediate) {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_on);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_off);
			// The request carries the SET_SEND_SMS_IMMEDIATELY code and the new value as text. For
			// example, if delayed was selected, tapping immediate sets the flag to true and sends
			// "true".
			if (isImmediately == false) {
				isImmediately = true;
				Connection connection = new Connection(this);
				connection.showDialog(RequestType.PHONE_RECOVERY);
				connection.execute(RequestType.PHONE_RECOVERY.name(),
						RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
								.getConfirmationCode().toString(),
						String.valueOf(isImmediately));
			}
		} else if (v == rbtnSmsDelayed || v == llDelay) {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_off);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_on);
			// Same request as the immediate branch, now sending "false". Nothing in this class
			// writes the sendSmsType preference that onResume reads.
			if (isImmediately == true) {
				isImmediately = false;
				Connection connection = new Connection(this);
				connection.showDialog(RequestType.PHONE_RECOVERY);
				connection.execute(RequestType.PHONE_RECOVERY.name(),
						RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
								.getConfirmationCode().toString(),
						String.valueOf(isImmediately));
			}
		} else if (v == btnSave) {
			// Lengths are measured after trimming, so "  abc  " counts as 3 and fails the minimum
			// of 6. Both checks below run independently, so both fields can be marked red
			// together.
			final int questionLength = editQuestion.getText().toString().trim().length();
			final int answerLength = editAnswer.getText().toString().trim().length();
			if ((questionLength < MIN_QUESTION_LENGTH)
					|| (questionLength > MAX_QUESTION_LENGTH)) {
				editQuestion.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
				txtQuestion.setTextColor(Color.RED);
			}
			if ((answerLength < MIN_ANSWER_LENGTH)
					|| (answerLength > MAX_ANSWER_LENGTH)) {
				editAnswer.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
				txtAnswer.setTextColor(Color.RED);
			}
			// Only when both lengths are in range are the values saved locally and the request
			// sent. The local save happens before execute, so it does not depend on the request's
			// result.
			if ((questionLength >= MIN_QUESTION_LENGTH)
					&& (questionLength <= MAX_QUESTION_LENGTH)
					&& (answerLength >= MIN_ANSWER_LENGTH)
					&& (answerLength <= MAX_ANSWER_LENGTH)) {
				setQuestionAndAnswer();
				Connection connection = new Connection(this);
				connection.showDialog(RequestType.PHONE_RECOVERY);
				connection.execute(RequestType.PHONE_RECOVERY.name(),
						RecoveryConfirmationStatus.SET_SECURITY_QUESTION_AND_ANSWER.getConfirmationCode()
						.toString(), editQuestion.getText().toString().trim(),
						editAnswer.getText().toString().trim());
			} else {
				// Shown whenever either field is out of range, in addition to the red marking
				// above.
				ErrorDialog.getInstance(this, getString(R.string.RECOVERYSETTINGS_QUESTION_INVALID_MSG));
			}
		} else if (v == editAnswer) {
			txtAnswer.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			editAnswer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
		} else if (v == editQuestion) {
			txtQuestion.setTextColor(getResources().getColor(R.color.dark_blue_sp));
			editQuestion.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created here rather than in onCreate. The save and clear methods below use this
		// instance.
		spController = new SPController(this, "myCustomSharedPrefs");
		question = Engine.getInstance().DecryptString(
				getApplicationContext(),
				spController.getValue("recoveryQuestionSet", null));
		answer = Engine.getInstance().DecryptString(
				getApplicationContext(),
				spController.getValue("recoveryAnswerSet", null));
		editQuestion.setText(question);
		editAnswer.setText(answer);
		// The radio images and isImmediately are set from the stored SMS type each time the page
		// resumes.
		if (sendSmsImmediately()) {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_on);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_off);
			isImmediately = true;
		} else {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_off);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_on);
			isImmediately = false;
		}

		// A non-empty stored question turns the switch on. Otherwise the fields are hidden.
		if (question != null && question.length() > 0) {
			setRecoveryOn();
		} else {
			setRecoveryOff();
		}
		spController.getValue("sendSmsType", SendSmsType.IMMEDIATELY.name());
	}

	/**
	 * If no SMS type is stored, IMMEDIATELY is used. A stored string that is not a SendSmsType
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	private boolean sendSmsImmediately() {
		final SPController spController = new SPController(this, "myCustomSharedPrefs");
		return SendSmsType.valueOf(spController.getValue(
				"sendSmsType", SendSmsType.IMMEDIATELY.name()))
				.equals(SendSmsType.IMMEDIATELY);
	}

	/**
	 * Stores the field text as typed, encrypted through Engine. It also updates the cached
	 * question and answer that onClick checks when the switch is turned off.
	 */
	public void setQuestionAndAnswer() {
		answer = editAnswer.getText().toString();
		question = editQuestion.getText().toString();
		spController.save("recoveryQuestionSet", Engine.getInstance().EncryptString(
				getApplicationContext(), question));
		spController.save("recoveryAnswerSet", Engine.getInstance().EncryptString(
				getApplicationContext(), answer));
	}

	/**
	 * Clears the cached values, stores null under both preference keys and empties both fields.
	 * Afterwards, turning the switch off needs no confirmation because the cached question is
	 * null.
	 */
	public void disableSecurityQuestionAndAnswer(){
		question = answer = null;
		spController.save("recoveryQuestionSet", null);
		spController.save("recoveryAnswerSet", answer);
		editQuestion.setText(null);
		editAnswer.setText(null);
	}
}
