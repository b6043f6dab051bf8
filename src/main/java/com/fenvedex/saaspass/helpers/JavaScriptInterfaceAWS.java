/*
 * Drives a WebView page that turns on two-factor authentication for an AWS account, through
 * methods its JavaScript calls by name. The page reports a secret key via sendSecretKey; the class
 * builds an otpauth URI, derives two codes about 31 seconds apart and injects a raw-resource
 * script that submits both. The page then reports progress through showLoadingDialog, failures
 * through showEnterPinDialog and success through makeConnection, which sends the add request using
 * the stored URI. A timeout runnable, rearmed by each showLoadingDialog call, and the cancel
 * button both set requestTimeouted, after which the dialog and key methods only hide the loading
 * dialog.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.util.Constant;

/**
 * The Class JavaScriptInterfaceAWS.
 */
public class JavaScriptInterfaceAWS {

	//loading dialog types
	/**
	 * The Constant DIALOG_ADDING_AWS_AUTHENTICATOR_TXT.
	 */
	public static final int DIALOG_ADDING_AWS_AUTHENTICATOR_TXT = 1;
	/**
	 * The Constant DIALOG_SETTING_CODE_GENERATOR.
	 */
	public static final int DIALOG_SETTING_CODE_GENERATOR = 2;

	//error dialog types
	/**
	 * The Constant DIALOG_WRONG_CODE_REQURED_TXT.
	 */
	public static final int DIALOG_WRONG_CODE_REQURED_TXT = 3;
	/**
	 * The Constant DIALOG_WRONG_CREDENTIALS.
	 */
	public static final int DIALOG_WRONG_CREDENTIALS = 4;
	/**
	 * The Constant DIALOG_CODE_REQURED_TXT.
	 */
	public static final int DIALOG_CODE_REQURED_TXT = 5;
	/**
	 * The otpauth URI.
	 */
	private static String otpaouth = "";
	/**
	 * The con.
	 */
	private final Connection con;

	/**
	 * The user name.
	 */
	private final String username;

	/**
	 * The password.
	 */
	private final String password;

	/**
	 * The service name.
	 */
	private final String serviceName;

	/**
	 * The service URL.
	 */
	private final String serviceUrl;
	/**
	 * The load dialog.
	 */
	private Dialog loadDialog;



	/**
	 * The request timeouted.
	 */
	private boolean requestTimeouted = false;
	/**
	 * The activity.
	 */
	private final Activity activity;
	/**
	 * The web view.
	 */
	private final WebView webView;

	/**
	 * The login hand.
	 */
	private final Handler loginHand = new Handler();

	/**
	 * The otp1.
	 */
	private String otp1 = "";


	/**
	 * Instantiates a new java script interface.
	 *
	 * @param activity the activity
	 * @param view the view
	 * @param username the username
	 * @param password the password
	 * @param serviceName the service name
	 * @param serviceUrl the service url
	 */
	public JavaScriptInterfaceAWS(final Activity activity, final WebView view, final String username,
			final String password, final String serviceName, final String serviceUrl) {
		this.activity = activity;
		webView = view;
		this.username = username;
		this.password = password;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		requestTimeouted = false;
		// One Connection per bridge instance; makeConnection configures and executes it.
		con = new Connection(activity);
	}

	/**
	 * Send secret key.
	 *
	 * @param theValue the the value
	 */
	@JavascriptInterface
	public final void sendSecretKey(final String theValue) {
		// Once the timeout or cancel has fired, a late secret key is dropped so no codes are
		// injected.
		if (requestTimeouted) {
			hideLoadingDialog();
			return;
		}
		// Spaces are stripped, so a grouped key such as "ABCD EFGH" becomes "ABCDEFGH"; a null
		// value would throw here.
		checkOtpValidation(theValue.replace(" ", ""),serviceName,username,serviceUrl,password);
	}

	//builds the otpauth URI and generates two consecutive codes, the second one after the next time step
	private void checkOtpValidation(String theValue,String serviceName, String name, String serviceUrl, String password) {
		otpaouth="otpauth://totp/" + serviceName + ":"
				+ name + "?secret=" + theValue.replace(" ", "") + "&issuer=" + serviceName;
		final String otpNeededAnswer = Engine.getInstance().getOTPAuth(otpaouth);
		// The second code is read inside the delayed runnable rather than now, so it is generated
		// after the wait from the same static URI.
		loginHand.postDelayed(new Runnable() {
			public void run() {
				otp1 = Engine.getInstance().getOTPAuth(otpaouth);
				startEnableTFA(otpNeededAnswer,otp1);
			}
		}, 31000);
	}

	/**
	 * Fills the raw script template with the two codes and "AMAZON" as its format arguments, in
	 * that order.
	 */
	private void startEnableTFA(String pin1, String pin2) {
		//both codes are needed to enable the authenticator
		if (pin1 != null && pin1.length() > 0 && pin2 != null && pin2.length() > 0) {
			//AWS
			final String javascript = String.format(Engine
					.getInstance().readRaw(activity.getApplicationContext(), R.raw.aws_put_secret_key), pin1
					, pin2,"AMAZON");

			// WebView calls must run on the UI thread, while this runs on the looper loginHand was
			// created on.
			activity.runOnUiThread(new Runnable() {

						public void run() {
							webView.loadUrl(javascript);
						}
					}
			);
		}
	}


