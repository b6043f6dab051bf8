/*
 * Drives the WebView flow that adds a Slack workspace two-factor authenticator. JavaScript
 * injected into the page calls back through the @JavascriptInterface methods, and the Java side
 * answers by loading more JavaScript built from raw templates. sendSecretKey turns the page's
 * secret into an otpauth URI and injects it. showErrorDialog either reports a failure or opens the
 * code dialog, whose OK button feeds insertCode. Loading and code dialogs re-arm one timeout
 * Runnable on handLoading, and once the timeout or a cancel button sets requestTimeouted, every
 * later callback only dismisses dialogs and returns.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.util.Constant;

/**
 * Class responds only for detecting existing Slack workspace 2FA authenticator and to adding new 2FA authenticator
 */
public class JavaScriptInterfaceSlack {

	/**
	 * Last otpauth URI built by checkOtpValidation. It is static, so getOtpaouth returns it from
	 * any instance until the next build overwrites it.
	 */
	private static String otpaouth = "";
	public final static int WRONG_DOMAIN_NAME = 1;
	private final Activity activity;
	private String username;
	private String password;
	private String serviceName;

	public final static int DIALOG_WRONG_CREDENTIALS = 2;
	public final static int DIALOG_ADDING_SLACK_AUTHENTICATOR_TXT = 3;
	private Dialog loadDialog;
	private AlertDialog alertDialog;
	/**
	 * Bound to the Looper of the thread that constructs this object, so runLoading runs there.
	 * Each removeCallbacks followed by postDelayed restarts the single pending timeout.
	 */
	private final Handler handLoading = new Handler();
	private final WebView webView;
	private String serviceUrl;
	/**
	 * Set by the timeout or by either dialog's cancel button, and never cleared in this class.
	 * Once it is true, every callback only tears dialogs down.
	 */
	private boolean requestTimeouted = false;
	/**
	 * Becomes true when the secret-key script is injected. After that, the loading dialog's cancel
	 * button no longer signs the user out of the workspace.
	 */
	private boolean is2FAProcessStart;

