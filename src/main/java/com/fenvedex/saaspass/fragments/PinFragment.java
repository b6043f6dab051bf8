/*
 * Runs the PIN screen. It unlocks the app, verifies a PIN for a calling screen, creates and
 * confirms a new PIN, changes the PIN or its length, and handles wrong tries. Keypad taps go into
 * the hidden field pinPom. A watcher on pinPom copies each character into up to six masked boxes
 * and starts checkPin once the set length is reached. checkPin verifies the PIN through the
 * FenveDexService singleton or, while creating, passes the entry to a two-pass enter-and-confirm
 * step. Flags that init reads from the launching intent choose the branch. Results are handed to
 * Engine, SharedPreferences and other activities.
 */
package com.fenvedex.saaspass.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.WelcomeActivity;
import com.fenvedex.saaspass.WelcomeMobileNumberRecoveryVerify;
import com.fenvedex.saaspass.WelcomeRecoveryQuestionAnswerActivity;
import com.fenvedex.saaspass.WrongPinCounterActivity;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.clicks.LockTypeChangedClick;
import com.fenvedex.saaspass.dialogs.clicks.PinLockoutSubDialogClick;
import com.fenvedex.saaspass.dialogs.toasts.PinChangedToastShow;
import com.fenvedex.saaspass.enums.LockType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.RootCheck;
import com.fenvedex.saaspass.interfaces.SwipeLeftInterface;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements SwipeLeftInterface, so a left-to-right swipe closes the host activity. With the
 * longer length set, init casts the host to EnterPinActivity for pxToDp, so the host must be that
 * class.
 */
public class PinFragment extends Fragment implements SwipeLeftInterface{

	public static final int RESULT_PIN_LENGTH_CHANGED = 29;
	public static long PRESENT_TIME;
	/**
	 * pinPom holds the whole typed PIN. pin1 to pin6 each show one masked character and are kept
	 * in step with pinPom by CustomTextWatcher.
	 */
	private EditText pin1, pin2, pin3, pin4, pin5, pin6, pinPom;
	private long tmpPinDigits;
	/**
	 * pin holds the first entry of a new PIN and rpin its confirmation; ActivateOrChangePin
	 * compares the two.
	 */
	private String pin, rpin;
	private boolean isScrumbledKeyboard;

	private TextView wrongText, pinTitle;
	/**
	 * Wrong-PIN count, read from Engine in init and from the service in WrongPinCounter; the
	 * remaining-tries label shows four minus this value.
	 */
	private int enterWorngPinNumber = 0;
	public static final String EXTRA_TIME = "extraTime";
	private SPController spCtrl;
	private boolean isRecoveryProcess;
	private String recoveryPhoneNumber;
	public static final String EXTRA_ACTIVITY_NAME = "activityName";
	public static final String EXTRA_PHONE_NUMBER_FOR_RECOVERY = "phone_number_recovery";
	public static final String EXTRA_IS_FROM_PINFRAGMENT = "isFromPinFragment";
	public static final String EXTRA_PIN_CREATED = "extra_pin_created";
	public static final String EXTRA_PIN_LENGTH_PIN_ENTERING = "EXTRA_PIN_LENGTH_PIN_ENTERING";
	/**
	 * False while waiting for the first entry of a new PIN, true while waiting for its
	 * confirmation.
	 */
	private boolean reenter = false;
	/**
	 * Set by createNewPin. While true, checkPin does not verify the typed PIN but sends it into
	 * the enter-and-confirm flow.
	 */
	private boolean isPinCreated = false;
	Drawable focusDrawable;
	boolean isChangePin;
	boolean isFrom;
	boolean isChangePinLength;
	
	/**
	 * Result of the last verification in checkPin. It is reset to false before each check, so any
	 * path that skips verification is treated as a wrong PIN.
	 */
	boolean isPinCorrect;

	/**
	 * When true, a correct PIN only returns RESULT_OK to the caller and finishes, instead of
	 * logging in.
	 */
	boolean isActivityForResult;

	/** For change pin */
	boolean isPinMissmatch;

	boolean isCretePinMissmatch;
	private LinearLayout number, number2, number3, number4, number5, number6,
			number7, number8, number9, number0, delete;
	
	private FenveDexService fenveDexService;
	private boolean isrootedDevice;


	/**
	 * Stored flag meaning the rooted-device check has already run once; after that the check and
	 * its dialog are skipped.
	 */
	private boolean dialogRootedDevice;

	/**
	 * Handlers created with the fragment are bound to the looper of the thread that builds it;
	 * loginHand posts the 200 ms and 500 ms delayed steps that keep the coloured feedback visible.
	 */
	Handler hand = new Handler();
	Handler loginHand = new Handler();

	/** init keyboard keys */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init reads the prefs and intent flags that set the mode, then initKeyboard wires the
		// keypad. If createNewPin inside init already wired it, the listeners are set again and a
		// scrambled keypad is shuffled again.
		super.onActivityCreated(savedInstanceState);

