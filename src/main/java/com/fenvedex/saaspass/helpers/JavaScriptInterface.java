/*
 * Runs an automated web flow in a WebView that sets up a time-based one-time-password
 * authenticator. Page scripts call the @JavascriptInterface methods, which answer by loading URLs,
 * or JavaScript templates read from raw resources, back into the same WebView. Codes reach the
 * flow either from the SMS receiver registered in the constructor or from a bottom-sheet entry
 * dialog, and both paths end in insertCode. Two Handler timers share the requestTimeouted flag,
 * and once it is set most entry points only close dialogs and return; unregisterReceiver releases
 * the receiver and the timers.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.interfaces.FacebookAuthenticatorInterface;
import com.fenvedex.saaspass.util.Constant;

public class JavaScriptInterface implements FacebookAuthenticatorInterface {

	/**
	 * Milliseconds that an SMS has to arrive after the first request for a code, before runMessage
	 * opens the manual entry dialog.
	 */
	final int messageTimeout = 10 * 1000;
	/**
	 * Negative codes are failure outcomes that showEnterPinDialog turns into an ErrorDialog. Codes
	 * 1 to 7 name code-entry steps, and codes 10 to 13 choose the text shown by showLoadingDialog.
	 */
	public static final int DIALOG_ERROR = -1;
	public static final int DIALOG_WRONG_CREDENTIALS = -2;
	public static final int DIALOG_PHONE_NUMBER_USED_FOR_ANOTHER_ACCOUNT = -3;
	public static final int DIALOG_PROVIDE_MOBILE_NUMBER = -4;
	public static final int DIALOG_ENTER_PIN = 1;
	public static final int DIALOG_ENTER_CONFIRMATION_CODE = 2;
	public static final int DIALOG_ENTER_CONFIRMATION_CODE_AFTER_WRONG_CODE = 3;
	public static final int DIALOG_OTP_CHECKED_WRONG = 5;
	public static final int DIALOG_OTP_CHECKED_CORRECT = 6;
	public static final int DIALOG_ENTER_LOGIN_APPROVAL = 7;
	public static final int DIALOG_ADDING_FACEBOOK_AUTHENTICATOR_TXT = 10;
	public static final int DIALOG_CODE_GENERATION_TXT = 11;
	public static final int DIALOG_MOBILE_VERIFIED_TXT = 12;
	public static final int DIALOG_ACTIVATING_LOGIN_APPROVALS_TXT =13;

	public String someString;
	public String secret;

	Context mContext;
	/**
	 * False means the next showOtherDialog call only arms the SMS wait timer; true means the
	 * manual dialog is shown instead. insertCode resets it, so each new step waits for an SMS
	 * first.
	 */
	private boolean messageSend = false;
	private final String serviceName;
	private final String serviceUrl;
	private final String username;
	private final String password;
	private final String mobileNumber;
	/**
	 * Set by runLoading or by either cancel button and only cleared in the constructor, so one
	 * abort ends this instance's flow for good.
	 */
	private boolean requestTimeouted = false;
	IncomingSms smsReceiver;
	Handler handLoading = new Handler();
	Handler handleFBHelperScript = new Handler();
	/**
	 * Watchdog re-posted each time a loading dialog is shown. When it fires it marks the flow as
	 * timed out, closes both dialogs and, unless the activity is finishing, shows a generic error
	 * on the UI thread.
	 */
	Runnable runLoading = new Runnable() {

		@Override
		public void run() {
			requestTimeouted = true;
			hideLoadingDialog();
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			Activity activity = (Activity) mContext;
			if (activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					hideLoadingDialog();
					ErrorDialog.getInstance((Activity) mContext,
							mContext.getString(R.string.ERROR_OCCURRED));
				}
				
			});
		}

	};
	private Dialog loadDialog;
	private AlertDialog alertDialog;
	Handler handMessage = new Handler();
	/**
	 * Fires when no SMS cancelled it in time and calls showOtherDialog again with the step stored
	 * on the receiver. Because messageSend is now true, this second call shows the manual entry
	 * dialog.
	 */
	Runnable runMessage = new Runnable() {

		@Override
		public void run() {
			showOtherDialog(smsReceiver.getDialogType());
		}

	};
	/**
	 * Posted by setHandleFBHelperScript and cancelled by handleEnterPin. It injects the
	 * mobile-verification helper script built from the escaped password and mobile number.
	 */
	Runnable runFBHelper = new Runnable() {

		@Override
		public void run() {

			final Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(mobileVerificationScriptHelper(activity,
							mobileNumber));
				}
			});
		}

	};

	private final WebView webView;

	public static String getOtpaouth() {
		return otpaouth;
	}

	/**
	 * Static, so the last otpauth URI built by any instance stays readable through getOtpaouth.
	 */
	private static String otpaouth = "";

	/**
	 * Registers for SMS_RECEIVED broadcasts at once, so unregisterReceiver must be called later to
	 * detach it. The context must be an Activity, because the methods cast it to one.
	 */
	JavaScriptInterface(final Context context, final WebView webView,
			String username, String password, String serviceName,
			String serviceUrl, String mobileNumber) {
		this.mContext = context;
		this.webView = webView;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.username = username;
		this.password = password;
		this.smsReceiver = new IncomingSms(JavaScriptInterface.this);
		mContext.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		messageSend = false;
		requestTimeouted = false;
		this.mobileNumber = mobileNumber;
	}

	@JavascriptInterface
	public void makeToast(final String appLink) {
		if (requestTimeouted == true) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		final String secret = appLink.replace(" ","");
		checkOtpValidation(secret, serviceName, username, serviceUrl, password);
	}

	void checkOtpValidation(final String secret, final String serviceName,
			final String username, final String serviceUrl,
			final String password) {
		otpaouth = "otpauth://totp/"+serviceName+":"+username + "?secret="
				+ secret.replace(" ", "") + "&issuer=" + serviceName;
		String otp = Engine.getInstance().getOTPAuth(otpaouth);
		// The template takes the current code from Engine and the tag "FB" as its two format
		// arguments. Bridge calls do not arrive on the UI thread, so loadUrl is posted to it.
		final String script = String.format(Engine.getInstance().readRaw(
				mContext.getApplicationContext(), R.raw.check_otp_validity),
				otp, "FB");
		((Activity) (mContext)).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(script);
			}
		});
	}

	@JavascriptInterface
	public void generateCode() {

		((Activity) (mContext)).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the code-generator settings page directly; afterPhoneCheck loads the same
				// URL.
				webView.loadUrl("https://m.facebook.com/settings/security/code_gen?error=0&other_device=1");
			}
		});
	}

	@JavascriptInterface
	public void showEnterPinDialog(final int mCode) {

		final Activity activity = (Activity) mContext;
		if ((requestTimeouted == true) || (activity.isFinishing())) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each failure case cancels both timers before showing its ErrorDialog, so
				// runLoading cannot later replace it with the generic error. Codes not listed
				// here, such as the entry steps 1, 2 and 7, go to showOtherDialog.
				switch (mCode) {
				case DIALOG_WRONG_CREDENTIALS: {
					handLoading.removeCallbacks(runLoading);
					handMessage.removeCallbacks(runMessage);
					hideLoadingDialog();
					ErrorDialog.getInstance((Activity) mContext,
							mContext.getString(R.string.WRONG_CREDENTIALS, serviceName));
				}
					break;
				case (DIALOG_OTP_CHECKED_WRONG): {
					handLoading.removeCallbacks(runLoading);
					handMessage.removeCallbacks(runMessage);
					hideLoadingDialog();
					ErrorDialog.getInstance((Activity) mContext,
							mContext.getString(R.string.ADDING_FACEBOOK_REQ_FB_APP));
				}
					break;
				case (DIALOG_OTP_CHECKED_CORRECT):
					((Activity) (mContext)).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(FacebookAuthenticatorAutoAdd.FB_LOGIN_APPROVAL);
						}
					});
					break;
				case (DIALOG_PROVIDE_MOBILE_NUMBER): {
					handLoading.removeCallbacks(runLoading);
					handMessage.removeCallbacks(runMessage);
					hideLoadingDialog();
					ErrorDialog.getInstance((Activity) mContext,
							mContext.getString(R.string.PROVIDE_MOBILE_NUMBER));
				}
					break;
				case (DIALOG_ERROR):
				case (DIALOG_ENTER_CONFIRMATION_CODE_AFTER_WRONG_CODE):
				case DIALOG_PHONE_NUMBER_USED_FOR_ANOTHER_ACCOUNT: {
					handLoading.removeCallbacks(runLoading);
					handMessage.removeCallbacks(runMessage);
					hideLoadingDialog();
					ErrorDialog.getInstance((Activity) mContext,
							mContext.getString(R.string.ERROR_OCCURRED));
				}
					break;
				default:
					showOtherDialog(mCode);
					break;

				}

			}
		});

	}

	@JavascriptInterface
	public void setDialogType(int type) {
		// Passes the type to the receiver's temporary slot; it is dropped if there is no receiver.
		if (smsReceiver != null)
			smsReceiver.setDialotTmpType(type);
	}

	/**
	 * Works in two phases. The first call for a step only stores the step and waits messageTimeout
	 * for an SMS. The call made later by runMessage builds and shows the manual code dialog.
	 */
	void showOtherDialog(final int dialogCode) {
		final Activity activity = (Activity) mContext;
		if ((requestTimeouted == true) || (activity.isFinishing())) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		// Stored on the receiver so that runMessage reopens this same step.
		smsReceiver.setDialogType(dialogCode);
		if (!messageSend) {
			messageSend = true;
			// Removing before posting leaves at most one pending timer, however often this is
			// called.
			handMessage.removeCallbacks(runMessage);
			handMessage.postDelayed(runMessage, messageTimeout);
		} else {
			hideLoadingDialog();
			LayoutInflater inflater = LayoutInflater.from(mContext);

			View view = inflater.inflate(R.layout.dialog_fb_auto_add_enter_pin,
					null);
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog
			// layout
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(view);
			// The old dialog is closed before its reference is replaced, so it cannot stay on
			// screen.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = builder.create();
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			// OnShowListener needs API level 8. The bottom, full-width layout and slide-up
			// animation are applied once the window is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				alertDialog.setOnShowListener(new OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						Window window = alertDialog.getWindow();
						alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
						window.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

					}
				});

			}

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialog.show();

					final EditText userInput = (EditText) alertDialog
							.findViewById(R.id.editCode);

					userInput.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v == userInput) {
								userInput.setBackgroundDrawable(mContext
										.getResources().getDrawable(
												R.drawable.sp_edit_text_selector));
							}
						}
					});

					View alertDialogView = alertDialog
							.findViewById(R.id.btnOk);
					View alertDialogButtonNo = alertDialog
							.findViewById(R.id.button_no);
					alertDialogButtonNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling marks the flow as timed out and unregisters everything,
							// so later bridge calls do nothing.
							requestTimeouted = true;
							unregisterReceiver();
							alertDialog.cancel();
						}
					});
					alertDialogView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String userIN = userInput.getText().toString();

							// Input under six characters only gets the error background. Longer
							// input must parse as an int: "123456" is sent, while "12a456" or
							// "12345678901" (beyond int range) throws, so the field is cleared and
							// the dialog stays open.
							if (userInput.getText().toString().length() < 6) {
								userInput.setBackgroundDrawable(mContext
										.getResources().getDrawable(
												R.drawable.validation_edit_text));

							} else {
								Integer code = null;
								try {
									code = Integer.valueOf(userIN);
								} catch (NumberFormatException e) {
								}

								if (userIN.length() > 0 && code != null) {
									insertCode(dialogCode, userIN);
									alertDialog.dismiss();
								} else {
									userInput.setText("");
									alertDialog.show();
								}
							}
						}
					});
				}
			});

		}
	}

	@JavascriptInterface
	public void showLoadingDialog(final int mCode) {

		if (requestTimeouted == true) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		String message = null;
		// Codes other than 10 to 13 show nothing.
		switch (mCode) {
		case (DIALOG_ADDING_FACEBOOK_AUTHENTICATOR_TXT):
			message = mContext.getString(R.string.ADDING_AUTHENTICATOR_TXT,
					serviceName.toUpperCase());
			showLoadingDialogStr(message);
			break;
		case (DIALOG_CODE_GENERATION_TXT):
			message = mContext.getString(R.string.CODE_GENERATION_TXT);
			showLoadingDialogStr(message);
			break;
		case (DIALOG_MOBILE_VERIFIED_TXT):
			message = mContext.getString(R.string.MOBILE_NUMBER_VERIFIED_TXT);
			showLoadingDialogStr(message);
			break;
		case (DIALOG_ACTIVATING_LOGIN_APPROVALS_TXT):
			message = mContext.getString(R.string.ACTIVATING_LOGIN_APPROVALS_TXT);
			showLoadingDialogStr(message);
			break;
		}
	}

	/**
	 * Builds loadDialog on first use and reuses it after that. A null message keeps the text from
	 * the previous call. Each call restarts the runLoading watchdog, so the timeout counts from
	 * the most recent loading message.
	 */
	public void showLoadingDialogStr(final String message) {
		final Activity activity = (Activity) mContext;
		if ((requestTimeouted == true) || (activity.isFinishing())) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog == null) {
					loadDialog = new Dialog(mContext);
					loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loadDialog
							.getWindow()
							.setBackgroundDrawable(
									new ColorDrawable(
											android.graphics.Color.TRANSPARENT));
					loadDialog.setCancelable(false);
					loadDialog.setCanceledOnTouchOutside(false);

					loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

						loadDialog.setOnShowListener(new OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog) {
								Window window = loadDialog.getWindow();
								loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
								window.setLayout(LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

							}
						});
					}
				}

				final TextView titleTV = ((TextView) loadDialog
						.findViewById(R.id.title_lbl));
				titleTV.setText(R.string.INFORMATION_TEXT);
				final TextView msgTV = ((TextView) loadDialog
						.findViewById(R.id.textViewRecoveryWarning));
				if (message != null){
					msgTV.setText(message);
				}

				View alertDialogButtonNo = loadDialog
						.findViewById(R.id.button_no);
				alertDialogButtonNo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestTimeouted = true;
						unregisterReceiver();
						loadDialog.dismiss();
					}
				});
				// A dialog that is already showing is not shown again; only its text and the
				// watchdog are refreshed.
				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
				handLoading.removeCallbacks(runLoading);
				handLoading.postDelayed(runLoading,
						Constant.AutoParingConnectionTimeout);

			}
		});

	}

	public void hideLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	public void unregisterReceiver() {
		try {
			// The framework throws IllegalArgumentException when the receiver is not registered,
			// so a second call only logs. The timers and dialogs below are still cleared.
			mContext.unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException e) {
			Log.e("JavaScriptInterface",
					"The receiver is not registered", e);
		}
		handMessage.removeCallbacks(runMessage);
		handLoading.removeCallbacks(runLoading);
		hideLoadingDialog();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onSMSReceived(int currentDialogType, String code) {
		// After a timeout an incoming code is ignored.
		if (requestTimeouted == true) {
			return;
		}
		// Cancels the fallback, so the manual dialog is not opened for this step. The length check
		// is needed because isDigits returns true for an empty string.
		handMessage.removeCallbacks(runMessage);
		if (code != null && code.length() > 0 && isDigits(code)) {
			insertCode(currentDialogType, code);
		}
	}

	/**
	 * Accepts only ASCII 0 to 9, so "12 34" or "１２" fail; an empty string passes.
	 */
	private static boolean isDigits(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	void insertCode(final int currentDialogType, final String userIN) {
		if (requestTimeouted == true) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		// Resets to false so the next step again waits for an SMS before offering manual entry.
		messageSend = false;
		// Passing null keeps the previous loading text and restarts the watchdog while the page
		// acts on the code. Steps other than 1, 2 and 7 only get this loading dialog.
		showLoadingDialogStr(null);
		switch (currentDialogType) {
		case (DIALOG_ENTER_PIN): {

			String script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.fb_enter_pin_action_2), userIN, "FB");
			webView.loadUrl(script);
			break;
		}
		case (DIALOG_ENTER_CONFIRMATION_CODE): {
			String script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.fb_enter_code_script), userIN);
			webView.loadUrl(script);
			break;
		}
		case (DIALOG_ENTER_LOGIN_APPROVAL):
			String script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.fb_enter_code_login_approval), userIN);
			webView.loadUrl(script);
			break;
		}
	}

	@JavascriptInterface
	public void handleEnterPin() {

		// Cancels any pending helper from setHandleFBHelperScript, then waits 8000 ms before
		// injecting the pin helper script on the UI thread. Errors from reading or formatting the
		// template are printed, not rethrown.
		handleFBHelperScript.removeCallbacks(runFBHelper);
		new android.os.Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				final Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String script;
						try {
							script = String.format(Engine.getInstance()
									.readRaw(mContext.getApplicationContext(),
											R.raw.fb_enter_pin_action_2_helper));
							webView.loadUrl(script);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
			}

		}, 8000);
	}

	@JavascriptInterface
	public void setHandleFBHelperScript() {
		// The helper runs after 10 seconds unless handleEnterPin cancels it first. Each call posts
		// another run.
		handleFBHelperScript.postDelayed(runFBHelper, 10000);
	}

	String mobileVerificationScriptHelper(Activity activity, String number) {
		// The format arguments go in this order: escaped password, "FB", then the escaped number.
		String script = String
				.format(Engine.getInstance().readRaw(
						activity.getApplicationContext(),
						R.raw.fb_mobile_verification_helper_script), FacebookAuthenticatorAutoAdd.escapeJs(password),
						"FB", FacebookAuthenticatorAutoAdd.escapeJs(number));
		return script;
	}

	@JavascriptInterface
	public void afterPhoneCheck(int phoneAttachedToOnAnotherService) {
		// A value of 1 calls generateCode. Any other value loads the same page when a mobile
		// number is known, and otherwise shows the provide-mobile-number error.
		if (phoneAttachedToOnAnotherService == 1) {
			generateCode();
		} else {
			if (this.mobileNumber != null && this.mobileNumber.length() > 0) {
				final Activity activity = (Activity) mContext;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("https://m.facebook.com/settings/security/code_gen?error=0&other_device=1");
					}
				});
			} else {
				showEnterPinDialog(DIALOG_PROVIDE_MOBILE_NUMBER);
			}

		}
	}

}
