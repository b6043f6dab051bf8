/*
 * Drives the automatic adding of an authenticator for one service while its page runs in a web
 * view: page script calls the @JavascriptInterface methods to show a progress dialog, hand over
 * the account's secret key, or ask the user for a confirmation code. A received secret key becomes
 * an otpauth URI that Engine turns into a response, which is formatted into a raw-resource script
 * and loaded back into the web view; a typed code returns to the page the same way. One watchdog
 * Runnable, re-armed whenever a dialog is shown, ends the flow with an error when it fires. Once
 * requestTimeouted is set, each page-facing method only dismisses the two dialogs, which are kept
 * in fields and reused or replaced across calls.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.util.Constant;

public class JavaScriptInterfaceGitHub {

	/**
	 * Codes the page passes in: 1 selects the "adding" progress message, 2 selects the
	 * wrong-credentials error, and any other value in showEnterPinDialog opens the code dialog; 3
	 * is used only by insertCode.
	 */
	public static final int DIALOG_ADDING_GITHUB_AUTHENTICATOR_TXT = 1;
	public static final int DIALOG_WRONG_CREDENTIALS = 2;
	public static final int DIALOG_ENTER_CONFIRMATION_CODE = 3;
	private AlertDialog alertDialog;
	/**
	 * Set by the watchdog and by both cancel buttons and never cleared afterwards, so an instance
	 * that has aborted stays aborted.
	 */
	private boolean requestTimeouted = false;
	private final Activity activity;
	private final WebView webView;
	private final String username;
	private final String password;
	private final String serviceName;
	private final String serviceUrl;
	private Dialog loadDialog;
	/**
	 * Static, so the most recently built URI is shared by all instances and kept after they are
	 * gone.
	 */
	private static String otpaouth = "";

	private final Handler handLoading = new Handler();
	/**
	 * Fires Constant.AutoParingConnectionTimeout after the last re-arm unless removed. It hides
	 * both dialogs, then hides them again on the UI thread before showing the error.
	 */
	private final Runnable runLoading = new Runnable() {

		@Override
		public void run() {
			requestTimeouted = true;
			hideAlertDialog();
			hideLoadingDialog();
			// No error dialog is shown for an activity that is closing.
			if (activity.isFinishing()) {
				return;
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideLoadingDialog();
					hideAlertDialog();
					ErrorDialog.getInstance(activity,
							activity.getString(R.string.ERROR_OCCURRED));

				}
			});
		}
	};

	public JavaScriptInterfaceGitHub(Activity activity, WebView webView,
			String username, String password, String serviceName,
			String serviceUrl) {
		super();
		this.activity = activity;
		this.webView = webView;
		this.username = username;
		this.password = password;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		requestTimeouted = false;
	}

	public static String getOtpaouth() {
		return otpaouth;
	}

	public static void setOtpaouth(String otpaouth) {

		JavaScriptInterfaceGitHub.otpaouth = otpaouth;
	}

	@JavascriptInterface
	public final void sendSecretKey(String secretKey) {
		// Bridge calls arrive on a WebView background thread, so the Engine call below runs off
		// the UI thread and only loadUrl is posted to it.
		if (requestTimeouted) {
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}

		// Spaces are stripped, e.g. "abcd efgh" becomes "abcdefgh"; checkOtpValidation strips them
		// again with no further effect.
		checkOtpValidation(secretKey.replace(" ", ""), serviceName, username,
				serviceUrl, password);
	}

	private void checkOtpValidation(String string, String serviceName,
			String username, String serviceUrl, String iPassword) {

		setOtpaouth(otpaouth = "otpauth://totp/" + serviceName + ":" + username
				+ "?" + "secret=" + string.replace(" ", "") + "&issuer="
				+ serviceName);
		String jsonRespond = Engine.getInstance().getOTPAuth(otpaouth);
		// A null or empty response ends the flow here without a message; any armed watchdog still
		// fires later.
		if (jsonRespond == null || jsonRespond.length() <= 0) {
			return;
		}
		// The raw resource is used as a format string, filled with the response and the tag
		// "GITHUB" in that order, so a literal percent sign in it would need escaping.
		final String javascript = String.format(Engine.getInstance().readRaw(
				activity.getApplicationContext(),R.raw.github_put_secret_key), jsonRespond,"GITHUB");
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(javascript);
				
			}
		});
	}

	@JavascriptInterface
	public void showLoadingDialog(int title_res) {
		if (requestTimeouted) {
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}
		// Removing before posting keeps a single pending timeout, counted from the latest call.
		handLoading.removeCallbacks(runLoading);
		handLoading.postDelayed(runLoading,
				Constant.AutoParingConnectionTimeout);

		// Other codes only re-arm the watchdog without showing anything.
		if (title_res == DIALOG_ADDING_GITHUB_AUTHENTICATOR_TXT) {
			showLoadingDialogStr(activity.getString(
					R.string.ADDING_AUTHENTICATOR_TXT,
					serviceName.toUpperCase()));
		}
	}

	@SuppressWarnings("deprecation")
	public void showLoadingDialogStr(final String message) {
		final Activity a = activity;

		if (!requestTimeouted && !a.isFinishing()) {

			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The dialog is built once and reused; the title, message and cancel listener
					// are set again on each call, and a null message leaves the previous text in
					// place.
					if (loadDialog == null) {
						loadDialog = new Dialog(activity);
						loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						loadDialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						loadDialog.setCancelable(false);
						loadDialog.setCanceledOnTouchOutside(false);
						loadDialog
								.setContentView(R.layout.progress_dialog_fb_auto_add);

						// On show the window gets the slide-up animation and is laid out full
						// width at the bottom of the screen.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							loadDialog
									.setOnShowListener(new OnShowListener() {

										@Override
										public void onShow(DialogInterface dialog) {
											final Window w = loadDialog
													.getWindow();
											loadDialog
													.getWindow()
													.getAttributes().windowAnimations = R.style.slide_up_dialog;
											w.setLayout(LayoutParams.MATCH_PARENT,
													LayoutParams.WRAP_CONTENT);
											w.setGravity(Gravity.BOTTOM
													| Gravity.FILL_HORIZONTAL);
										}
									});
						}
					}
					((TextView) loadDialog.findViewById(R.id.title_lbl))
							.setText(R.string.INFORMATION_TEXT);
					if (message != null) {
						((TextView) loadDialog
								.findViewById(R.id.textViewRecoveryWarning))
								.setText(message);
					}
					// Cancelling signs the user out of the page in the web view
					loadDialog.findViewById(R.id.button_no).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									requestTimeouted = true;
									webView.loadUrl("javascript:document.getElementsByClassName('dropdown-item dropdown-signout')[0].click();");
									loadDialog.dismiss();

								}
							});

					if (loadDialog != null && !loadDialog.isShowing()) {
						loadDialog.show();
					}
				}
			});
		} else {
			hideLoadingDialog();
			hideAlertDialog();
		}
	}

	@JavascriptInterface
	public void showEnterPinDialog(final int dialogType) {

		final Activity a = activity;
		if (!requestTimeouted && !a.isFinishing()) {
			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (dialogType) {
					// Removing the watchdog first keeps a timeout error from following this one.
					case DIALOG_WRONG_CREDENTIALS:
						handLoading.removeCallbacks(runLoading);
						hideLoadingDialog();
						hideAlertDialog();
						ErrorDialog.getInstance(
								activity,
								activity.getString(R.string.WRONG_CREDENTIALS,
										serviceName));

						break;

					default:
						showOtherDialog(dialogType);
						break;
					}
				}
			});
		} else {
			hideLoadingDialog();
			hideAlertDialog();
		}
	}

	@SuppressWarnings("deprecation")
	private void showOtherDialog(int dialogType) {
		final Activity a = activity;
		// Dismisses both dialogs instead of opening a new one once the flow has aborted or the
		// activity is closing.
		if (requestTimeouted || a.isFinishing()) {
			if (alertDialog != null)
				alertDialog.dismiss();
			hideLoadingDialog();
			hideAlertDialog();
			return;
		}

		// Re-armed so the user gets a full timeout period to type the code.
		handLoading.removeCallbacks(runLoading);
		handLoading.postDelayed(runLoading,
				Constant.AutoParingConnectionTimeout);
		hideLoadingDialog();
		hideAlertDialog();

		AlertDialog.Builder builder = null;
		LayoutInflater inf = LayoutInflater.from(activity);
		View view = inf.inflate(R.layout.dialog_fb_auto_add_enter_pin, null);
		TextView recoveryPassword = ((TextView) view
				.findViewById(R.id.textViewRecoveryWarning));
		TextView titleLbl = ((TextView) view.findViewById(R.id.title_lbl));
		String text = "";
		String titleLblText = "";
		text = activity.getString(R.string.WRITE_CODE, serviceName);
		titleLblText = activity.getString(R.string.AUTHENTICATOR_DIALOG_TITLE,
				serviceName);
		recoveryPassword.setText(text);
		titleLbl.setText(titleLblText);
		builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		// Any earlier code dialog is dismissed before the field is replaced, so only one is ever
		// on screen.
		if (alertDialog != null)
			alertDialog.dismiss();
		alertDialog = builder.create();

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			alertDialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					final Window w = alertDialog.getWindow();
					alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
					w.setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					w.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
					
				}
			});
		}

		// When called from showEnterPinDialog this already runs on the UI thread, so runOnUiThread
		// executes at once; the views are looked up only after show(), once the dialog's content
		// is installed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertDialog.show();
				final EditText userInput = (EditText) alertDialog
						.findViewById(R.id.editCode);
				userInput.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v == userInput) {
							userInput.setBackgroundDrawable(activity
									.getResources().getDrawable(
											R.drawable.sp_edit_text_selector));

						}
					}
				});

				alertDialog.findViewById(R.id.btnOk).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								String hotp = userInput.getText().toString();
								// Fewer than 6 characters only restyles the field. "012345" parses
								// and is sent; "12a456" or a value above Integer.MAX_VALUE such as
								// "9999999999" fails to parse and clears the field.
								if (userInput.getText().toString().length() < 6) {
									userInput.setBackgroundDrawable(activity
											.getResources()
											.getDrawable(
													R.drawable.validation_edit_text));
								} else {
									Integer code = null;
									try {
										code = Integer.valueOf(hotp);
									} catch (NumberFormatException ex) {

									}
									if (hotp.length() > 0 && code != null) {
										insertCode(DIALOG_ENTER_CONFIRMATION_CODE, hotp);
										alertDialog.dismiss();
									} else {
										userInput.setText("");
										alertDialog.show();
									}
								}
							}
						});

				alertDialog.findViewById(R.id.button_no).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Marks the flow aborted, so later bridge calls and insertCode
								// only dismiss dialogs.
								requestTimeouted = true;
								alertDialog.cancel();
							}
						});
			}
		});

	}

	/**
	 * Called from the OK click on the UI thread, so loadUrl is invoked directly; only code 3 sends
	 * anything to the page.
	 */
	private void insertCode(int dialogType, String code) {
		if (requestTimeouted) {
			if (alertDialog != null)
				alertDialog.dismiss();
			hideLoadingDialog();
			return;
		}
		if (dialogType == DIALOG_ENTER_CONFIRMATION_CODE) {
			final String javascript = String.format(Engine.getInstance().readRaw(
					activity.getApplicationContext(),R.raw.github_enter_verification_code), code,"GITHUB");
			webView.loadUrl(javascript);
		}
	}

	/**
	 * Safe to call before any dialog exists, because the field stays null until the first dialog
	 * is built.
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