	/**
	 * Responds only to timeout detection
	 */
	private final Runnable runLoading = new Runnable() {
		@Override
		public void run() {
			// Set first so that any JavaScript callback arriving after the timeout bails out
			// instead of reopening dialogs.
			requestTimeouted = true;
			hideLoadingDialog();
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			Activity activity = JavaScriptInterfaceSlack.this.activity;
			if (activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingDialog();
					// showing just error dialog
					ErrorDialog.getInstance(activity, activity.getString(R.string.ERROR_OCCURRED));
				}
			});
		}
	};

	public static String getOtpaouth() {
		return otpaouth;
	}

	public JavaScriptInterfaceSlack(Activity activity, WebView webView, String username, String password, String serviceName, String serviceUrl) {
		this.activity = activity;
		this.webView = webView;
		this.username = username;
		this.password = password;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.is2FAProcessStart = false;
	}

	/**
	 * Builds the OTP auth string from the detected secret key and passes it to the JavaScript layer.
	 */
	@JavascriptInterface
	public final void sendSecretKey(String secretKey) {
		// JavaScript interface methods run off the UI thread, so a callback that arrives after a
		// timeout or cancel is dropped here.
		if (requestTimeouted) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		checkOtpValidation(secretKey.replace(" ", ""), serviceName, username, serviceUrl, password);
	}

	/**
	 * Generates OTP auth string which is to be used for adding an authenticator
	 */
	private void checkOtpValidation(String secretKey, String serviceName, String userName, String serviceUrl,
			String password) {
		otpaouth = "otpauth://totp/" + serviceName + ":" + userName + "?secret=" + secretKey.replace(" ", "") + "&issuer=" + serviceName;

		String result = Engine.getInstance().getOTPAuth(otpaouth);
		// A null or empty result injects nothing, and the flow then waits on whatever timeout is
		// already armed.
		if (result != null && result.length() > 0) {
			// The raw template is a format string that takes the engine result and the label as
			// its two arguments.
			final String javascript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_put_secret_key), result, "SLACK");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// loadUrl must run on the UI thread, so the flag is set there together with
					// the injection.
					is2FAProcessStart = true;
					webView.loadUrl(javascript);
				}
			});
		}
	}

	/**
	 * Displays error dialogs from JavaScript layer
	 * 
	 * @param errorCode
	 *            code of the error dialog
	 */
	@JavascriptInterface
	public void showErrorDialog(final int errorCode) {
		final int dialogType = errorCode;
		final Activity activity = this.activity;
		if (requestTimeouted || activity.isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (dialogType) {
				case WRONG_DOMAIN_NAME:
					// Known failures stop the timeout, so it cannot later show a second, generic
					// error over this one.
					handLoading.removeCallbacks(runLoading);
					hideLoadingDialog();
					ErrorDialog.getInstance(
							JavaScriptInterfaceSlack.this.activity,
							JavaScriptInterfaceSlack.this.activity.getString(R.string.AUTHENTICATOR_TEAM_DOMAIN_FAILED,
									serviceName));
					break;
				case DIALOG_WRONG_CREDENTIALS:
					handLoading.removeCallbacks(runLoading);
					hideLoadingDialog();
					ErrorDialog.getInstance(
							JavaScriptInterfaceSlack.this.activity,
							JavaScriptInterfaceSlack.this.activity.getString(R.string.WRONG_CREDENTIALS,
									serviceName));
					break;
				// Any other code, including 3, is treated as the page asking the user for the
				// authenticator code.
				default:
					showOtherDialog(dialogType);
					break;
				}
			}
		});
	}

	/**
	 * Displays loading dialog
	 * 
	 * @param loadingDialogType
	 *            loading dialog type
	 */
	@JavascriptInterface
	public void showLoadingDialog(int loadingDialogType) {
		if (requestTimeouted) {
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}
		// Restarts the timeout for every type, including types that show no dialog.
		handLoading.removeCallbacks(runLoading);
		handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);

		switch (loadingDialogType) {

		case DIALOG_ADDING_SLACK_AUTHENTICATOR_TXT:
			showLoadingDialogStr(activity.getString(R.string.ADDING_AUTHENTICATOR_TXT, serviceName.toUpperCase()));
			break;
		default:
			break;
		}
	}

	public void showLoadingDialogStr(final String text) {
		final Activity activity = this.activity;
		if (requestTimeouted || activity.isFinishing()) {
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Created once and reused, so later calls only refresh its texts and its cancel
				// listener.
				if (loadDialog == null) {
					loadDialog = new Dialog(activity);
					loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					loadDialog.setCancelable(false);
					loadDialog.setCanceledOnTouchOutside(false);
					loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						// When the dialog is shown, it is docked full-width at the bottom of the
						// screen with a slide-up animation.
						loadDialog.setOnShowListener(new OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								Window window = loadDialog.getWindow();
								loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
								window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
										WindowManager.LayoutParams.WRAP_CONTENT);
								window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
							}
						});
					}
				}
				((TextView) loadDialog.findViewById(R.id.title_lbl)).setText(R.string.INFORMATION_TEXT);

				if (text != null) {
					((TextView) loadDialog.findViewById(R.id.textViewRecoveryWarning)).setText(text);
				}
				loadDialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling marks the flow as ended. If no secret has been injected yet,
						// the WebView also loads the sign-out page of the workspace named by
						// serviceUrl as its subdomain.
						requestTimeouted = true;
						if(!is2FAProcessStart) {
							webView.loadUrl("https://" + serviceUrl + ".slack.com/signout/");
						}
						loadDialog.dismiss();
					}
				});

				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
			}
		});
	}

	/**
	 * Displays the dialog for entering the authenticator code
	 * 
	 * @param otherDialogType
	 *            the type of the dialog
	 */
	private void showOtherDialog(final int otherDialogType) {
		final Activity activity = this.activity;
		if (requestTimeouted || activity.isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}

		// Re-arming the timeout here gives the user one full timeout period to type the code.
		handLoading.removeCallbacks(runLoading);
		handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);
		hideLoadingDialog();
		hideAlertDialog();
		// custom dialog
		final View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_fb_auto_add_enter_pin, null);
		TextView text = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
		TextView title = (TextView) view.findViewById(R.id.title_lbl);
		String dialogText = activity.getString(R.string.WRITE_CODE, serviceName);
		String titleText = activity.getString(R.string.AUTHENTICATOR_DIALOG_TITLE, serviceName);

		text.setText(dialogText);
		title.setText(titleText);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
		dialogBuilder.setView(view);

		// Each call builds a new AlertDialog and dismisses the previous one, so only one code
		// dialog is open at a time.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		alertDialog = dialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			alertDialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Window window = alertDialog.getWindow();
					alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
					window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
				}
			});

		}

		// Views are looked up only after show(), once the dialog has installed its content.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JavaScriptInterfaceSlack.this.alertDialog.show();
				final EditText userInput = (EditText) alertDialog.findViewById(R.id.editCode);

				userInput.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v == userInput) {
							userInput.setBackgroundDrawable(JavaScriptInterfaceSlack.this.activity.getResources().getDrawable(
									R.drawable.sp_edit_text_selector));

						}
					}
				});

				View view = alertDialog.findViewById(R.id.btnOk);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = userInput.getText().toString();
						// Fewer than 6 characters marks the field with the validation background
						// and leaves the dialog open.
						if (userInput.getText().toString().length() < 6) {
							userInput.setBackgroundDrawable(JavaScriptInterfaceSlack.this.activity.getResources().getDrawable(
									R.drawable.validation_edit_text));
							return;
						}
						Integer value = null;
						// Only digit strings that fit in an int pass. For example, "123456" is
						// sent on, while "12a456" or "12345678901" fails and the field is cleared.
						try {
							value = Integer.valueOf(code);
						} catch (NumberFormatException e) {
						}
						if (code.length() > 0 && value != null) {
							insertCode(code);
							alertDialog.dismiss();
						} else {
							userInput.setText("");
							alertDialog.show();
						}
					}
				});

				alertDialog.findViewById(R.id.button_no).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling ends the flow; any later callback from the page only
						// dismisses dialogs.
						requestTimeouted = true;
						alertDialog.cancel();
					}
				});
			}
		});

	}

	/**
	 * Sends entered code to JavaScript layer
	 */
	private void insertCode(String code) {

		if (requestTimeouted) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		// Showing the loading dialog re-arms the timeout before the code script is injected. This
		// runs on the UI thread because only the OK button calls it.
		showLoadingDialog(DIALOG_ADDING_SLACK_AUTHENTICATOR_TXT);
		String javaScript = String.format(Engine.getInstance().readRaw(activity.getApplicationContext(), R.raw.slack_put_security_code), code,
				"GITHUB");
		webView.loadUrl(javaScript);

	}

	/**
	 * Safe to call before any dialog exists; it dismisses only when loadDialog has been created.
	 */
	public void hideLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	public void hideAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

}