		this.init();
		this.initKeyboard();
	}

	private void init() {
		// Length precedence: the stored pinlenght preference is read first, and an intent extra,
		// when present, overrides it; with neither, the first entry of PIN_DIGITS_VALUES is used.
		// PIN_DIGITS is static, so every other reader of Constant sees this value too.
		SPController mySpc = new SPController(this.getActivity().getApplicationContext(), "myCustomSharedPrefs");
		Constant.PIN_DIGITS = mySpc.getValue("pinlenght", Constant.PIN_DIGITS_VALUES[0]);

		Constant.PIN_DIGITS = this.getActivity().getIntent().getLongExtra(EXTRA_PIN_LENGTH_PIN_ENTERING, Constant.PIN_DIGITS);

		this.wrongText = (TextView) this.getActivity().findViewById(R.id.textViewRecoveryWarning);
		this.pinTitle = (TextView) this.getActivity().findViewById(R.id.title_lbl);
		SPController spc4 = new SPController(getActivity(), "dialogRootedDevice");
		dialogRootedDevice = spc4.getValue("dialogRootedDevice", false);

		// The service is a singleton tied to the application context, fetched once per fragment
		// instance.
		if(this.fenveDexService == null){
			this.fenveDexService = FenveDexService.getInstance(
					this.getActivity().getApplicationContext());
		}

		// Holds the stored length only, without the intent override applied to PIN_DIGITS above.
		this.tmpPinDigits = mySpc.getValue("pinlenght",
				Constant.PIN_DIGITS_VALUES[0]);
		isScrumbledKeyboard = mySpc.getValue("scrambledKeyboard", false);

		this.pin1 = (EditText) this.getActivity().findViewById(R.id.pin1);
		this.pin2 = (EditText) this.getActivity().findViewById(R.id.pin2);
		this.pin3 = (EditText) this.getActivity().findViewById(R.id.pin3);
		this.pin4 = (EditText) this.getActivity().findViewById(R.id.pin4);
		this.pin5 = (EditText) this.getActivity().findViewById(R.id.pin5);
		this.pin6 = (EditText) this.getActivity().findViewById(R.id.pin6);
		this.pinPom = (EditText) this.getActivity().findViewById(R.id.pinPom);

		/** check which keyboard to begin, default is 4 digit */
		if (Constant.PIN_DIGITS != Constant.PIN_DIGITS_VALUES[0]) {

			// change the pin width of the input
			ViewGroup.LayoutParams lp = this.pin2.getLayoutParams();
			// pin4 is given the same LayoutParams object as pin2, so the height and width later
			// written through pin4's params are written to that shared object.
			this.pin4.setLayoutParams(lp);

			// un-hide pin5 - pin6 so the user can see more digits
			this.pin5.setVisibility(View.VISIBLE);
			this.pin6.setVisibility(View.VISIBLE);

			// With the longer PIN, all six boxes are resized to the scrambled-input dimension.
			// Each gets the matching text size, converted to dp by the host EnterPinActivity.
			this.pin1
					.getLayoutParams().height = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin1
					.getLayoutParams().width = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin1.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

			// pin2 is sized with setHeight and setWidth rather than through its layout params.
			this.pin2
					.setHeight((int) this.getActivity()
					.getResources()
							.getDimension(R.dimen.enter_pin_scrambled_input_size));
			this.pin2
					.setWidth((int) this.getActivity()
					.getResources()
							.getDimension(R.dimen.enter_pin_scrambled_input_size));
			this.pin2.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

			this.pin3
					.getLayoutParams().height = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin3
					.getLayoutParams().width = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin3.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

			this.pin4
					.getLayoutParams().height = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin4
					.getLayoutParams().width = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin4.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

			this.pin5
					.getLayoutParams().height = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin5
					.getLayoutParams().width = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin5.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

			this.pin6
					.getLayoutParams().height = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin6
					.getLayoutParams().width = (int) this.getActivity()
					.getResources()
					.getDimension(R.dimen.enter_pin_scrambled_input_size);
			this.pin6.setTextSize(((EnterPinActivity)this.getActivity()).pxToDp((int) this.getActivity()
							.getResources()
							.getDimension(R.dimen.enter_pin_input_scrambled_text_size)));

		}

		// Each box shows its character as a bullet; see AsteriskPasswordTransformationMethod.
		this.pin1
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		this.pin2
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		this.pin3
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		this.pin4
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		this.pin5
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		this.pin6
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());

		// This watcher is the one place where typed characters are copied into the boxes and the
		// check is started.
		this.pinPom
				.addTextChangedListener(new CustomTextWatcher(this.pinPom));

		// Focus stays on the hidden field, so keypad input and the watcher both act on pinPom.
		this.pinPom.requestFocus();

		this.enterWorngPinNumber =  Engine.getInstance().returnWrongPinNumber(this.getActivity().getApplicationContext());

		// Mode flags come from the launching intent. Each defaults to false, which together means
		// a plain unlock.
		this.isActivityForResult = this.getActivity().getIntent().getBooleanExtra("isActivityForResult", false);
		this.isChangePin = this.getActivity().getIntent().getBooleanExtra("isChangePin", false);
		this.isPinMissmatch = this.getActivity().getIntent().getBooleanExtra("DialogPinMissmatch", false);
		this.isChangePinLength = this.getActivity().getIntent().getBooleanExtra("isChangePinLength", false);

		/**
		 * Create a new PIN when the lock type is being switched to PIN.
		 */

		String extraChangeLockTypeTo = this.getActivity().getIntent().getStringExtra("EXTRA_CHANGE_LOCK_TYPE_TO");
		// Switching the lock type to PIN goes straight to creation and returns. This skips the
		// attempts label, the root check and the recovery prompt below.
		if (extraChangeLockTypeTo != null && extraChangeLockTypeTo.length() > 0) {
			if (LockType.PIN.name().equals(extraChangeLockTypeTo)) {
				this.createNewPin();
				return;
			}
		}

		// After a confirmation mismatch the activity is restarted with DialogPinMissmatch set; on
		// an activated device it resumes in creation mode.
		if(this.isPinMissmatch && fenveDexService.isActivated()){

			this.createNewPin();
		} else {
			int wrongPinNumber = Engine.getInstance()
					.returnWrongPinNumber(this.getActivity().getApplicationContext());
			if (wrongPinNumber > 0) {
				String tmpString = this.getResources().getString(R.string.PIN_ATTEMPS_REMAIN);
				// Four tries are counted in total. One wrong PIN shows 3 remaining and three show
				// 1; at four nothing is shown because tmpInt is 0.
				int tmpInt = (4 - wrongPinNumber);
				String temp = tmpString + "\n" + String.valueOf(tmpInt);
				 if (tmpInt > 0)
					this.wrongText.setText(temp);
			}

			// The flag is saved before the result is known, so the check runs only once whether or
			// not the device is rooted.
			if (!dialogRootedDevice) {
				RootCheck rootCheck = new RootCheck();
				isrootedDevice = rootCheck.isRooted();
				spc4.save("dialogRootedDevice", true);
				if (isrootedDevice) {

					ErrorDialog.getInstance(
							this.getActivity(),
							getString(R.string.VULNERABLE_DEVICE_DIALOG_MESSAGE));
				}
			}

			// Any exception while reading recovery state or showing the dialog is logged and
			// ignored, and the screen stays in use.
			try {
				/**
				 * Check and show warning dialog about pending recovery.
				 */
				if (!fenveDexService.isActivated()) {
					// check SharedPrefs for pending recovery
					this.spCtrl = new SPController(this.getActivity(), "waitingRecovery");
					// A pending recovery and its phone number come from the waitingRecovery
					// preferences; openWelcomeMobileNumberRecoveryVerify forwards the number
					// later.
					this.isRecoveryProcess = this.spCtrl.getValue("waitingRecoveryCode", false);
					this.recoveryPhoneNumber = this.spCtrl.getValue("recoveryPhoneNum", "");

					if (this.isRecoveryProcess) {
						// show dialog saying that the recovery process is in
						// progress
						WarningPendingDialog recoveryWarningDialog = WarningPendingDialog
								.getInstance(
										this.getActivity().getString(R.string.GENERIC_TIT_WARNING),
										this.getActivity().getString(R.string.PG_CREATEPIN_RECOVERY_WARNING));
						recoveryWarningDialog.setTitleColor(R.color.dark_orange);
						DialogControler.showDialog(this.getActivity(), recoveryWarningDialog);
					}

					// An unactivated service means no PIN exists yet. The title asks to create
					// one, and checkPin sends each entry to ActivateOrChangePin.
					this.pinTitle.setText(R.string.CREATE_PIN_TIT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("random crash", e.toString());
			}
		}
	}

	/**
	 * Each key is a LinearLayout whose first child TextView holds its label, and both the click
	 * and touch listeners rely on that. The method runs more than once, from createNewPin and from
	 * the confirm step, and sets the same listeners each time.
	 */
	private void initKeyboard() {
		number = (LinearLayout) this.getActivity().findViewById(R.id.number);
		number2 = (LinearLayout) this.getActivity().findViewById(R.id.number_2);
		number3 = (LinearLayout) this.getActivity().findViewById(R.id.number_3);
		number4 = (LinearLayout) this.getActivity().findViewById(R.id.number_4);
		number5 = (LinearLayout) this.getActivity().findViewById(R.id.number_5);
		number6 = (LinearLayout) this.getActivity().findViewById(R.id.number_6);
		number7 = (LinearLayout) this.getActivity().findViewById(R.id.number_7);
		number8 = (LinearLayout) this.getActivity().findViewById(R.id.number_8);
		number9 = (LinearLayout) this.getActivity().findViewById(R.id.number_9);
		number0 = (LinearLayout) this.getActivity().findViewById(R.id.number_0);

		delete = (LinearLayout) this.getActivity().findViewById(R.id.delete);

		KeyboardListener listener = new KeyboardListener();
		number.setOnClickListener(listener);
		number2.setOnClickListener(listener);
		number3.setOnClickListener(listener);
		number4.setOnClickListener(listener);
		number5.setOnClickListener(listener);
		number6.setOnClickListener(listener);
		number7.setOnClickListener(listener);
		number8.setOnClickListener(listener);
		number9.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		number0.setOnClickListener(listener);

		OnTouch onTouchListener = new OnTouch();

		number.setOnTouchListener(onTouchListener);
		number2.setOnTouchListener(onTouchListener);
		number3.setOnTouchListener(onTouchListener);
		number4.setOnTouchListener(onTouchListener);
		number5.setOnTouchListener(onTouchListener);
		number6.setOnTouchListener(onTouchListener);
		number7.setOnTouchListener(onTouchListener);
		number8.setOnTouchListener(onTouchListener);
		number9.setOnTouchListener(onTouchListener);
		number0.setOnTouchListener(onTouchListener);
		delete.setOnTouchListener(onTouchListener);

		// KeyboardListener reads the label text, so a shuffled keypad still enters the digit shown
		// on the key, not the digit of the key's position.
		if (isScrumbledKeyboard)
			scrumbleDigits();
	}

	/**
	 * Shuffles the digits shown on the keyboard keys.
	 */
	private void scrumbleDigits() {
		// Builds the strings 0 to 9 and shuffles them, so each digit appears on exactly one key.
		List<String> randomInts = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			randomInts.add(String.valueOf(i));
		}

		Collections.shuffle(randomInts);

		((TextView) this.number.getChildAt(0)).setText(randomInts.get(0));
		((TextView) this.number2.getChildAt(0)).setText(randomInts.get(1));
		((TextView) this.number3.getChildAt(0)).setText(randomInts.get(2));
		((TextView) this.number4.getChildAt(0)).setText(randomInts.get(3));
		((TextView) this.number5.getChildAt(0)).setText(randomInts.get(4));
		((TextView) this.number6.getChildAt(0)).setText(randomInts.get(5));
		((TextView) this.number7.getChildAt(0)).setText(randomInts.get(6));
		((TextView) this.number8.getChildAt(0)).setText(randomInts.get(7));
		((TextView) this.number9.getChildAt(0)).setText(randomInts.get(8));
		((TextView) this.number0.getChildAt(0)).setText(randomInts.get(9));
	}

	@Override
	public void onLeftToRightSwipe() {
		// A back swipe closes the whole host activity and drops any partial entry.
		this.getActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with the application context's inflater rather than the one
		// passed in; attachToRoot is false, so the fragment framework attaches the view.
		View root = ((LayoutInflater) this.getActivity()
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.enterpin_changepin, container, false);
		return root;

	}

	/**
	 * Resets the screen for a fresh two-pass entry. It clears the boxes and label, restores focus
	 * backgrounds and blue text, and wires the keypad again. reenter false makes the next full
	 * entry the first pass, and isPinCreated true makes checkPin send it to ActivateOrChangePin.
	 */
	private void createNewPin() {
		this.reenter = false;
		this.pin1.setText("");
		this.pin2.setText("");
		this.pin3.setText("");
		this.pin4.setText("");
		this.pin5.setText("");
		this.pin6.setText("");
		this.pinPom.setText("");

		this.wrongText.setText("");

		this.pinPom.requestFocus();

		this.pin1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin4.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin5.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin6.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));

		this.showBlueColorText();

		this.initKeyboard();

		// The title depends on whether PIN is already the lock type, which makes this a change, or
		// is being set for the first time.
		if (Engine
				.getInstance()
				.getCurrentLockType(this.getActivity().getApplicationContext())
				.equals(LockType.PIN))
			this.pinTitle.setText(R.string.CHANGE_PIN_TIT);
		else
			this.pinTitle.setText(R.string.SET_PIN_SUB);

		this.isPinCreated = true;
	}

	/**
	 * Runs after a correct PIN and is synchronized on the fragment, so overlapping delayed
	 * callbacks cannot run it at once. For an unlock it stores the PIN in Engine and moves on. In
	 * change mode it keeps the verified old PIN in Engine and switches the screen to creating the
	 * new one.
	 */
	private synchronized void login() {
		final String pin = this.pinPom.getText().toString();

		try {
			if (!this.isChangePin) {

				// The PIN goes both to the sync task and to the Engine singleton, which the later
				// steps read.
				Engine.getInstance().setForceCloseOnTimeout(false);
				Connection connection = new Connection(this.getActivity());
				connection.setPin(pin);

				Engine.getInstance().setPin(pin);
				Engine.getInstance()
						.setOtpCode(
								this.getActivity().getApplicationContext());

				// Sync is tried only when online and runs in the background, so the checks and the
				// activity start below do not wait for it.
				if (Engine.getInstance().isConnectingToInternet(
						this.getContext())) {

					// From API 11, plain execute() runs tasks one after another, so the thread
					// pool executor is named explicitly.
					if (Build.VERSION.SDK_INT >= 11) {
						connection.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, RequestType.PIN_SYNCHRONIZATION.name());
					} else {
						connection.execute(RequestType.PIN_SYNCHRONIZATION.name());
					}
				}

				Engine.getInstance().doCheeksAfterPinEntered(this.getContext(), getActivity());
				Engine.getInstance().startDefaultActivity(this.getActivity());

			} else {
				// After 200 ms the screen enters creation mode, while the verified old PIN stays
				// in Engine. isActivityForResult is cleared so the new PIN is not treated as a
				// verification.
				this.loginHand.postDelayed(new Runnable() {
					@Override
					public void run() {
						isActivityForResult = false;
						isChangePin = true;
						isPinCreated = true;
						createNewPin();
					}
				}, 200);

			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open activity for entering phone number when using recovery process.
	 */
	private void openWelcomeMobileNumberRecoveryVerify() {
		/**
		 * Check if we need to verify with question.
		 */
		SPController mySpc = new SPController(this.getActivity().getApplicationContext(), "myCustomSharedPrefs");

		// A stored recovery question takes priority over phone verification.
		String questionForRecoveryVerify = mySpc.getValue("KEY_VALUE_RECOVERY_QUESTION_FOR_RECOVERY_CHECK", null);

		if(questionForRecoveryVerify != null){
			Intent openQuestionAnswerActivity = new Intent(this.getActivity(), WelcomeRecoveryQuestionAnswerActivity.class);
			openQuestionAnswerActivity.putExtra("EXTRA_QUESTION", questionForRecoveryVerify);
			this.getActivity().startActivity(openQuestionAnswerActivity);
			this.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			this.getActivity().finish();
		} else {

			Intent recoveryPhoneIntent = new Intent(this.getActivity()
					.getApplicationContext(),
					WelcomeMobileNumberRecoveryVerify.class);
			// The phone number comes from the waitingRecovery prefs read in init, and the new PIN
			// from Engine, set just before this method is called.
			recoveryPhoneIntent.putExtra(EXTRA_PHONE_NUMBER_FOR_RECOVERY,
					this.recoveryPhoneNumber);
			recoveryPhoneIntent.putExtra(EXTRA_PIN_CREATED, Engine.getInstance()
					.getPin());
			recoveryPhoneIntent.putExtra(EXTRA_IS_FROM_PINFRAGMENT, true);
			// CLEAR_TOP removes activities above an existing instance of the target; the current
			// activity is also finished below.
			recoveryPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.getActivity().startActivity(recoveryPhoneIntent);
			this.getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			this.getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returns focus to the hidden field whenever the screen comes back, for example from the
		// wrong-PIN counter screen.
		this.pinPom.requestFocus();
	}

	/**
	 * Check if PIN has alloved size, default = 4 .
	 *
	 * @return TRUE is PIN is entered, else return FALSE;
	 */
	private boolean isPinEntered() {
		// The length must equal the set digit count exactly. A full-length entry also calls
		// removeWrongPinCounter on the waitingTime preferences, before the PIN is verified.
		if (this.pinPom.length() == Constant.PIN_DIGITS) {
			new SPController(this.getActivity(), "waitingTime").removeWrongPinCounter(this.getActivity());
			return true;
		}
		return false;
	}

	/**
	 * Shows the mismatch error and, after a short delay, starts the EnterPin
	 * activity again so the PIN can be created again.
	 *
	 * If the current lock type is PIN, the activity is restarted in change PIN
	 * mode; otherwise it is started for switching the lock type to PIN.
	 */
	private void onPinDoNotMach() {
		// The error text and red digits stay visible for 500 ms before this activity is replaced.
		this.wrongText
				.setText(this.getString(R.string.PIN_NOT_MATCH_ERROR));
		this.showRedColorText();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity is read when the runnable fires, 500 ms later.
				final Activity activity = getActivity();
				if (Engine
						.getInstance()
						.getCurrentLockType(
								activity.getApplicationContext())
						.equals(LockType.PIN)) {
					Intent createPinIntent = new Intent(activity,
							EnterPinActivity.class);
					createPinIntent.putExtra(
							"DialogPinMissmatch",
							true);
					createPinIntent.putExtra("isChangePin", true);
					// The restart carries forward the allow-restart flag, the PIN length in use
					// and the length-change flag, so the new instance resumes the same flow.
					createPinIntent.putExtra("EXTRA_IS_ALLOW_RESTART", getActivity().getIntent().getExtras().getBoolean("EXTRA_IS_ALLOW_RESTART", false));
					createPinIntent.putExtra(EXTRA_PIN_LENGTH_PIN_ENTERING, getActivity().getIntent().getLongExtra(EXTRA_PIN_LENGTH_PIN_ENTERING, Constant.PIN_DIGITS));
					createPinIntent.putExtra("isChangePinLength", isChangePinLength);
					createPinIntent.putExtra(EXTRA_PIN_LENGTH_PIN_ENTERING, getActivity().getIntent().getLongExtra(EXTRA_PIN_LENGTH_PIN_ENTERING,Constant.PIN_DIGITS));

					activity.startActivity(createPinIntent);
					activity.overridePendingTransition(
							R.anim.push_left_out, R.anim.push_left_in);
					activity.finish();
				} else {
					// Otherwise the lock type is still being switched to PIN, so creation starts
					// again with the switch extra and without the mismatch flag.
					Intent enterPinIntent = new Intent(activity
							.getApplicationContext(),
							EnterPinActivity.class);
					enterPinIntent.putExtra("isActivityForResult", false);
					enterPinIntent.putExtra(
							"EXTRA_CHANGE_LOCK_TYPE_TO",
							LockType.PIN.name());
					enterPinIntent.putExtra("isChangePin", true);
					enterPinIntent.putExtra(
							"DialogPinMissmatch",
							false);
					enterPinIntent.putExtra(
							"EXTRA_IS_ALLOW_RESTART", true);
					enterPinIntent
							.setAction(EnterPinActivity.ACTION_CREATE_PATTERN);
					// The result is requested through the fragment, but the host activity is
					// finished right after.
					startActivityForResult(enterPinIntent, 102);
					activity.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
					activity.finish();
				}
			}
		}, 500);
	}

	/**
	 * Start Activity to show Counters for waiting time when Pin are wrong.
	 */
	private void WrongPinCounter() {

		// The count is read from the service, not incremented here; after the switch the value
		// read is saved to waitingTime.
		enterWorngPinNumber = fenveDexService.getWrongPinCount();
		/**
		 * First wrong PIN resets the input, the second and third open the
		 * waiting counter, the fourth clears the application data.
		 */
		switch (enterWorngPinNumber) {

		// Count 1: clear and restore the input; the label then shows 4 - 1 = 3 attempts remaining.
		case 1: {
			this.pin1.setText("");
			this.pin2.setText("");
			this.pin3.setText("");
			this.pin4.setText("");
			this.pin5.setText("");
			this.pin6.setText("");

			this.pinPom.setText("");
			this.pinPom.requestFocus();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.pin1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));
			this.pin2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));
			this.pin3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));
			this.pin4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));
			this.pin5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));
			this.pin6.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.focus_edit_text));

			this.showBlueColorText();
			String tmpString = this.getResources().getString(
					R.string.PIN_ATTEMPS_REMAIN);
			int tmpInt = (4 - enterWorngPinNumber);
			String temp = tmpString + "\n" + String.valueOf(tmpInt);
			this.wrongText.setText(temp);

			break;
		}
		// Counts 2 and 3 open the waiting screen, with a wait length that depends on the count.
		case 2: {
			this.openWrongPinCounterActivity(2);
			break;
		}
		case 3: {
			this.openWrongPinCounterActivity(3);
			break;
		}
		// On the fourth wrong PIN the application data is cleared and a lockout message is chosen.
		case 4: {

			Engine.getInstance().clearApplicationData(getActivity());

			String message = this
					.getString(R.string.PINLOCKOUT_SUB);
			String extraChangeLockTypeTo = this.getActivity().getIntent().getStringExtra("EXTRA_CHANGE_LOCK_TYPE_TO");
			if (extraChangeLockTypeTo != null && extraChangeLockTypeTo.length() > 0) {
				if (LockType.PATTERN.name().equals(extraChangeLockTypeTo)) {
					message = this.getString(R.string.PATTERNLOCKOUT_SUB);
					return;
				}
			}

			WarningPendingDialog wDialog = WarningPendingDialog.getInstance(
					this.getString(R.string.ERROR_TEXT), message);

			wDialog.setOnPositiveClick(new PinLockoutSubDialogClick());

			DialogControler.showDialog(this.getActivity(), wDialog);

		}

		}

		// Counts outside 1 to 4 match no case and are only saved.
		new SPController(this.getActivity(), "waitingTime").save(
				"enterWorngPinNumber", enterWorngPinNumber);

	}

	/**
	 * Saves the wait start time in the waitingTime prefs, then opens WrongPinCounterActivity with
	 * the wait length for count 2 or 3. Its result comes back to onActivityResult with request
	 * code 1, which resets the screen.
	 */
	private void openWrongPinCounterActivity(int substraction) {
		Calendar cal = Calendar.getInstance();

		new SPController(this.getActivity(), "waitingTime").save(
				"waitingTimeWrongPin", cal.getTimeInMillis());

		Intent i = new Intent(this.getActivity().getApplicationContext(),
				WrongPinCounterActivity.class);
		switch (substraction) {
		case 2: {
			i.putExtra(EXTRA_TIME, Constant.WAITING_TIME_DIFFERENCE);
			break;
		}
		case 3: {
			i.putExtra(EXTRA_TIME, Constant.WAITING_TIME_DIFFERENCE_1);
			break;
		}
		}

		this.startActivityForResult(i, 1);
		this.getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	// when keyboard is pressed
	private class KeyboardListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// The key's label is its first child's text. A key labelled delete removes the last
			// character, and any other label is appended.
			LinearLayout parent = (LinearLayout) view;

			String s = ((TextView) parent.getChildAt(0)).getText().toString();
			String value = pinPom.getText().toString();

			if (!s.equals("delete")) {
				// Appends the label, e.g. 12 plus 7 gives 127; once the watcher has set the length
				// filter, setText trims anything longer than PIN_DIGITS.
				s = value + s;
				pinPom.setText(s);
			} else {
				// Delete on an empty entry does nothing. Example: 123 becomes 12, and the watcher
				// then clears pin3.
				if (!value.equals("")) {
					s = value.substring(0, value.length() - 1);
					pinPom.setText(s);
				}
			}

		}
	}

	/**
	 * Called when WrongPinCounterActivity or a restarted EnterPinActivity returns. It wipes the
	 * input, restores box backgrounds and blue text, and works out the remaining-tries label again
	 * from Engine. RESULT_OK finishes the host activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		/** Clear text wrongtext and text views. */

		this.pin1.setText("");
		this.pin2.setText("");
		this.pin3.setText("");
		this.pin4.setText("");
		this.pin5.setText("");
		this.pin6.setText("");
		this.pinPom.setText("");
		this.wrongText.setText("");

		this.pinPom.requestFocus();
		/** Reset the backgrounds of the digit boxes. */
		this.pin1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin4.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin5.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));
		this.pin6.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.focus_edit_text));

		int blue = this.getActivity().getResources().getColor(R.color.blue_normal);
		this.pin1.setTextColor(blue);
		this.pin2.setTextColor(blue);
		this.pin3.setTextColor(blue);
		this.pin4.setTextColor(blue);
		this.pin5.setTextColor(blue);
		this.pin6.setTextColor(blue);

		int tmpInt = Engine.getInstance().returnWrongPinNumber(this.getActivity().getApplicationContext());

		if (tmpInt > 0) {
			String tmpString = this.getResources().getString(R.string.PIN_ATTEMPS_REMAIN);
			int temmpInt =  (4 - tmpInt);
			String temp = tmpString + "\n" + String.valueOf(temmpInt);
			this.wrongText.setText(temp);
		}

		// In change mode without a mismatch restart, the title asks for the current PIN again.
		if (this.isChangePin && !this.isPinMissmatch)
			this.pinTitle.setText(R.string.ENTER_PIN_TIT);

		if (resultCode == Activity.RESULT_OK)
			this.getActivity().finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Changes the key label colour on button press and release actions. Returning false leaves the
	 * event unconsumed, so the click listener still fires.
	 */
	class OnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
				((TextView) ((LinearLayout) v).getChildAt(0))
						.setTextColor(getActivity().getResources().getColor(
								R.color.blue_normal));
			} else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
				((TextView) ((LinearLayout) v).getChildAt(0))
						.setTextColor(getActivity().getResources().getColor(
								R.color.white));
			}

			return false;
		}
	}

	/**
	 * Red, green and blue text mark a wrong PIN, a correct PIN and the neutral state. Each colour
	 * is applied to all six boxes, whether or not pin5 and pin6 are visible.
	 */
	private void showRedColorText() {
		int red = this.getActivity().getResources().getColor(R.color.red_normal);
		this.pin1.setTextColor(red);
		this.pin2.setTextColor(red);
		this.pin3.setTextColor(red);
		this.pin4.setTextColor(red);
		this.pin5.setTextColor(red);
		this.pin6.setTextColor(red);
	}

	private void showGreenColorText() {
		int green = this.getActivity().getResources().getColor(R.color.greenStart);
		this.pin1.setTextColor(green);
		this.pin2.setTextColor(green);
		this.pin3.setTextColor(green);
		this.pin4.setTextColor(green);
		this.pin5.setTextColor(green);
		this.pin6.setTextColor(green);
	}

	private void showBlueColorText() {
		int blue = this.getActivity().getResources().getColor(R.color.blue_normal);
		this.pin1.setTextColor(blue);
		this.pin2.setTextColor(blue);
		this.pin3.setTextColor(blue);
		this.pin4.setTextColor(blue);
		this.pin5.setTextColor(blue);
		this.pin6.setTextColor(blue);
	}

	/**
	 * Watches pinPom only; the constructor ignores its argument, and all state is read from the
	 * outer fragment.
	 */
	private class CustomTextWatcher implements TextWatcher {

		@SuppressWarnings("unused")
		public CustomTextWatcher(EditText v) {

		}

		@Override

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// The length filter is set again on every change, so it follows the current
			// PIN_DIGITS.
			pinPom.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					(int) Constant.PIN_DIGITS) });

			// Each box is filled only while it is empty, so a repeated callback at the same length
			// does not overwrite it. Example: after typing 5, 8, 1 the text is 581, and pin3 gets
			// charAt(2), which is 1.
			if (s.length() == 1) {
				if (pin1.getText().length() == 0) {
					pin1.setText(String.valueOf(pinPom.getText().charAt(0)));
					pin1.setBackgroundDrawable(null);
				}
			}

			if (s.length() == 2) {
				if (pin2.getText().length() == 0) {
					pin2.setText(String.valueOf(pinPom.getText().charAt(1)));
					pin2.setBackgroundDrawable(null);
				}
			}

			if (s.length() == 3) {
				/** Make pin3 non-focusable so focus stays on pinPom */
				if (pin3.getText().length() == 0) {
					pin3.setText(String.valueOf(pinPom.getText().charAt(2)));
					pin3.setBackgroundDrawable(null);
					// pin3 is made non-focusable and focus goes back to pinPom.
					pin3.setFocusable(false);
					pinPom.requestFocus();
				}
			}

			// The check fires on the last digit: the fourth under the first length value, the
			// sixth under the second. Under the second value the fourth digit only fills pin4.
			if (s.length() == 4 && Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[0]) {
				if (pin4.getText().length() == 0) {
					pin4.setText(String.valueOf(pinPom.getText().charAt(3)));
					pin4.setBackgroundDrawable(null);

					this.checkPin();

				}
			}

			if (s.length() == 4 && Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[1]) {
				if (pin4.getText().length() == 0) {
					pin4.setText(String.valueOf(pinPom.getText().charAt(3)));
					pin4.setBackgroundDrawable(null);
				}
			}

			if (s.length() == 5 && Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[1]) {
				if (pin5.getText().length() == 0) {
					pin5.setText(String.valueOf(pinPom.getText().charAt(4)));
					pin5.setBackgroundDrawable(null);
				}
			}

			if (s.length() == 6 && Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[1]) {
				if (pin6.getText().length() == 0) {
					pin6.setText(String.valueOf(pinPom.getText().charAt(5)));
					pin6.setBackgroundDrawable(null);

					this.checkPin();
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stops late callbacks after the fragment is detached, when getResources would fail.
			if(!isAdded()){//fragment could have already removed from the parent activity, so check for abort method
				return;
			}

			String all = "" + pin1.getText() + pin2.getText() + pin3.getText() + pin4.getText();

			// check is what the boxes show, over four or six boxes depending on the length.
			String check = Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[0] ? "" + pin1.getText() + pin2.getText()
					+ pin3.getText() + pin4.getText() :
					"" + pin1.getText() + pin2.getText() + pin3.getText()
							+ pin4.getText() + pin5.getText() + pin6.getText();
			
			
			// A mismatch means a character was removed. The box at index len, just past the
			// remaining text, is cleared, and it and nearby boxes get the focus background again.
			// Example: pinPom goes from 1234 to 123 while check is still 1234; len is 3, so pin4
			// is emptied.
			if (!check.equals(pinPom.getText().toString())) {
				int len = pinPom.getText().toString().length();
				if (len == 3) {
					pin4.setText("");
					pin4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));

					pin5.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
				}
				if (len == 2) {
					pin3.setText("");
					pin3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));

					pin4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
				}
				if (len == 1) {
					pin2.setText("");
					pin2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
				}
				if (len == 0) {
					pin1.setText("");
					pin1.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin3.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
				}
				if (len == 4) {
					pin5.setText("");
					pin5.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));

					pin6.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
				}
				if (len == 5) {
					pin6.setText("");
					pin6.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));

					pin5.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					pin4.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.focus_edit_text));
					
				}
			}
			
		}

		/**
		 * Runs when the last digit arrives. On an activated device a full entry is either
		 * verified, in unlock, caller or change mode, or passed to ActivateOrChangePin in creation
		 * mode. On an unactivated device every entry goes to ActivateOrChangePin.
		 */
		private void checkPin() {

			if(fenveDexService.isActivated()){

				if (isPinEntered()) {
					final String pinTmp = pinPom.getText().toString();

					isPinCorrect = false;
					/*
					 * initialize ckey if it is necessary
					 */
					final byte[] newCkey = Engine.getInstance().initCkey();
					final byte[] newBkey = Engine.getInstance().initBkey();

					// Verification is skipped while creating a PIN, so isPinCorrect stays false.
					if (isPinCreated == false) {
						// if it is unlocking or changing currently set PIN ..
						// check it with lib
						if (!CertificateSigner.getInstance()
								.isCertificateStored(
										PinFragment.this.getActivity()
												.getApplicationContext())) {
							// upgrade the core once before checking the PIN
							boolean upgrading = true;
							// With no stored certificate, the core upgrade runs once with this
							// PIN. If it fails, upgrading is false, the PIN is not checked and it
							// counts as wrong.
							if (!Engine.getInstance().isCoreUpgradeDone(
									PinFragment.this.getActivity()
											.getApplicationContext())) {
								upgrading = PinFragment.this.fenveDexService
										.checkPinOnTypeAndUpgrade(pinTmp);
								if (upgrading)
									Engine.getInstance().setCoreUpgradeDone(
											PinFragment.this.getActivity()
													.getApplicationContext());
							}

							if (upgrading)
								isPinCorrect = fenveDexService.checkPinOnType(
										pinTmp, newCkey, newBkey);
						} else {
							isPinCorrect = fenveDexService.checkPinOnType(pinTmp,
									newCkey, newBkey);
						}

					}

					if (isPinCorrect) {
						if (Engine.getInstance().getCkey() == null) {
							Engine.getInstance().setCkey(newCkey);
							Engine.getInstance().setBkey(newBkey);

						}
						// Engine keeps the verified PIN; in change mode this is the old PIN that
						// ActivateOrChangePin later passes to changePin.
						Engine.getInstance().setPin(pinTmp);
					}

					// Caller mode: green and RESULT_OK on success; otherwise red, then wrong-PIN
					// handling after 200 ms so the red stays visible.
					if (isActivityForResult) {
						if (isPinCorrect) {
							showGreenColorText();
							PinFragment.this.getActivity().setResult(
									Activity.RESULT_OK);
							PinFragment.this.getActivity().finish();
						} else {
							showRedColorText();

							loginHand.postDelayed(new Runnable() {
								@Override
								public void run() {
									WrongPinCounter();
								}
							}, 200);

						}
					}else{
						// Unlock mode: a correct PIN turns green and logs in at once.
						if (!isChangePin) {

							// Show green color on correct pin
							// and red color if pin are not correct.
							if (isPinCorrect) {
								showGreenColorText();
								login();
							} else {
								showRedColorText();

								loginHand.postDelayed(new Runnable() {
									@Override
									public void run() {
										WrongPinCounter();
									}
								}, 200);

							}

						} else {

							// Change mode waits 500 ms. Before creation starts, a correct old PIN
							// logs in, which switches to creation; after that, entries go to
							// ActivateOrChangePin.
							loginHand.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isPinCreated) {
										if (isPinCorrect) {
											showGreenColorText();

											loginHand.postDelayed(
													new Runnable() {
														@Override
														public void run() {

															login();
														}
													}, 200);
										} else {
											showRedColorText();

											loginHand.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															WrongPinCounter();
														}
													}, 200);

										}

									} else {
										ActivateOrChangePin();
									}

								}
							}, 500);
						}
					}

				} else {
					// error pin not is full
					wrongText.setText(PinFragment.this.getResources().getString(
							R.string.PIN_NOT_MATCH_ERROR));

					// A short entry clears all input so it can be typed again.
					PinFragment.this.pin1.setText("");
					PinFragment.this.pin2.setText("");
					PinFragment.this.pin3.setText("");
					PinFragment.this.pin4.setText("");
					PinFragment.this.pin5.setText("");
					PinFragment.this.pin6.setText("");
					PinFragment.this.pinPom.setText("");
					PinFragment.this.pinPom.requestFocus();
				}
			} else {
				/**
				 * If device is not activated than this is the first time a user
				 * has opened the app and we need to activate the app by
				 * entering the PIN.
				 */
				this.ActivateOrChangePin();
			}
		}

		/**
		 * Two-pass create or change. The first pass stores the entry in pin, sets reenter and
		 * clears the boxes for confirmation; the second pass compares the two. A match finishes
		 * recovery, changes the PIN through the service, or hands the PIN to WelcomeActivity for
		 * first activation. A mismatch goes to onPinDoNotMach.
		 */
		private void ActivateOrChangePin() {
			String pin = pinPom.getText().toString();
			// A four-character entry is accepted only under the first length value; a
			// six-character entry is accepted under either.
			if ((pin.length() == 4 && Constant.PIN_DIGITS == Constant.PIN_DIGITS_VALUES[0])  || pin.length() == 6){

				if (PinFragment.this.reenter) {

					PinFragment.this.rpin = pin;

					if (PinFragment.this.pin.equals(PinFragment.this.rpin)) {
						// During a pending recovery the PIN is only stored in Engine and passed on
						// to the recovery screens.
						if(isRecoveryProcess) {
							Engine.getInstance().setPin(PinFragment.this.rpin);
							openWelcomeMobileNumberRecoveryVerify();
						} else {

							if (isChangePin && isPinCreated) {

								if (fenveDexService != null) {
									String extraChangeLockTypeTo = PinFragment.this.getActivity().getIntent().getStringExtra("EXTRA_CHANGE_LOCK_TYPE_TO");

									byte[] newCkey = Engine.getInstance().getCkey();
									byte[] newBkey = Engine.getInstance().getBkey();
									// changePin gets the new PIN, the old PIN still held in Engine
									// and the current keys. On success the keys and PIN in Engine
									// are updated.
									boolean retval = fenveDexService.changePin(PinFragment.this.rpin,
											Engine.getInstance().getPin(), newCkey,
											newBkey);

									if (retval) {
										Engine.getInstance().setCkey(newCkey);
										Engine.getInstance().setBkey(newBkey);
										/** Change LockType to PIN */
										if (extraChangeLockTypeTo != null && extraChangeLockTypeTo.length() > 0) {
											if (LockType.PIN.name().equals(extraChangeLockTypeTo))
												Engine.getInstance()
														.setCurrentLockType(
																PinFragment.this.getActivity()
																		.getApplicationContext(),
																LockType.PIN);
										}

										Engine.getInstance().setPin(PinFragment.this.rpin);

										// Without a length change, the success text depends on
										// whether this was a lock-type switch.
										if(!isChangePinLength) {
											// lock type was switched to PIN
											if(LockType.PIN.name().equals(extraChangeLockTypeTo))
												SuccessDialog.getInstance(
														getActivity(),
														PinFragment.this.getString(R.string.PIN_PATTERN_PROTECTION_SWITCHED),
														new LockTypeChangedClick(getActivity()));
											else
												SuccessDialog.getInstance(PinFragment.this.getActivity(),
													PinFragment.this.getString(R.string.PIN_CHANGED),
													new PinChangedToastShow(PinFragment.this.getActivity()));
										}else{
											SPController mySpc = new SPController(PinFragment.this.getActivity()
													.getApplicationContext(), "myCustomSharedPrefs");
											// A length change flips the stored length: the first
											// value becomes the second, and any other value
											// becomes the first.
											mySpc.save("pinlenght", mySpc.getValue(
													"pinlenght", Constant.PIN_DIGITS_VALUES[0]) ==
													Constant.PIN_DIGITS_VALUES[0] ?
													Constant.PIN_DIGITS_VALUES[1] :
													Constant.PIN_DIGITS_VALUES[0]);

											SuccessDialog.getInstance(PinFragment.this.getActivity(),
													PinFragment.this.getString(R.string.PIN_LENGTH_CHANGED),
													new PinChangedToastShow(PinFragment.this.getActivity()));
										}
									} else {
										onPinDoNotMach();
									}
								}
							} else {
								// First activation: the confirmed PIN goes to WelcomeActivity as
								// extra_pin.
								Intent intent = new Intent(PinFragment.this
										.getActivity().getApplicationContext(),
										WelcomeActivity.class);
								intent.putExtra("extra_pin", rpin);
								intent.putExtra(EXTRA_IS_FROM_PINFRAGMENT, true);
								PinFragment.this.getActivity().finish();
								startActivity(intent);
								PinFragment.this.getActivity()
										.overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_right_out);
							}
						}
					} else {
						// Mismatch: reenter returns to false, so if this screen is still shown,
						// the next entry starts a new first pass.
						onPinDoNotMach();
						reenter = false;
						PinFragment.this.pin1.requestFocus();
					}
				} else {
					// First pass: keep the entry, clear all boxes and ask for confirmation.
					reenter = true;

					PinFragment.this.pin = pin;
					PinFragment.this.pin1.setText("");
					PinFragment.this.pin2.setText("");
					PinFragment.this.pin3.setText("");
					PinFragment.this.pin4.setText("");
					PinFragment.this.pin5.setText("");
					PinFragment.this.pin6.setText("");
					PinFragment.this.pinPom.setText("");
					PinFragment.this.pinPom.requestFocus();
					PinFragment.this.pin1.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
					PinFragment.this.pin2.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
					PinFragment.this.pin3.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
					PinFragment.this.pin4.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
					PinFragment.this.pin5.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));
					PinFragment.this.pin6.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.focus_edit_text));

					PinFragment.this.pinTitle.setText(R.string.CONFIRM_PIN_TIT);

					/** Initialize keyboard listener. */
					PinFragment.this.initKeyboard();
				}
			}
		}
	}

	/**
	 * Shows every character as the bullet U+2022 while keeping the source's length.
	 */
	public class AsteriskPasswordTransformationMethod extends
			PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private final CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}

			@Override
			public char charAt(int index) {
				return '\u2022';
			}

			@Override
			public int length() {
				return mSource.length(); // Return default
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}
		}
	}

}
