/*
 * Bridges a WebView page and the app while a Gmail authenticator is added. The page's scripts call
 * the @JavascriptInterface methods, and the app answers by loading raw JavaScript templates,
 * formatted with codes and the tag "GMAIL", back into the same WebView. A code from an incoming
 * numeric SMS or from the manual entry dialog reaches the page through insertCode. A secret key
 * reported by the page becomes an otpauth URI and a current code. Two handlers keep timers:
 * runLoading aborts the flow after Constant.AutoParingConnectionTimeout, and runMessage falls back
 * to manual entry when no SMS comes. Once requestTimeouted is set, by a timeout or a cancel
 * button, entry points only dismiss dialogs and return.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.GmailAuthenticatorInterface;
import com.fenvedex.saaspass.util.Constant;

public final class JavaScriptInterfaceGmail extends Object implements GmailAuthenticatorInterface {

	// Gmail dialogs
	public static final int DIALOG_PROVIDE_MOBILE_NUMBER = 3;
	/**
	 * Dialog codes that page scripts pass to showEnterPinDialog (11 and 16 go to showLoadingDialog
	 * instead); a code its switch does not list, such as DIALOG_ENTER_CONFIRMATION_CODE, reaches
	 * the default branch and opens code entry.
	 */
	public static final int DIALOG_ENABLE_TWO_STEP_VERIFICATION = 6;
	public static final int DIALOG_GET_SECRET_KEY = 7;
	public static final int DIALOG_ENTER_CONFIRMATION_CODE = 12;
	public static final int DIALOG_CODE_GENERATION_TXT = 11;
	public static final int DIALOG_ERROR = 5;
	public static final int DIALOG_ADDING_GMAIL_AUTHENTICATOR_TXT = 16;

	/**
	 * Failure outcomes reported by the page; showEnterPinDialog handles each one by cancelling
	 * both timers and showing an error dialog.
	 */
	public static final int ADDING_GMAIL_TOO_MANY_TIMES = 13;
	public static final int ADDING_GMAIL_SMS_NOT_SEND = 14;
	public static final int ADDING_GMAIL_WRONG_CODE = 15;
	
	public static final int DIALOG_WRONG_CREDENTIALS = 2;

	/**
	 * Outcome codes for afterPhoneCheck, numbered apart from the dialog codes above, so the same
	 * number can mean different things in the two methods.
	 */
	public static final int CASE_PROVIDE_MOBILE_NUMBER = 0;
	public static final int CASE_ENTER_VERIFICATION_CODE = 1;
	public static final int CASE_GET_SECRET_KEY = 4;

	private static final String GMAIL_URL_LOGOUT = "https://accounts.google.com/Logout";
	private final Activity mContext;
	private final IncomingSms smsReceiver;
	private final WebView webView;
	private final String serviceName;
	private final String serviceUrl;
	private final String username;
	private final String password;
	private final Connection con;
	private final int messageTimeout = 10000; // 10 seconds Timeout that we are
											// waiting for SMS
	private final Handler handMessage;
	private final Handler handLoading;
	/**
	 * True while an SMS is awaited: showOtherDialog sets it and insertCode clears it, and
	 * onSMSReceived and runMessage only act while it is true.
	 */
	private boolean messageSend = false;
	/**
	 * One-way abort flag: it is reset only in the constructor, so after a cancel or a timeout this
	 * instance refuses further work.
	 */
	private boolean requestTimeouted = false;
	/**
	 * Passed as the fourth argument to the confirmation-code template and then incremented, so the
	 * first submission sends 0, the next 1, and so on.
	 */
	private int counter = 0;
	private AlertDialog alertDialog;
	private Dialog loadDialog;
	/**
	 * Static, so it is shared by all instances and keeps the last URI built; it stays empty until
	 * checkOtpValidation runs, and makeConnection sends whatever it holds.
	 */
	private static String otpaouth = "";

	/**
	 * The handlers are built here, so they post to the looper of the constructing thread. The SMS
	 * receiver is registered at once, but messageSend starts false, so a message that arrives
	 * before the page asks for a code is not inserted.
	 */
	JavaScriptInterfaceGmail(Activity con, WebView wv, String email, String password, String serviceName,
			String serviceUrl, String extra) {
		handMessage = new Handler();
		handLoading = new Handler();
		this.mContext = con;
		this.webView = wv;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.username = email;
		this.password = password;
		this.con =  new Connection(mContext);

		smsReceiver = new IncomingSms(this);
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		con.registerReceiver(smsReceiver, intentFilter);

		messageSend = false;
		requestTimeouted = false;
	}

	/**
	 * The page passes the secret key it scraped; spaces are stripped, so a grouped key like "ab
	 * cd" becomes "abcd" before the OTP is computed.
	 */
	@JavascriptInterface
	public void makeToast(String secretCode) {
		if (requestTimeouted) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		secretCode = secretCode.replace(" ", "");
		checkOtpValidation(secretCode, serviceName, username, serviceUrl, password);
	}
	
	private void checkOtpValidation(final String secretKey, final String service, final String byuUsername,	
			final String byuUrl, final String password) {
		otpaouth = "otpauth://totp/" + service + ":" + byuUsername + "?secret=" + secretKey.replace(" ", "") + "&issuer=" + service;
		String code = Engine.getInstance().getOTPAuth(otpaouth);
		// A null or empty code loads no script and shows no error.
		if (code != null && code.length() > 0) {
			// Bridge methods run on a WebView background thread, so the formatted script is handed
			// to the UI thread before loadUrl.
			final String javascript = String.format(Engine.getInstance().readRaw(mContext, R.raw.gmail_put_otp_code), code, "GMAIL");
			//call web view to js
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(javascript);
				}
			});
			
		}
	}
	
	/**
	 * The final step: unregistering first also cancels both timers and closes dialogs, so a late
	 * SMS or timeout cannot interfere with the server request that follows.
	 */
	@JavascriptInterface
	public void makeConnection() {
		unregisterReceiver();
		hideLoadingDialog();
		Engine.getInstance().getDetailPublicServices(mContext, serviceName);
		con.setWebView(webView);
		con.showDialog(RequestType.GMAIL_AUTHENTICATOR_AUTO_ADD);
		con.execute(new String[] {RequestType.GMAIL_AUTHENTICATOR_AUTO_ADD.toString(), username, null, serviceName,otpaouth,  LoginType.AUTHENTICATOR.name(), serviceUrl, password, "1"});
	}
	
	public static String getOtpaouth() {
		return otpaouth;
	}
	
	/**
	 * Each call restarts runLoading, so the abort fires only after a full timeout period with no
	 * progress callback; an unknown type still restarts the timer but shows nothing.
	 */
	@JavascriptInterface
	public void showLoadingDialog(final int dialogType) {
		if (requestTimeouted) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		handLoading.removeCallbacks(runLoading);
		handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);

		switch (dialogType) {
		case DIALOG_CODE_GENERATION_TXT:
			showLoadingDialogStr(mContext.getString(R.string.CODE_GENERATION_TXT));
			break;

		case DIALOG_ADDING_GMAIL_AUTHENTICATOR_TXT:
			showLoadingDialogStr(mContext.getString(R.string.ADDING_AUTHENTICATOR_TXT, 
					serviceName.toUpperCase()));
			break;

		default:
			break;
		}
	}

	/**
	 * Show loading dialog
	 * 
	 * @param message
	 *            Shown
	 */
	public void showLoadingDialogStr(final String message) {

		// A single loadDialog is created lazily and reused; later calls only change its text and
		// show it if hidden, and nothing is shown for a finishing activity.
		final Activity mContext = this.mContext;
		if (requestTimeouted || mContext.isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
		} else {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadDialog == null) {
						loadDialog = new Dialog(mContext);
						loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						loadDialog.setCancelable(false);
						loadDialog.setCanceledOnTouchOutside(false);
						loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);
						
						// The show listener sizes the window to full width, anchors it to the
						// bottom and sets a slide-up animation each time it appears.
						if (android.os.Build.VERSION.SDK_INT >= 8) { // FROYO 2.2
							loadDialog.setOnShowListener(new OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									Window window = loadDialog.getWindow();
									loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
									window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									window.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
								}
							});
						}
					}
					
					TextView titleText = (TextView) loadDialog.findViewById(R.id.title_lbl);
					titleText.setText(R.string.INFORMATION_TEXT);

					if (message != null) {
						TextView txtState = (TextView) loadDialog
								.findViewById(R.id.textViewRecoveryWarning);
						txtState.setText(message);
					}                                  

					// The button with id button_no cancels: unregistering stops timers and closes
					// dialogs, the flag blocks later callbacks, and the page is sent to the Google
					// logout URL.
					View btnYes = loadDialog.findViewById(R.id.button_no);
					btnYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							unregisterReceiver();
							requestTimeouted = true;
							webView.loadUrl(GMAIL_URL_LOGOUT);
							loadDialog.dismiss();
						}
					});

					if (loadDialog != null) {
						if (!loadDialog.isShowing()){
							loadDialog.show();
						}
						
					}
				}
			});
		}
	}

	/**
	 * Page callbacks arrive off the UI thread, so dispatch happens in a runnable on it; the error
	 * cases cancel both timers first so runLoading cannot add a second error dialog.
	 */
	@JavascriptInterface
	public void showEnterPinDialog(final int dialogType, final String message) {

		final Activity mContext = this.mContext;
		if (requestTimeouted || mContext.isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
		} else {

			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					switch (dialogType) {
					case DIALOG_WRONG_CREDENTIALS:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.WRONG_CREDENTIALS,
										serviceName));
						break;

					case DIALOG_PROVIDE_MOBILE_NUMBER:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.PROVIDE_MOBILE_NUMBER));
						break;

					// Dialog which suggesting turning On Two step verification
					case DIALOG_ENABLE_TWO_STEP_VERIFICATION:
						hideLoadingDialog();
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String script = String.format(
										Engine.getInstance().readRaw(
												mContext.getApplicationContext(),
												R.raw.gmail_enable_two_step_verification));
								webView.loadUrl(script);
							}
						});
						break;

					// Already on the UI thread here, so the secret-key script is loaded directly;
					// the timers are left as they are.
					case DIALOG_GET_SECRET_KEY:
						String script = String.format(Engine.getInstance()
								.readRaw(mContext.getApplicationContext(),
										R.raw.get_secret_key), "GMAIL");
						webView.loadUrl(script);
						break;

					case DIALOG_ERROR:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.ERROR_OCCURRED));
						break;

					case ADDING_GMAIL_TOO_MANY_TIMES:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.ADDING_GMAIL_TRIED_TOO_MANY_TIMES));
						break;

					case ADDING_GMAIL_SMS_NOT_SEND:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.ADDING_GMAIL_SMS_NOT_SEND));
						break;

					case ADDING_GMAIL_WRONG_CODE:
						handLoading.removeCallbacks(runLoading);
						handMessage.removeCallbacks(runMessage);
						hideLoadingDialog();
						ErrorDialog.getInstance(mContext,
								mContext.getString(R.string.ADDING_GMAIL_WRONG_CODE));
						break;

					default:
						// Both branches pass the message on unchanged: "" starts the SMS wait in
						// showOtherDialog, and any other text opens the entry dialog.
						if (message.equals("WRONG") || !message.equals("")) {
							showOtherDialog(dialogType, message);
						} else {
							showOtherDialog(dialogType, "");
						}
						break;
					}

				}
			});
		}
	}

	/**
	 * Has two modes. The first call with an empty message only records the type and starts the SMS
	 * wait. A later call shows the manual entry dialog. Trace: the page sends "", runMessage is
	 * scheduled; an SMS "123456" goes to insertCode, otherwise runMessage calls back here with ""
	 * while messageSend is still true, so the dialog opens.
	 */
	private void showOtherDialog(final int dialogType, final String message) {

		final Activity mContext = this.mContext;

		if (requestTimeouted || mContext.isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
		} else {
			
			// The receiver keeps the type so that the SMS callback and runMessage know which
			// template to inject.
			smsReceiver.setDialogType(dialogType);
			if (!messageSend && message.equals("")) {
				messageSend = true;
				handMessage.postDelayed(runMessage, messageTimeout);
			} else {
				// Opening the entry dialog restarts the abort timer, giving the user a full
				// timeout period to type the code.
				handLoading.removeCallbacks(runLoading);
				handLoading.postDelayed(runLoading, Constant.AutoParingConnectionTimeout);

				hideLoadingDialog();
				AlertDialog.Builder builder;

				LayoutInflater inflater = LayoutInflater.from(this.mContext);

				View dialogLayout = inflater.inflate(
						R.layout.dialog_fb_auto_add_enter_pin, null);

				TextView txtState = (TextView) dialogLayout
						.findViewById(R.id.textViewRecoveryWarning);
				TextView titleText = (TextView) dialogLayout.findViewById(R.id.title_lbl);
				TextView tvWrongCodeText = (TextView) dialogLayout.findViewById(R.id.tvWrongCode);

				txtState.setText(R.string.WRITE_GMAIL_CODE);
				titleText.setText(R.string.GMAIL_DIALOG_TITLE);
				// "WRONG" adds the wrong-code warning; "timeBasedOtp" hides the main text and
				// shows the time-based message with extra bottom padding instead.
				if (message.equals("WRONG")) {
					tvWrongCodeText.setVisibility(View.VISIBLE);
					tvWrongCodeText.setText(R.string.SUBMIT_WRONG_CODE_WARNING_MSG);
				} else if (message.equals("timeBasedOtp")){
					txtState.setVisibility(View.GONE);
					tvWrongCodeText.setVisibility(View.VISIBLE);
					tvWrongCodeText.setText(R.string.TIME_DEPENDET_OTP);
					tvWrongCodeText.setPadding(0, 0, 0, mContext.getResources().
							getDimensionPixelOffset(R.dimen.dialog_text_marginTop));
					
				}

				builder = new AlertDialog.Builder(this.mContext);
				builder.setView(dialogLayout);

				// Only one entry dialog exists at a time; the previous one is dismissed before the
				// field is replaced.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}

				alertDialog = builder.create();
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.getWindow()
						.setBackgroundDrawable(new ColorDrawable(0));
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);

				if (android.os.Build.VERSION.SDK_INT >= 8) { // FROYO 2.2
					alertDialog.setOnShowListener(new OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							Window window = alertDialog.getWindow();
							alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
							window.setLayout(LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
							window.setGravity(Gravity.FILL_HORIZONTAL
									| Gravity.BOTTOM);
						}
					});
				}

				// The dialog is shown before its views are looked up, because an AlertDialog built
				// with setView installs its content only when shown.
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						alertDialog.show();
						final EditText userInput = (EditText) alertDialog
								.findViewById(R.id.editCode);
						// Tapping the field restores the normal background after a failed
						// validation has highlighted it.
						userInput.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(v==userInput)
								{
									userInput.setBackgroundDrawable(mContext.getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector));
								}
							}
						});
						View btnOk = alertDialog.findViewById(R.id.btnOk);
						btnOk.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								String insertedCode = userInput.getText()
										.toString();
								// Fewer than six characters only highlights the field and keeps
								// the dialog open; a longer entry must parse as an Integer, so
								// "12345a" or "9999999999" clears the field while "123456" is
								// submitted.
								if(userInput.getText().
										toString().length()<6){
									userInput.setBackgroundDrawable(mContext.getResources()
										.getDrawable(
												R.drawable.validation_edit_text));
								}else{
									Integer insert = null;
									try {
										insert = Integer.valueOf(insertedCode);
									} catch (NumberFormatException ex) {

									}
									if (insertedCode.length() > 0 && insert != null) {
										insertCode(dialogType, insertedCode);
										alertDialog.dismiss();
									} else {
										userInput.setText("");
										alertDialog.show();
									}
								}
								
							}
						});
					
						View MybtnCancel = alertDialog
								.findViewById(R.id.button_no);
						MybtnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// unregisterReceiver also removes both timers, so neither fires
								// after the cancel.
								requestTimeouted = true; // Mark the procedure as
															// cancelled
								unregisterReceiver();
								alertDialog.cancel();
							}
						});
					}
				});
			}
		}

	}

	/**
	 * The page reports the result of its phone check: 0 shows the missing-phone error, and 1 and 4
	 * inject follow-up scripts via the UI thread.
	 */
	@JavascriptInterface
	public void afterPhoneCheck(final int dialogType) {
		switch (dialogType) {
		case CASE_PROVIDE_MOBILE_NUMBER:
			showEnterPinDialog(DIALOG_PROVIDE_MOBILE_NUMBER, "");
			break;

		case CASE_ENTER_VERIFICATION_CODE:
			final String script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.gmail_enetr_verification_code), "GMAIL");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(script);
				}
			});
			break;

		case CASE_GET_SECRET_KEY:
			final String outti = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(), R.raw.get_secret_key),
					"GMAIL");
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(outti);
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Can be called repeatedly: Android throws IllegalArgumentException for a receiver that is not
	 * registered, which is only logged. The method then clears both timers and closes both
	 * dialogs.
	 */
	public void unregisterReceiver() {
		try {
		    if (smsReceiver != null)
		    	mContext.unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException e) {
		    Log.e("JavaScriptInterface", "The receiver is not registered", e);
		}
		
		handMessage.removeCallbacks(runMessage);
		handLoading.removeCallbacks(runLoading);
		hideLoadingDialog();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Ignores SMS after an abort and any body that is not digits only: "123456" passes, while
	 * "Code 123456" is dropped. A digit-only message cancels the manual fallback timer but inserts
	 * only while messageSend is true.
	 */
	@Override
	public void onSMSReceived(int dialogType, String number) {

		// Procedure was cancelled or timed out
		if (requestTimeouted) {
			return;
		}
		if (number == null || !number.matches("\\d+")) {
			return;
		}
		handMessage.removeCallbacks(runMessage);
		if (messageSend) { // SMS was received in 10 seconds
			insertCode(dialogType, number);
		}
	}

	/**
	 * Clearing messageSend lets a later showOtherDialog call with "" start a fresh SMS wait; the
	 * confirmation-code template takes four arguments, while the verification-code template takes
	 * three.
	 */
	private void insertCode(int dialogType, String number) {
		if (requestTimeouted) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			hideLoadingDialog();
			return;
		}
		messageSend = false;
		String script = null;
		switch (dialogType) {
		case DIALOG_ENTER_CONFIRMATION_CODE:
			script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.gmail_enter_code_script), number, "GMAIL", "WRONG",
					counter);
			webView.loadUrl(script);
			counter++;
			break;

		default:
			script = String.format(Engine.getInstance().readRaw(
					mContext.getApplicationContext(),
					R.raw.gmail_enetr_verification_code), number, "GMAIL",
					"WRONG");
			webView.loadUrl(script);
			break;
		}

	}
	
	/**
	 * Hide all dialogs
	 */
	public void hideLoadingDialog() {
		// The shared loadDialog is only dismissed, not cleared, so showLoadingDialogStr can reuse
		// it; alertDialog is dismissed separately by callers.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		con.hideDialog();
	}
	
	/**
	 * Shows the manual code entry dialog, if the SMS was not received in time
	 */
	private final Runnable runMessage = new Runnable() {

		@Override
		public void run() {
			// insertCode clears messageSend, so once a code has been sent this does nothing;
			// otherwise the call takes the dialog branch of showOtherDialog because messageSend is
			// still true.
			if (messageSend) {
				showOtherDialog(smsReceiver.getDialogType(), "");
			}
		}
	};
	
	/**
	 * Run method canceling AutoPairing, if too much time passed without response from the server
	 */
	private final Runnable runLoading = new Runnable() {

		@Override
		public void run() {
			// The flag is set first so any later bridge call only tears down; dialogs are hidden
			// here and again on the UI thread, and the error is skipped for a finishing activity.
			requestTimeouted = true;
			hideLoadingDialog();
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			final Activity mContext = JavaScriptInterfaceGmail.this.mContext;
			if (mContext.isFinishing()){
				return;
			}
			
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideLoadingDialog();
					ErrorDialog.getInstance(mContext,
							mContext.getString(R.string.ERROR_OCCURRED));

				}
			});
		}

	};

}
