/*
 * Android screen that shows the account's phone-based recovery state and lets the user set up,
 * turn off or remove recovery, toggle the recovery reminder, choose immediate or delayed SMS
 * sending, and keep a locally encrypted security question and answer. On every onResume, init
 * re-binds the views and picks a phone from DBController, then chooses which panels and status
 * texts to show. Clicks arrive in onClick. Server changes go through a Connection carrying a
 * PHONE_RECOVERY request name and a RecoveryConfirmationStatus code. Turn-off and remove
 * confirmations come back through the RecoveryListener methods, and a PIN screen result feeds back
 * through onActivityResult. The question, answer, SMS mode and reminder flags all live in the same
 * "myCustomSharedPrefs" store, reached through both spController and spCtrl.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenvedex.saaspass.dialogs.clicks.RemoveRecoveryWarningPositiveClick;
import com.fenvedex.saaspass.dialogs.clicks.TurnOffRecoveryWarningOnPositiveClick;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.SendSmsType;
import com.fenvedex.saaspass.interfaces.RecoveryListener;
import com.fenvedex.saaspass.model.Phone;

import java.util.List;

public final class SettingsRecoveryActivity extends BaseActivity implements
		View.OnClickListener, RecoveryListener {
	public static final String EXTRA_PHONE_OBJECT = "extra_phone_object";
	/**
	 * Intent extra key read in init with a default of 0 when the caller does not supply it.
	 */
	public static final String EXTRA_RECOVERY_CONTENT_TYPE = "recovery_content_type";

	/**
	 * Mirrors the "recovery_reminder" preference (default true). It selects the reminder button
	 * label and which reminder code the reminder button sends.
	 */
	private boolean hasRemainder;
	/**
	 * Tracks the SMS mode shown by the radio images. The radio handlers send a request only when
	 * the tapped option differs from this value, so it must stay in step with the images.
	 */
	private boolean isImmediately;
	/**
	 * Mirrors the "recovery_turned_off" preference. When true, init skips the phone lookup and
	 * panel setup, and setMobileNumberInfo shows the turned-off labels instead.
	 */
	private boolean recoveryTurnedOff;
	/**
	 * Formatted into the delayed-option label text in init.
	 */
	private static final int RECOVERY_DELAYED = 20;

	private LinearLayout llSetupRecovery;
	private LinearLayout llVerifiedRecovery;
	private LinearLayout llRemoveRecovery;
	private LinearLayout linearLayout;
	private LinearLayout llTurnOffRecovery;

	private TextView txtRecoveryStatus;
	public TextView txtMobileNumber;
	private ImageView imgRecoveryStatus;

	private TextView txtRecoveryNumberHint;

	private RelativeLayout llImmediate;
	private RelativeLayout llDelay;

	private EditText txtRemoveRecoveryCode;
	private EditText txtVerifyRecoveryCode;
	private EditText txtVerifyTurnOffCode;

	private TextView lblRemoveRecoveryCode;
	private TextView lblVerifyRecoveryCode;
	private TextView lblVerifyTurnOffCode;

	private TextView recoveryReminderHint;

	private Button btnSetupRecovery;
	private Button btnDontRemindMeRecovery;

	private Button btnTurnOffRecovery;
	private Button btnRemoveRecovery;

	/**
	 * Created in onResume, not init, so setQuestionAndAnswer and disableSecurityQuestionAndAnswer
	 * work only after onResume has run.
	 */
	private SPController spController;

	private RelativeLayout llrecoveryQuestion;
	private ImageView imgRQuestion;
	private TextView txtQuestion;
	private EditText editQuestion;
	private EditText editAnswer;
	private TextView txtAnswer;
	private Button btnSave;

	private TextView txtMobileNumber2;
	private ImageView rbtnImmediately;
	private ImageView rbtnSmsDelayed;
	private TextView txtDelayedRecovery;

	/**
	 * Decrypted question text held in memory. A null or empty value means no question is set,
	 * which drives the switch state in onResume and onClick.
	 */
	private String question;

	private String answer;
	/**
	 * Opens the same preference file as spController, but on the application context. init and the
	 * reminder code use it.
	 */
	private SPController spCtrl;

	private Phone phone;
	private List<Phone> listVerifiedPhones;
	/**
	 * Inclusive bounds on trimmed text lengths: 6 to 200 characters for both the question and the
	 * answer.
	 */
	private final int MIN_QUESTION_LENGTH = 6, MAX_QUESTION_LENGTH = 200, MIN_ANSWER_LENGTH = 6, MAX_ANSWER_LENGTH = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the no-title feature are requested before setContentView, because a
		// window feature cannot be requested once content has been added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_recovery);
		setTitleActionBar(this.getResources().getString(R.string.RECOVERY_TIT));

	}

	/**
	 * Views and state are rebuilt on every resume, so changes made in SetupRecoveryActivity or
	 * EnterPinActivity appear when the user returns here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		init();
		spController = new SPController(this, "myCustomSharedPrefs");

		// Both values are stored encrypted by setQuestionAndAnswer and decrypted here into the
		// in-memory fields.
		question = Engine.getInstance().DecryptString(getApplicationContext(),
				spController.getValue("recoveryQuestionSet", null));
		answer = Engine.getInstance().DecryptString(getApplicationContext(),
				spController.getValue("recoveryAnswerSet", null));

		editQuestion.setText(question);
		editAnswer.setText(answer);

		// Radio images and isImmediately are set from the saved sendSmsType. A missing value
		// counts as immediate.
		if (sendSmsImmediately()) {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_on);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_off);
			isImmediately = true;
		} else {
			rbtnImmediately.setImageResource(R.drawable.radio_btn_off);
			rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_on);
			isImmediately = false;
		}

		// This runs after init, so it overrides the setRecoveryOn or setRecoveryOff call made by
		// setRecovery or setNoRecovery. The question switch therefore depends only on whether a
		// question is saved.
		if (question != null && question.length() > 0) {
			setRecoveryOn();
		} else {
			setRecoveryOff();
		}

		spController.getValue("sendSmsType",
				SendSmsType.IMMEDIATELY.name());

	}

	/**
	 * Binds views, wires listeners, loads the preference flags and then selects the recovery
	 * panels. All four panels are hidden first so that only the chosen branch reveals its own.
	 */
	private void init() {
		linearLayout = (LinearLayout) findViewById(R.id.layoutRecoveries);
		llSetupRecovery = (LinearLayout) this.findViewById(R.id.llSetupRecovery);
		llVerifiedRecovery = (LinearLayout) this
				.findViewById(R.id.llVerifiedRecovery);
		llTurnOffRecovery = (LinearLayout) this.findViewById(R.id.llTurnOffRecovery);
		llRemoveRecovery = (LinearLayout) this.findViewById(R.id.llRemoveRecovery);

		llSetupRecovery.setVisibility(View.GONE);
		llRemoveRecovery.setVisibility(View.GONE);
		llTurnOffRecovery.setVisibility(View.GONE);
		llVerifiedRecovery.setVisibility(View.GONE);

		txtRecoveryStatus = (TextView) findViewById(R.id.txtRecoveryStatus);

		txtMobileNumber = (TextView) this.findViewById(R.id.txtMobileNumber);
		imgRecoveryStatus = (ImageView) this.findViewById(R.id.imgRecoveryStatus);

		txtRecoveryNumberHint = (TextView) this.findViewById(R.id.txtRecoveryNumberHint);

		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		imgRQuestion = (ImageView) this.findViewById(R.id.imgRecoveryQuestion);
		llrecoveryQuestion = (RelativeLayout) this.findViewById(R.id.llrecoveryQuestion);
		txtQuestion = (TextView) this.findViewById(R.id.txtQuestion);
		editQuestion = (EditText) this.findViewById(R.id.editQuestion);
		txtAnswer = (TextView) this.findViewById(R.id.txtAnswer);
		editAnswer = (EditText) this.findViewById(R.id.editAnswer);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		rbtnImmediately = (ImageView) this.findViewById(R.id.rbtn_immediately);
		rbtnSmsDelayed = (ImageView) this.findViewById(R.id.rbtn_sms_delayed);

		llImmediate = (RelativeLayout) this.findViewById(R.id.layout_immediate);
		llDelay = (RelativeLayout) this.findViewById(R.id.layout_delayed);

		// Looks up the same view id as txtMobileNumber, so both fields refer to one TextView.
		txtMobileNumber2 = (TextView) this.findViewById(R.id.txtMobileNumber);

		txtDelayedRecovery = (TextView) findViewById(R.id.txtDelayedRecovery);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

		// Fills the format placeholder in the delayed-option string with RECOVERY_DELAYED.
		txtDelayedRecovery.setText(getString(
				R.string.RECOVERYSETTINGS_DELAYED_RB, RECOVERY_DELAYED));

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

		onSwipeView();

		spCtrl = new SPController(this.getApplicationContext(),
				"myCustomSharedPrefs");

		// Reminder defaults to on and turned-off defaults to false when the preferences have never
		// been written.
		hasRemainder = spCtrl.getValue("recovery_reminder", true);
		recoveryTurnedOff = spCtrl.getValue("recovery_turned_off", false);

		RecoveryActionType.getType(getIntent().getIntExtra(EXTRA_RECOVERY_CONTENT_TYPE, 0));

		if (!recoveryTurnedOff) {
			phone = DBController.getRecoveryPhone(this.getApplicationContext());
			listVerifiedPhones = DBController.getAllVerifiedPhones(this
					.getApplicationContext());
			// With no recovery phone, the loop scans every verified phone and keeps the last one
			// whose status is a pending turn-off, remove or add. For example, if phone A is
			// ADD_RECOVERY and a later phone B is REMOVE_RECOVERY, phone becomes B because the
			// loop does not stop at the first match.
			if (phone == null) {
				// Fall back to a verified phone with a pending recovery change
				for (int i = 0; i < listVerifiedPhones.size(); i++) {
					Phone p = listVerifiedPhones.get(i);
					if (p.getConfirmationStatus().equals(
							RecoveryConfirmationStatus.TURN_OFF_RECOVERY)
							|| p.getConfirmationStatus().equals(
							RecoveryConfirmationStatus.REMOVE_RECOVERY)
							|| p.getConfirmationStatus().equals(
							RecoveryConfirmationStatus.ADD_RECOVERY)) {
						phone = p;
						txtMobileNumber2.setText(phone.getPhoneNumber());
					}

				}
			}

			initRecoveryFromSettings();
		}

		// Runs even when recovery is turned off, because that case also needs its labels set.
		setMobileNumberInfo();

	}

	/**
	 * A phone chosen in init, whether active or pending, gets the recovery panels; otherwise the
	 * setup panel is shown.
	 */
	private void initRecoveryFromSettings() {

		if (phone != null) {
			setRecovery(phone);
		} else {
			setNoRecovery();
		}

	}

	/**
	 * Shows the remove and verified panels and the recovery list. The remove button is bound and
	 * wired only on this path.
	 */
	private void setRecovery(Phone phone) {

		btnRemoveRecovery = (Button) this.findViewById(R.id.btnRemoveRecovery);
		btnTurnOffRecovery = (Button) this.findViewById(R.id.btnTurnOffRecovery);

		btnRemoveRecovery.setOnClickListener(this);
		btnTurnOffRecovery.setOnClickListener(this);

		llRemoveRecovery.setVisibility(View.VISIBLE);
		llVerifiedRecovery.setVisibility(View.VISIBLE);

		linearLayout.setVisibility(View.VISIBLE);

		setRecoveryOn();
	}

	/**
	 * Shows the setup panel and hides the recovery list. This is the only place
	 * btnDontRemindMeRecovery is assigned, so setOnRecoveryReminderChange needs this method to
	 * have run first.
	 */
	private void setNoRecovery() {

		llSetupRecovery.setVisibility(View.VISIBLE);
		btnTurnOffRecovery = (Button) this.findViewById(R.id.btnTurnOffRecovery);

		btnTurnOffRecovery.setOnClickListener(this);

		// Setup and reminder buttons are bound here because only this branch makes their panel
		// visible.
		btnSetupRecovery = (Button) this.findViewById(R.id.btnSetupRecovery);
		btnDontRemindMeRecovery = (Button) this.findViewById(R.id.btnDontRemindMeRecovery);

		recoveryReminderHint = (TextView) this.findViewById(R.id.recoveryReminderHint);

		btnSetupRecovery.setOnClickListener(this);
		btnDontRemindMeRecovery.setOnClickListener(this);

		linearLayout.setVisibility(View.GONE);

		setRecoveryOff();

		setOnRecoveryReminderChange();
	}

	/**
	 * Picks one of three displays. Turned-off shows the turned-off texts and hides the icon. A
	 * phone shows its number, with active or pending styling. No phone shows a warning icon and
	 * the no-recovery label.
	 */
	private void setMobileNumberInfo() {

		if (recoveryTurnedOff) {
			imgRecoveryStatus.setVisibility(View.GONE);
			txtMobileNumber.setText(getResources().getString(
					R.string.RECOVERY_TURNEDOFF_LBL));
			txtRecoveryStatus.setText(getResources().getString(
					R.string.RECOVERY_STATUS_TURNEDOFF));
		} else if (phone != null) {
			txtMobileNumber.setText(phone.getPhoneNumber());
			// A phone not yet used for recovery gets pending styling. Its status text changes only
			// for ADD_RECOVERY; other pending statuses keep the existing text with the pending
			// colour.
			if (phone.isUsedForRecovery()) {
				imgRecoveryStatus.setImageResource(R.drawable.recovery);
				txtRecoveryStatus.setTextColor(getResources().getColor(
						R.color.recovery_active));
				txtRecoveryNumberHint
						.setText(R.string.RECOVERY_ACTIVERECOVERY_HINT);
			} else {
				imgRecoveryStatus.setImageResource(R.drawable.recovery_pending);
				txtRecoveryStatus.setTextColor(getResources().getColor(
						R.color.recovery_pending));
				txtRecoveryNumberHint.setVisibility(View.GONE);
				if (phone.getConfirmationStatus().equals(
						RecoveryConfirmationStatus.ADD_RECOVERY)) {
					txtRecoveryStatus.setText(getResources().getString(
							R.string.MOBILE_NUMBER_PENDINGRECOVERY_NUMBER));
				}

			}
		} else {
			imgRecoveryStatus.setImageResource(R.drawable.warning);
			txtMobileNumber.setText(getResources().getString(
					R.string.RECOVERY_NO_RECOVERY_LBL));
			txtRecoveryStatus.setTextColor(getResources().getColor(
					R.color.recovery_not_active));
		}
	}

	/**
	 * Any request code with RESULT_OK sends the turn-off request. setOnTurnOffDialogConfirmation
	 * starts EnterPinActivity with code 0 for this step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setOnTurnOffDialogConfirmation2();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {

		Connection connection;
		switch (v.getId()) {

			case R.id.btnSetupRecovery:
				startActivity(new Intent(this.getApplicationContext(), SetupRecoveryActivity.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			case R.id.btnTurnOffRecovery:

				// The current phone is put into the Engine singleton before the confirmation
				// dialog appears. The phone may be null when no recovery is set up.
				Engine.getInstance().setPhone(phone);
				WarningDialog warningDialog = WarningDialog.getInstance(
						getString(R.string.RECOVERY_CONFIRM_TURNOFF_DIALOG_TIT), getString(R.string.RECOVERY_CONFIRM_TURNOFF_DIALOG1_TEXT),
						getString(R.string.RECOVERY_CONFIRM_TURNOFF_BTN),
						getString(R.string.GENERIC_BTN_CANCEL));
				warningDialog.setOnPositiveClick(new TurnOffRecoveryWarningOnPositiveClick());
				DialogControler.showDialog(this, warningDialog);

				break;

			case R.id.btnRemoveRecovery:

				WarningDialog removeRecoveryDialog = WarningDialog.getInstance(
						getString(R.string.RECOVERY_CONFIRM_REMOVE_DIALOG_TIT), getString(R.string.RECOVERY_CONFIRM_REMOVE_DIALOG1_TEXT),
						getString(R.string.RECOVERY_REMOVE_BTN), getString(R.string.GENERIC_BTN_CANCEL));
				removeRecoveryDialog.setOnPositiveClick(new RemoveRecoveryWarningPositiveClick());
				DialogControler.showDialog(this, removeRecoveryDialog);
				break;

			// Saves the current reminder flag unchanged, then asks the server to flip it. When
			// reminders are on, REMOVE_REMINDER is sent; when they are off, ADD_REMINDER is sent.
			// The button label is refreshed only when setOnRecoveryReminderChange is called.
			case R.id.btnDontRemindMeRecovery:
				spCtrl.save("recovery_reminder", hasRemainder);
				connection = new Connection(this, phone);
				connection.showDialog(RequestType.PHONE_RECOVERY);
				if (hasRemainder) {
					connection.execute(RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.REMOVE_REMINDER
									.getConfirmationCode().toString());
				} else {
					connection.execute(RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.ADD_REMINDER
									.getConfirmationCode().toString());
				}
				break;

			// A visible question label means the switch is on, so a tap turns it off; a hidden
			// label means a tap turns it on. When a saved question exists, the fields are hidden
			// first and then a confirmation dialog asks about removing the question.
			case R.id.llrecoveryQuestion:
				boolean textViewIsShown = txtQuestion.getVisibility() == View.VISIBLE;
				boolean isShown = !textViewIsShown;
				if (isShown) {
					setRecoveryOn();
				} else {
					if (question != null && question.length() > 0) {
						setRecoveryOff();
						WarningDialog warnPrompt = WarningDialog.getInstance(
								getString(R.string.GENERIC_TIT_WARNING),
								getString(R.string.RECOVERYSETTINGS_QUESTION_REMOVAL_WARNING),
								getString(R.string.GENERIC_BTN_YES),
								getString(R.string.GENERIC_BTN_CANCEL));
						warnPrompt
								.setOnPositiveClick(new RecoveryQuestionSwitchOffClick(null, null));
						warnPrompt
								.setOnNegativeClick(new RecoveryQuestionSwitchOffCancelClick());
						DialogControler.showDialog(this, warnPrompt);
					} else {
						setRecoveryOff();
					}

				}

				break;

			// Both fields are checked on trimmed length and flagged independently, so every
			// invalid field turns red at once. For example, question "abc" (3 characters) with a
			// 10-character answer flags only the question, shows the error dialog and saves
			// nothing.
			case R.id.btnSave:

				int questionlen = editQuestion.getText().toString().trim()
						.length();
				int answerlen = editAnswer.getText().toString().trim().length();
				if (questionlen < MIN_QUESTION_LENGTH
						|| questionlen > MAX_QUESTION_LENGTH) {
					editQuestion.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.validation_edit_text));
					txtQuestion.setTextColor(Color.RED);
				}
				if (answerlen < MIN_ANSWER_LENGTH
						|| answerlen > MAX_ANSWER_LENGTH) {
					editAnswer.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.validation_edit_text));
					txtAnswer.setTextColor(Color.RED);
				}

				if (questionlen < MIN_QUESTION_LENGTH
						|| questionlen > MAX_QUESTION_LENGTH
						|| answerlen < MIN_ANSWER_LENGTH
						|| answerlen > MAX_ANSWER_LENGTH) {
					ErrorDialog.getInstance(this,
							getString(R.string.RECOVERYSETTINGS_QUESTION_INVALID_MSG));
				} else {
					// When both fields are valid, the untrimmed text is stored locally and the
					// trimmed text is sent to the server.
					setQuestionAndAnswer();

					connection = new Connection(this);
					connection.showDialog(RequestType.PHONE_RECOVERY);
					connection.execute(RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.SET_SECURITY_QUESTION_AND_ANSWER
									.getConfirmationCode().toString(),

							editQuestion.getText().toString().trim(),
							editAnswer.getText().toString().trim());
				}
				break;

			// The four radio cases form two pairs. Both the radio image and its surrounding row
			// select the same option, and a request carrying "true" or "false" is sent only when
			// the selection actually changes.
			case R.id.rbtn_immediately:
				rbtnImmediately.setImageResource(R.drawable.radio_btn_on);
				rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_off);
				if (!isImmediately) {
					isImmediately = true;
					connection = new Connection(this);
					connection.showDialog(RequestType.PHONE_RECOVERY);
					connection.execute(
							RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
									.getConfirmationCode().toString(),
							String.valueOf(isImmediately));
				}
				break;

			case R.id.rbtn_sms_delayed:

				rbtnImmediately.setImageResource(R.drawable.radio_btn_off);
				rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_on);
				if (isImmediately) {
					isImmediately = false;
					connection = new Connection(this);
					connection.showDialog(RequestType.PHONE_RECOVERY);
					connection.execute(
							RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
									.getConfirmationCode().toString(),
							String.valueOf(isImmediately));
				}

				break;

			case R.id.layout_immediate:

				rbtnImmediately.setImageResource(R.drawable.radio_btn_on);
				rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_off);

				if (isImmediately == false) {
					isImmediately = true;
					connection = new Connection(this);
					connection.showDialog(RequestType.PHONE_RECOVERY);
					connection.execute(
							RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
									.getConfirmationCode().toString(),
							String.valueOf(isImmediately));
				}
				break;

			case R.id.layout_delayed:
				rbtnImmediately.setImageResource(R.drawable.radio_btn_off);
				rbtnSmsDelayed.setImageResource(R.drawable.radio_btn_on);

				if (isImmediately == true) {
					isImmediately = false;
					connection = new Connection(this);
					connection.showDialog(RequestType.PHONE_RECOVERY);
					connection.execute(
							RequestType.PHONE_RECOVERY.name(),
							RecoveryConfirmationStatus.SET_SEND_SMS_IMMEDIATELY
									.getConfirmationCode().toString(),
							String.valueOf(isImmediately));
				}
				break;

			// Tapping a field clears the red validation styling set by the save check.
			case R.id.editQuestion:

				txtQuestion.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				editQuestion.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
				break;

			case R.id.editAnswer:

				txtAnswer.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				editAnswer.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
				break;

			case R.id.txtRemoveRecoveryCode:
				txtRemoveRecoveryCode.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sp_edit_text_selector));
				lblRemoveRecoveryCode.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				break;

			case R.id.txtVerifyRecoveryCode:
				txtVerifyRecoveryCode.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sp_edit_text_selector));
				lblVerifyRecoveryCode.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				break;

			case R.id.txtVerifyTurnOffCode:
				txtVerifyTurnOffCode.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sp_edit_text_selector));
				lblVerifyTurnOffCode.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				break;
		}

	}

	/**
	 * A phone already active for recovery is turned off directly. Otherwise, including when phone
	 * is null, the user first confirms through EnterPinActivity, and onActivityResult then calls
	 * setOnTurnOffDialogConfirmation2.
	 */
	@Override
	public void setOnTurnOffDialogConfirmation() {
		if (phone != null && phone.isUsedForRecovery()) {
			Connection connection = new Connection(this, phone);
			connection.showDialog(RequestType.PHONE_RECOVERY);
			connection.execute(RequestType.PHONE_RECOVERY.name(),
					RecoveryConfirmationStatus.TURN_OFF_RECOVERY
							.getConfirmationCode().toString());
		} else {
			Engine.getInstance().setPhone(phone);
			Intent intent = new Intent(getApplicationContext(),
					EnterPinActivity.class);
			intent.putExtra("isActivityForResult", true);
			intent.putExtra("isChangePin", false);
			startActivityForResult(intent, 0);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	@Override
	public void setOnTurnOffDialog2Confirmation() {

	}

	/**
	 * Sends the turn-off request for the current phone without further checks. onActivityResult
	 * calls it after the PIN step succeeds.
	 */
	@Override
	public void setOnTurnOffDialogConfirmation2() {
		Connection connection = new Connection(this, phone);
		connection.showDialog(RequestType.PHONE_RECOVERY);
		connection.execute(RequestType.PHONE_RECOVERY.name(),
				RecoveryConfirmationStatus.TURN_OFF_RECOVERY
						.getConfirmationCode().toString());
	}

	/**
	 * Sends REMOVE_RECOVERY for the current phone, which may be a pending one chosen by the
	 * fallback loop in init.
	 */
	@Override
	public void setOnRemoveDialogConfirmation() {
		Connection connection = new Connection(this, phone);
		connection.showDialog(RequestType.PHONE_RECOVERY);
		connection.execute(RequestType.PHONE_RECOVERY.name(),
				RecoveryConfirmationStatus.REMOVE_RECOVERY
						.getConfirmationCode().toString());
	}

	/**
	 * Re-reads the reminder flag from preferences and updates the button label through
	 * runOnUiThread, so the method can also be called off the main thread.
	 */
	@Override
	public void setOnRecoveryReminderChange() {
		hasRemainder = spCtrl
				.getValue("recovery_reminder", true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasRemainder) {
					btnDontRemindMeRecovery.setText(getResources().getString(
							R.string.RECOVERY_REMINDER_DONTREMINDME_BTN));
				} else {
					btnDontRemindMeRecovery.setText(getResources().getString(
							R.string.RECOVERY_REMINDER_REMINDME_BTN));
				}
			}
		});

	}

	/**
	 * Public so that code outside this class can show the question and answer fields again.
	 */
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

	/**
	 * Checks which edit field currently has focus rather than using v. Whichever field gains focus
	 * loses its validation styling; losing focus changes nothing.
	 */
	private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (editQuestion.hasFocus()) {
				txtQuestion.setTextColor(getResources().getColor(
						R.color.dark_blue_sp));
				editQuestion.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
			} else if (editAnswer.hasFocus()) {
				txtAnswer
						.setTextColor(getResources().getColor(
								R.color.dark_blue_sp));
				editAnswer
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.sp_edit_text_selector));
			}

		}
	};

	/**
	 * Reads sendSmsType with IMMEDIATELY as the default. The stored string must be an exact
	 * SendSmsType constant name, because valueOf rejects anything else.
	 */
	private boolean sendSmsImmediately() {

		final SPController spController = new SPController(this,
				"myCustomSharedPrefs");

		String t = spController.getValue("sendSmsType",
				SendSmsType.IMMEDIATELY.name());
		return SendSmsType.valueOf(t).equals(SendSmsType.IMMEDIATELY);
	}

	/**
	 * Takes the raw field text, without trimming, and stores it encrypted. The in-memory question
	 * and answer are refreshed too, so the switch logic in onClick sees the new question.
	 */
	public void setQuestionAndAnswer() {
		answer = editAnswer.getText().toString();
		question = editQuestion.getText().toString();
		spController.save("recoveryQuestionSet", Engine.getInstance().EncryptString(getApplicationContext(), question));
		spController.save("recoveryAnswerSet", Engine.getInstance().EncryptString(getApplicationContext(), answer));
	}

	/**
	 * Clears both preferences and fields and leaves question null in memory, so onClick treats the
	 * question as unset afterwards.
	 */
	public void disableSecurityQuestionAndAnswer() {
		answer = null;
		question = null;
		spController.save("recoveryQuestionSet", question);
		spController.save("recoveryAnswerSet", answer);
		editQuestion.setText(null);
		editAnswer.setText(null);
	}

}
