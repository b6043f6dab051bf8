/*
 * Shows one shared account's details: the username, service name and icon, and, depending on the
 * account's show flags, a rolling one-time code, the password and a note. init reads the
 * SharedAccounts parcel from the launching intent, fills the views and starts a chain of
 * MyCountDownTimer instances. Each timer's onFinish regenerates the code through getOTP and starts
 * the next timer for the time left in the OTP period; onDestroy cancels whichever timer is
 * current. The browser buttons go through externalBrwLogic or internalBrwLogic, which open the
 * service and copy the password or code to the clipboard. For computer administration accounts,
 * revealing the password fetches it from the server, and the result arrives in
 * onXmppMessageReceived.
 */
package com.fenvedex.saaspass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ImageDownloadListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.requests.PasswordRetriever;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.widget.ProgressWheel;

public class SharedAccountsDetailActivity extends BaseActivity implements ImageDownloadListener, View.OnClickListener,
		XmppResponseListener {

	/**
	 * Intent extra key under which the launcher must put the SharedAccounts parcelable; init reads
	 * it without a null check.
	 */
	public static final String EXTRA_SHARED_ACCOUNT = "extra_shared_account";
	/**
	 * Always the most recently started timer, because onFinish replaces it with its successor;
	 * onDestroy relies on this to stop the chain.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Tick period in milliseconds for the countdown timers; onTick also divides by it to derive
	 * the progress wheel value.
	 */
	private final long interval = 100;
	private ProgressWheel start;
	private TextView textTimer;
	private String otpCode = "";
	private TextView code;
	/**
	 * Last whole second shown in textTimer; -1 never matches a real second, so the first tick
	 * always writes the label.
	 */
	private int prevSec;
	/**
	 * Length of the current timer in milliseconds, taken from the OTP period's remaining seconds
	 * times 1000.
	 */
	private long startTime;
	private EditText txtPassword;
	private EditText txtNote;
	private String otpAlgorithm;
	private int otpDigits;
	private TextView txtSharedAccountEmail;
	private TextView txtServiceName;

	private ImageView imgSharedAccountIcon;
	private Button btnOpenInBrowser, btnOpenInternalBrowser;

	private SharedAccounts sharedAccounts;
	private PublicServices publicService;

	private LinearLayout otpLayout, layoutOneTimePasswordCode;
	private LinearLayout passwordLayout;
	private LinearLayout noteLayout;
	private RelativeLayout progresLayout;
	private ImageButton imgBtnPasswordCopy;
	private ImageButton imgBtnPasswordShow;
	private ImageButton imgBtnNoteCopy;

	public SharedAccountsDetailActivity() {
		// Set here but computed again in init just before the first timer is built, so the timer
		// matches the time left at that moment.
		this.startTime = (Authenticator.getOtpReminingTime() * 1000);
		this.prevSec = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call stays
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_account_detail_layout);
		setTitleActionBar(getResources().getString(R.string.SHARED_ACCOUNT_TIT_LBL));

		init();

	}

	private void init() {
		this.otpLayout = (LinearLayout) findViewById(R.id.layout_one_time_password_code);
		this.passwordLayout = (LinearLayout) findViewById(R.id.llPassword);
		this.noteLayout = (LinearLayout) findViewById(R.id.llNote);
		this.progresLayout = (RelativeLayout) findViewById(R.id.progresCircle);
		code = (TextView) findViewById(R.id.one_time_password_code);
		textTimer = (TextView) findViewById(R.id.idtimer);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtNote = (EditText) findViewById(R.id.txtNote);
		start = (ProgressWheel) findViewById(R.id.OTPprogressBarAnim);
		imgBtnPasswordCopy = (ImageButton) findViewById(R.id.imageButtonPasswordCopyPassword);
		imgBtnPasswordShow = (ImageButton) findViewById(R.id.imageButtonPasswordVisible);
		imgBtnNoteCopy = (ImageButton) findViewById(R.id.imageButtonNoteCopyNote);

		imgSharedAccountIcon = (ImageView) findViewById(R.id.imgSharedAccountIcon);

		txtSharedAccountEmail = (TextView) findViewById(R.id.txtSharedAccountEmail);
		txtServiceName = (TextView) findViewById(R.id.txtServiceName);

		btnOpenInBrowser = (Button) findViewById(R.id.btnOpenInBrowser);
		btnOpenInternalBrowser = (Button) findViewById(R.id.btnOpenInternalBrowser);

		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

		// keep the parent from intercepting touches on the note, except on scroll events
		txtNote.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below still lets the EditText handle the touch itself; only the
				// parent's interception is changed.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_SCROLL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				}
				return false;
			}
		});

		imgBtnPasswordCopy.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clip.setText(txtPassword.getText());
				SuccessDialog.showToast(SharedAccountsDetailActivity.this,
						getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);

			}
		});

		imgBtnNoteCopy.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clip.setText(txtNote.getText());
				SuccessDialog.showToast(SharedAccountsDetailActivity.this,
						getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
			}
		});

		imgBtnPasswordShow.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// TYPE_CLASS_TEXT and TYPE_TEXT_VARIATION_PASSWORD use separate bits, so the sum
				// equals their OR. Only this exact hidden type takes the reveal branch; any other
				// input type, the visible one included, is switched back to hidden.
				if (txtPassword.getInputType() == InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_PASSWORD) {

					// computer administration passwords are fetched from the server on demand
					if(sharedAccounts.getAppName().equals(Constant.ComputerAdministrationServiceName))
					{
						// Nothing becomes visible here; onXmppMessageReceived fills in the fetched
						// password and switches the field to visible once the server answers.
						retrieveServiceAccountPassword();
					}
					else {
						txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							// The eye icon is swapped only on Lollipop and later; on older
							// versions only the input type changes.
							imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordshow);
						}
					}
				} else {
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordhidden);
					}
				}
			}
		});

		this.otpLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies whatever code is displayed at the moment, so after a refresh in onFinish
				// the new code is copied.
				clipboard.setText(code.getText());
				SuccessDialog.showToast(SharedAccountsDetailActivity.this,
						SharedAccountsDetailActivity.this.getString(R.string.COPIED_TO_CLIPBOARD_MSG),
						ToastDialog.ToastType.SUCCESSFUL);
			}
		});

		onSwipeView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both the extras bundle and the parcelable are dereferenced directly, so launching
		// without EXTRA_SHARED_ACCOUNT fails here.
		sharedAccounts = (SharedAccounts) bundle.getParcelable(EXTRA_SHARED_ACCOUNT);

		this.publicService = sharedAccounts.getPublicService(getApplicationContext());
		// With no matching public service, both browser buttons keep the visibility set by the
		// layout.
		if (publicService != null) {
			if (publicService.getSso().getExternalBrwSupported()) {
				btnOpenInBrowser.setVisibility(View.VISIBLE);
			} else {
				btnOpenInBrowser.setVisibility(View.GONE);
			}

			if (publicService.getSso().getInternalBrwSupported()) {
				// The internal browser button is shown only when Android SSO instructions exist,
				// are not the literal text "null" and are not empty.
				if (sharedAccounts.getPublicService(getApplicationContext()).getSsoAndroidInstructions() != null
						&& !sharedAccounts.getPublicService(getApplicationContext()).getSsoAndroidInstructions()
								.equals("null")
						&& sharedAccounts.getPublicService(getApplicationContext()).getSsoAndroidInstructions()
								.length() > 0) {
					btnOpenInternalBrowser.setVisibility(View.VISIBLE);

				} else {
					btnOpenInternalBrowser.setVisibility(View.GONE);
				}
			} else {
				btnOpenInternalBrowser.setVisibility(View.GONE);
			}
		}

		String key = sharedAccounts.getKey(getApplicationContext());

		// getOTP returns an empty string on any failure, so the code view may start blank until
		// the first refresh.
		otpCode = getOTP(key);

		this.startTime = (Authenticator.getOtpReminingTime() * 1000);
		txtPassword.setText(sharedAccounts.getPassword());
		code.setText(otpCode);
		txtNote.setText(sharedAccounts.getNote());

		this.countDownTimer = new MyCountDownTimer(this.startTime, this.interval);
		// Appends the whole seconds to the label's current text instead of replacing it; onTick
		// later overwrites the label with the number alone.
		textTimer.setText(textTimer.getText() + String.valueOf(this.startTime / 1000));

		// Starts the refresh chain; each timer starts its successor in onFinish until the activity
		// is destroyed or the key check fails.
		countDownTimer.start();

		// IF the OTP switch is on then show the OTP Layout

		if (sharedAccounts.isShowOtp()) {
			otpLayout.setVisibility(View.VISIBLE);
			progresLayout.setVisibility(View.VISIBLE);
		} else {
			otpLayout.setVisibility(View.GONE);
			progresLayout.setVisibility(View.GONE);

		}

		// IF the Password switch is on then show the password
		if (sharedAccounts.isShowPassword()) {
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.GONE);
		}

		// IF the Note switch is on then show the note
		if (sharedAccounts.getShowNote()) {
			noteLayout.setVisibility(View.VISIBLE);
		} else {
			noteLayout.setVisibility(View.GONE);
		}

		txtSharedAccountEmail.setText(sharedAccounts.getUsername());
		txtServiceName.setText(sharedAccounts.getAppName());

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Already on the main thread in onCreate, so the Runnable only runs the icon
				// setup; 96 is the size passed to the icon loader.
				sharedAccounts.setIconForSharedAccount(SharedAccountsDetailActivity.this, imgSharedAccountIcon, 96);

			}
		});
		btnOpenInBrowser.setOnClickListener(this);
		btnOpenInternalBrowser.setOnClickListener(this);

		LinearLayout btn = (LinearLayout)findViewById(R.id.btn_box);

		LinearLayout llSSO = (LinearLayout)findViewById(R.id.llSSOBox);

		TextView txtComputerName = (TextView)findViewById(R.id.computer_name);

		TextView txtUsername = (TextView)findViewById(R.id.username);

		// Computer administration accounts hide the button box, the SSO box and the icon and show
		// the computer name and username views instead.
		if(sharedAccounts.getAppName().equals(Constant.ComputerAdministrationServiceName))
		{
			btn.setVisibility(View.GONE);
			llSSO.setVisibility(View.GONE);
			imgSharedAccountIcon.setVisibility(View.GONE);
			txtComputerName.setVisibility(View.VISIBLE);
			txtUsername.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitleActionBar(getResources().getString(R.string.SHARED_ACCOUNT_TIT_LBL));
	}

	@Override
	public void onDestroy() {
		// Cancelling matters because a finishing timer would otherwise start another one and keep
		// touching views after destruction.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onImageDownloaded() {
		// Posted to the UI thread because the image view is changed; any failure while setting the
		// icon is printed and ignored.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					sharedAccounts.setIconForSharedAccount(SharedAccountsDetailActivity.this, imgSharedAccountIcon, 96);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnOpenInBrowser:
			// The public service is looked up again on each click instead of reusing the field set
			// in init; a null result makes the click do nothing.
			PublicServices publicService = sharedAccounts.getPublicService(getApplicationContext());
			if (publicService != null) {
				externalBrwLogic(publicService, sharedAccounts);
			}
			break;
		case R.id.btnOpenInternalBrowser:
			publicService = sharedAccounts.getPublicService(getApplicationContext());
			if (publicService != null) {
				internalBrwLogic(publicService, sharedAccounts);
			}
			break;
		}
	}

	private void externalBrwLogic(PublicServices selectedService, SharedAccounts sharedAccounts) {

		// The first branch needs SSO support and either no URL requirement or a non-empty account
		// service URL; everything else, SSO unsupported included, goes to the else branch.
		if ((selectedService.getSsoSupported() && !selectedService.getSso().getUrlRequired())
				|| (selectedService.getSsoSupported() && selectedService.getSso().getUrlRequired()
						&& sharedAccounts.getServiceUrl() != null && sharedAccounts.getServiceUrl().length() > 0)) {

			String url = (sharedAccounts.getServiceUrl() != null) ? sharedAccounts.getServiceUrl()
					: selectedService.getSso().getServiceURL();

			if (!selectedService.getSso().getUrlRequired() || url.length() == 0) {
				url = selectedService.getSso().getServiceURL();
			} else {
				url = (sharedAccounts.getServiceUrl() != null) ? sharedAccounts.getServiceUrl()
						: selectedService.getSso().getServiceURL();
			}

			Engine.getInstance().setOtpCode(getApplicationContext());

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			// getIsAuthenticator returns a Boolean, so null is treated like false and the password
			// is copied instead of the generated code.
			if (sharedAccounts.getIsAuthenticator() != null && sharedAccounts.getIsAuthenticator() == true) {
				CopyTextToClipboard(
						Engine.getInstance().getOTPAuth(sharedAccounts.getKey(SharedAccountsDetailActivity.this)));
				SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
						getString(R.string.AUTHENTICATOR_CODE_COPIED));
			} else {
				CopyTextToClipboard(sharedAccounts.getPassword());
				SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
						getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
			}

		} else {

			// Starts from an empty string so the length check below also covers a missing account
			// URL.
			String url = (sharedAccounts.getServiceUrl() != null) ? sharedAccounts.getServiceUrl() : "";

			if (!selectedService.getSso().getUrlRequired() || url.length() == 0) {
				url = selectedService.getSso().getServiceURL();
			} else {
				url = (sharedAccounts.getServiceUrl() != null) ? sharedAccounts.getServiceUrl()
						: selectedService.getSso().getServiceURL();
			}

			// If no URL is left, no browser is opened, but the password or code is still copied.
			// Example: SSO unsupported, no account URL and an empty SSO URL ends in the copy
			// branch below.
			if (url != null && url.length() > 0) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				if (sharedAccounts.getIsAuthenticator() != null && sharedAccounts.getIsAuthenticator() == true) {
					CopyTextToClipboard(
							Engine.getInstance().getOTPAuth(sharedAccounts.getKey(SharedAccountsDetailActivity.this)));
					SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
							getString(R.string.AUTHENTICATOR_CODE_COPIED));
				} else {
					CopyTextToClipboard(sharedAccounts.getPassword());
					SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
							getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
				}

			} else {
				if (sharedAccounts.getIsAuthenticator() != null && sharedAccounts.getIsAuthenticator() == true) {
					CopyTextToClipboard(
							Engine.getInstance().getOTPAuth(sharedAccounts.getKey(SharedAccountsDetailActivity.this)));
					SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
							getString(R.string.AUTHENTICATOR_CODE_COPIED));
				} else {
					CopyTextToClipboard(sharedAccounts.getPassword());
					SuccessDialog.getInstance(SharedAccountsDetailActivity.this,
							getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
				}
			}
		}
	}

	private void internalBrwLogic(PublicServices selectedService, SharedAccounts sharedAccount) {
		// Launches the instructions screen only when internal browsing is supported and Android
		// instructions are non-empty; otherwise it falls back to copying the password or code.
		if (selectedService.isInternalBrwSupported() && selectedService.getSsoAndroidInstructions() != null
				&& selectedService.getSsoAndroidInstructions().length() > 0) {
			Intent myIntent = new Intent(this, OpenInBrowserActivity.class);
			if (sharedAccount.getIsAuthenticator() != null && sharedAccount.getIsAuthenticator() == true) {
				// Only authenticator accounts carry the freshly generated code; the account itself
				// is always passed.
				myIntent.putExtra("EXTRA_ACCOUNT_TOTP",
						Engine.getInstance().getOTPAuth(sharedAccount.getKey(this)));
			}
			myIntent.putExtra("EXTRA_SHARED_ACCOUNT_DETAIL", sharedAccount);
			startActivity(myIntent);
			// The slide transition is applied right after startActivity so it affects this launch.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			if (sharedAccount.getIsAuthenticator() != null && sharedAccount.getIsAuthenticator() == true) {
				CopyTextToClipboard(Engine.getInstance().getOTPAuth(sharedAccount.getKey(this)));
				SuccessDialog.getInstance(this, getString(R.string.AUTHENTICATOR_CODE_COPIED));
			} else {
				CopyTextToClipboard(sharedAccount.getPassword());
				SuccessDialog.getInstance(this, getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
			}
		}
	}

	/**
	 * Builds the code from the account key and Engine's ckey through FenveDexService; any
	 * exception, a missing ckey included, yields an empty string instead of propagating.
	 */
	private String getOTP(String key) {
		String otp = "";
		try {
			byte[] ckey = Engine.getInstance().getCkey();
			otp = FenveDexService.getInstance(getApplicationContext()).generateOTPAuthOTP(key, ckey);
		} catch (Exception e) {

		}
		return otp;
	}

	/**
	 * Slides the text in from 100 pixels to the left while fading it from transparent to opaque
	 * over 500 ms; fillAfter keeps the final position and opacity.
	 */
	private void AnimateText(TextView textView) {
		TranslateAnimation translateAnimation = new TranslateAnimation(-100.0F, 0.0F, 0.0F, 0.0F);
		translateAnimation.setDuration(500L);
		translateAnimation.setFillAfter(true);
		translateAnimation.setFillEnabled(true);
		translateAnimation.setInterpolator(new LinearInterpolator());
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(500L);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		textView.startAnimation(animationSet);
	}

	/**
	 * One timer covers the rest of one OTP period; onFinish refreshes the code and chains a new
	 * timer, so the display follows period boundaries, not a fixed repeat.
	 */
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// The remaining time is read again so that the next timer runs only until the next OTP
			// boundary, not for a full period; in the last partial second it runs one second, since a
			// timer of 0 ms would finish again at once.
			SharedAccountsDetailActivity.this.startTime = (Math.max(1, Authenticator.getOtpReminingTime()) * 1000);
			try {
				// A missing ckey sends the user back to the main activity and returns before a new
				// timer is started, which ends the refresh chain.
				if (Engine.getInstance().getCkey() == null) {
					BaseActivity.startNewMainActivity(SharedAccountsDetailActivity.this, MainActivity.class);
					return;
				}
				String otp = SharedAccountsDetailActivity.this
						.getOTP(SharedAccountsDetailActivity.this.sharedAccounts.getKey(getApplicationContext()));
				SharedAccountsDetailActivity.this.code.setText(otp);
				SharedAccountsDetailActivity.this.AnimateText(SharedAccountsDetailActivity.this.code);
				SharedAccountsDetailActivity.this.getWindow().setSoftInputMode(3);
			} catch (Exception e) {
				BaseActivity.startNewMainActivity(SharedAccountsDetailActivity.this, MainActivity.class);
				return;
			}
			// The successor is stored in the field before it starts, so onDestroy cancels this one
			// and not the finished one.
			SharedAccountsDetailActivity.this.countDownTimer = new MyCountDownTimer(
					SharedAccountsDetailActivity.this.startTime, SharedAccountsDetailActivity.this.interval);
			SharedAccountsDetailActivity.this.countDownTimer.start();

			Engine.getInstance().setAuthUpdate(true);
		}

		public void onTick(long millisUntilFinished) {
			// Truncates to whole seconds. Example: 29999 ms gives 29, and the label shows 30, so
			// it counts down to 1, not 0.
			long seconds = millisUntilFinished / 1000L;
			if (SharedAccountsDetailActivity.this.prevSec != (int) seconds) {
				SharedAccountsDetailActivity.this.prevSec = ((int) seconds);
				SharedAccountsDetailActivity.this.textTimer.setText("" + (1L + seconds));
			}
			// Progress is 1.2 times one plus the negated number of whole 100 ms intervals left, so
			// it changes on every tick.
			SharedAccountsDetailActivity.this.start.setProgress((int) (1.2D
					* (1 + (int) (-millisUntilFinished / SharedAccountsDetailActivity.this.interval))));
		}
	}

	private void retrieveServiceAccountPassword() {
		// Sends the SERVICE_ACCOUNTPASSWORD_RETRIEVER request for this account's id; the result is
		// handled by onXmppMessageReceived.
		Connection connection = new Connection(SharedAccountsDetailActivity.this);
		connection.setAccountId(sharedAccounts.getId().toString());
		connection.execute(RequestType.SERVICE_ACCOUNTPASSWORD_RETRIEVER.toString());
	}

	@Override
	public void onXmppMessageReceived(String requestType, MainResponse response) {
		// requestType is not checked, so the data of any successful response is cast to
		// PasswordRetriever.Response; failed responses are ignored and the field stays hidden.
		if (response.getResult().isSuccess()) {
			final PasswordRetriever.Response responsePasswordRetriever = (PasswordRetriever.Response)response.getData();
			// Posted to the UI thread because the EditText and the button are changed here.
			SharedAccountsDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Double quote characters are stripped from the returned password before it is
					// shown, and the field is then switched to visible like a local reveal.
					txtPassword.setText(responsePasswordRetriever.getPassword().replace("\"", ""));

					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordshow);
					}
				}
			});
		}
	}
}