	/**
	 * The loading handler.
	 */
	private final Handler handLoading = new Handler();
	//handler: cancels the request after the timeout.
	/**
	 * The Runnable method.
	 */
	private final Runnable runLoading = new Runnable() {
		// Fires Constant.AutoParingConnectionTimeout after the most recent showLoadingDialog call;
		// the flag it sets makes the later dialog and key methods return early.
		public void run() {
			requestTimeouted = true;
			hideLoadingDialog();
			// A finishing activity gets no error dialog, only the dismissal above.
			if (activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					hideLoadingDialog();
					ErrorDialog.getInstance(activity,
							activity.getString(R.string.ERROR_OCCURRED));
				}
			});
		}
	};

	/**
	 * Show loading dialog.
	 */
	@JavascriptInterface
	public void showLoadingDialog(final int dialogType) {
		if (requestTimeouted) {
			hideLoadingDialog();
			return;
		}
		// Removing before posting means each call restarts the countdown instead of stacking
		// several timeouts.
		handLoading.removeCallbacks(runLoading);

		//restart timeout
		handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);
		// Unknown types still rearm the timeout but show nothing.
		switch (dialogType) {
		case DIALOG_ADDING_AWS_AUTHENTICATOR_TXT:
			showLoadingDialogStr(activity.getString(
					R.string.ADDING_AUTHENTICATOR_TXT, serviceName));
			break;
		case DIALOG_SETTING_CODE_GENERATOR:
			showLoadingDialogStr(activity.getString(R.string.CODE_GENERATION_TXT));
			break;
		default:
			break;
		}
	}

	/**
	 * Show loading dialog str.
	 *
	 * @param msg
	 *            the msg
	 */
	public void showLoadingDialogStr(final String msg) {
		if (requestTimeouted || activity.isFinishing()) {
			hideLoadingDialog();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built once and reused; later calls only swap its title and
				// message.
				if (loadDialog == null) {
					loadDialog = new Dialog(activity);
					loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loadDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					loadDialog.setCancelable(false);
					loadDialog.setCanceledOnTouchOutside(false);
					loadDialog
					.setContentView(R.layout.progress_dialog_fb_auto_add);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

						// Sizing and gravity are applied on show, when the window exists, placing
						// it full width at the screen bottom with a slide-up animation.
						loadDialog
						.setOnShowListener(new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								Window window = loadDialog.getWindow();
								loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
								window.setLayout(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								window.setGravity(Gravity.BOTTOM
										| Gravity.FILL_HORIZONTAL);
							}
						});
					}
				}
				((TextView) loadDialog.findViewById(R.id.title_lbl))
				.setText(R.string.INFORMATION_TEXT);
				if (msg != null) {
					((TextView) loadDialog
							.findViewById(R.id.textViewRecoveryWarning)).setText(msg);
				}
				// The listener is reattached each call; pressing it stops further bridge work via
				// the flag and clicks the page's logout element so the console session ends.
				loadDialog.findViewById(R.id.button_no).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								requestTimeouted = true;
								webView.loadUrl("javascript:document.getElementById('aws-console-logout').click();;");
								loadDialog.dismiss();
							}
						});
				// Repeated calls with the dialog already visible only update its text.
				if (loadDialog != null && !loadDialog.isShowing()) {
					loadDialog.show();
				}
			}
		});
	}

	/**
	 * Show pin dialog.
	 */
	@JavascriptInterface
	public void showEnterPinDialog(final int dialogType) {
		if (requestTimeouted || activity.isFinishing()) {
			hideLoadingDialog();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Codes 3, 4 and 5 end the flow: each stops the timeout and removes the loading
				// dialog before the error is shown; other values are ignored.
				switch (dialogType) {
				case DIALOG_CODE_REQURED_TXT:
					handLoading.removeCallbacks(runLoading);
					hideLoadingDialog();
					ErrorDialog.getInstance(activity,
							activity.getString(R.string.DIALOG_TSV_ALREADY_ENABLED));
					break;
				case DIALOG_WRONG_CODE_REQURED_TXT:
					//wrong code
					handLoading.removeCallbacks(runLoading);
					hideLoadingDialog();
					ErrorDialog.getInstance(activity,
							activity.getString(R.string.ADDING_GMAIL_WRONG_CODE));
					break;
				case DIALOG_WRONG_CREDENTIALS:
					//wrong credentials
					handLoading.removeCallbacks(runLoading);
					hideLoadingDialog();
					ErrorDialog.getInstance(activity,
							activity.getString(R.string.WRONG_CREDENTIALS,serviceName));
					break;
				default:
					break;

				}
			}
		});
	}

	/**
	 * Make connection.
	 */
	@JavascriptInterface
	public void makeConnection() {
		//AWS
		handLoading.removeCallbacks(runLoading);
		// The pending timeout is cancelled first so it cannot report an error after success.
		hideLoadingDialog();
		Engine.getInstance().getDetailPublicServices(activity.getApplicationContext(),serviceName);
		con.setWebView(webView);
		con.showDialog(RequestType.AUTHENTICATOR_AWS_ADD);
		// Must follow sendSecretKey, since otpaouth is only set there; before that it still holds
		// its initial empty value.
		con.execute(RequestType.AUTHENTICATOR_AWS_ADD.toString(), username, null, serviceName,
				otpaouth, LoginType.AUTHENTICATOR.toString(),
				serviceUrl, password,"1");
	}

	/**
	 * Hide loading dialog.
	 */
	public void hideLoadingDialog() {
		// Does nothing until showLoadingDialogStr has created the dialog.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}

	}

}
