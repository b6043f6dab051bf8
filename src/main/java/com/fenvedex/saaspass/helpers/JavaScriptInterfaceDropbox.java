/*
 * Drives a Dropbox two-step setup inside a WebView: page scripts call the @JavascriptInterface
 * methods, and this class answers by formatting raw script templates with codes or phone digits
 * and loading them back into the WebView. A secret passed to makeToast becomes an otpauth URI, and
 * the code generated from it is injected into the page. Later stages show a progress dialog, then
 * take a verification code from SMS or manual entry, and finally makeConnection sends the URI to
 * the server through Connection. The flags requestTimeouted, messageSend and isProcessCanceled
 * gate the callbacks, and two Handlers run the loading timeout and the wait for an SMS.
 */
package com.fenvedex.saaspass.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorAddedShow;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.util.Constant;

public class JavaScriptInterfaceDropbox
{
  /**
   * Stage and dialog-type codes passed in by the page scripts; showLoadingDialog ignores values it
   * does not match, while showEnterPinDialog sends unmatched values to showOtherDialog for code
   * entry.
   */
  public static final int DIALOG_ADDING_DROPBOX_AUTHENTICATOR_TXT = 1;
  public static final int DIALOG_AUTH_SUCCESS_ADDED = 9;
  public static final int DIALOG_AUTH_SUCCESS_ADDED_PROGRESS = 10;
  public static final int DIALOG_CODE_GENERATION_TXT = 8;
  public static final int DIALOG_CONTINUE_VERIFICATION_AFTER_CODE = 7;
  public static final int ADDING_DROPBOX_WRONG_CODE = 4;
  public static final int DIALOG_WRONG_CREDENTIALS = 2;
  public static final int DIALOG_CONTINUE_VERIFICATION = 3;
  public static final int DIALOG_ERROR = 5;
  /**
   * Loaded into the WebView when the user cancels from the loading dialog.
   */
  private static final String DROPBOX_LOGOUT_URL = "https://www.dropbox.com/logout";
  private Activity mContext;
  private AlertDialog alertDialog;
  private Dialog loadDialog;
  private Connection con;
  private WebView webView;
  private String serviceName;
  private String password;
  private String serviceUrl;
  private String username;
  private String mobileNumber;
  /**
   * Holds the dialog type set by showOtherDialog, which runMessage reads back when the SMS wait
   * runs out.
   */
  private IncomingSms smsReceiver;

  private final Handler handLoading = new Handler();
  private final Handler handMessage;
  /**
   * messageSend stays false until the first showOtherDialog call, which starts the SMS wait
   * instead of prompting; requestTimeouted, once set by the timeout or a cancel button, makes
   * every page callback only close dialogs.
   */
  private boolean messageSend = false;
  private boolean requestTimeouted = false;
  /**
   * Milliseconds (10 s) to wait for an SMS before asking the user to type the code.
   */
  private final int messageTimeout = 10000;
  /**
   * Static, so the most recently built URI is shared by all instances and is what makeConnection
   * sends; it stays empty if makeToast was never called.
   */
  private static String otpaouth = "";

  private boolean isProcessCanceled = false;

  /**
   * Registers smsReceiver right away, so each instance has to reach unregisterReceiver, through a
   * cancel button or makeConnection, to release it.
   */
  JavaScriptInterfaceDropbox(Activity activity, WebView webView, String username, String password, String serviceName, String serviceUrl, String mobileNumber) {
    this.handMessage = new Handler();
    this.mContext = activity;
    this.webView = webView;
    this.serviceName = serviceName;
    this.password = password;
    this.username = username;
    this.serviceUrl = serviceUrl;
    this.mobileNumber = mobileNumber;

    this.con = new Connection(activity);
    this.smsReceiver = new IncomingSms(this);
    this.mContext.registerReceiver(this.smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
  }

  /**
   * The page passes the secret text here; spaces are removed before the URI is built.
   */
  @JavascriptInterface
  public final void makeToast(String QRCode) {
    if (requestTimeouted) {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      hideLoadingDialog();
    } else {
      checkOtpValidation(QRCode.replace(" ", ""), serviceName, username, serviceUrl, password);
    }
  }

  private void checkOtpValidation(String dropboxCode, String serviceName, String username, String serviceUrl, String password) {
    otpaouth = "otpauth://totp/" + serviceName + ":" + username + "?secret=" + dropboxCode.replace(" ", "") + "&issuer=" + serviceName;

    final String code = Engine.getInstance().getOTPAuth(otpaouth);
    // A null or empty code injects nothing and leaves the page waiting.
    if (code != null && code.length() > 0) {
      // The template takes the code, then the "DROPBOX" tag; JavascriptInterface calls arrive off
      // the UI thread, so loadUrl is posted with runOnUiThread.
      final String javascript = String.format(Engine.getInstance().readRaw(mContext.getApplicationContext(), R.raw.dropbox_put_security_code), code, "DROPBOX");
      mContext.runOnUiThread(new Runnable() {
        public void run() {
          webView.loadUrl(javascript);
        }
      });
    }
  }

  @JavascriptInterface
  public final void showLoadingDialog(int stage) {
    if (requestTimeouted) {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      hideLoadingDialog();
    } else {
      // Stages 1 and 8 put text into the progress dialog, and stage 10 hands over to Connection's
      // own dialog.
      switch (stage) {
        case DIALOG_ADDING_DROPBOX_AUTHENTICATOR_TXT: {
          showLoadingDialogStr(mContext.getString(R.string.ADDING_AUTHENTICATOR_TXT, new Object[] {this.serviceName.toUpperCase()}));
          break;
        }
        case DIALOG_CODE_GENERATION_TXT: {
          showLoadingDialogStr(mContext.getString(R.string.CODE_GENERATION_TXT));
          break;
        }
        case DIALOG_AUTH_SUCCESS_ADDED_PROGRESS: {
          con.showDialog(RequestType.AUTHENTICATOR_DROPBOX_ADD);
          break;
        }
        default: {
          break;
        }
      }
    }
  }

  /**
   * One loadDialog is reused, so each call only replaces the message and restarts the timeout.
   */
  public final void showLoadingDialogStr(final String s) {
    final Activity activity = this.mContext;

    if (requestTimeouted || activity.isFinishing()) {
      if (this.alertDialog != null) {
        this.alertDialog.dismiss();
      }
      hideLoadingDialog();
    }
    else {
      this.mContext.runOnUiThread(new Runnable() {
        public void run() {
          // Built on the first call only; later stages reuse the same dialog.
          if (loadDialog == null) {
            loadDialog = new Dialog(mContext);
            loadDialog.requestWindowFeature(1);
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            loadDialog.setCancelable(false);
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setContentView(R.layout.progress_dialog_fb_auto_add);

            if (Build.VERSION.SDK_INT >= 8) {
              loadDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                  Window window = loadDialog.getWindow();
                  loadDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
                  window.setLayout(-1, -2);
                  window.setGravity(87);
                }
              });
            }
          }

          TextView title_lbl = (TextView)loadDialog.findViewById(R.id.title_lbl);
          title_lbl.setText(R.string.INFORMATION_TEXT);

          if (s != null) {
            TextView txtView = (TextView)loadDialog.findViewById(R.id.textViewRecoveryWarning);
            txtView.setText(s);
          }

          // Cancel sets isProcessCanceled so guarded script injections stop, sets
          // requestTimeouted, tears down the receiver and timers, and logs out of Dropbox in the
          // WebView.
          loadDialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              setCancelProcess(true);
              requestTimeouted = true;
              unregisterReceiver();
              loadDialog.dismiss();
              webView.loadUrl(JavaScriptInterfaceDropbox.DROPBOX_LOGOUT_URL);
            }
          });

          if (loadDialog != null && !loadDialog.isShowing()) {
            loadDialog.show();
          }

          // Removing before posting keeps only one timeout pending, so each new stage restarts the
          // full Constant.ConnectionTimeoutDropbox countdown.
          handLoading.removeCallbacks(runLoading);
          handLoading.postDelayed(runLoading, Constant.ConnectionTimeoutDropbox);
        }
      });
    }
  }

  @JavascriptInterface
  public final void showEnterPinDialog(final int dialogType) {
    final Activity activity = this.mContext;
    if (requestTimeouted || activity.isFinishing()) {
      if (this.alertDialog != null) {
        this.alertDialog.dismiss();
      }
      hideLoadingDialog();
    } else {
      this.mContext.runOnUiThread(new Runnable() {
        public void run() {
          switch (dialogType) {
            // The error branches stop both timers and the loading dialog first, so runLoading
            // cannot later show a second error dialog.
            case DIALOG_ERROR: {

              handLoading.removeCallbacks(runLoading);
              handMessage.removeCallbacks(runMessage);
              hideLoadingDialog();
              ErrorDialog.getInstance(mContext, mContext.getString(R.string.ERROR_OCCURRED));
              break;
            }
            // Shows the success dialog with the authenticator that Engine currently holds.
            case DIALOG_AUTH_SUCCESS_ADDED: {
              SuccessDialog.getInstance(mContext,
                      mContext.getString(R.string.DROPBOX_AUTHENTICATOR_SUCCESSFULL),
                      new AuthenticatorAddedShow(mContext, Engine.getInstance().getAuthenticator()));
              break;
            }
            case DIALOG_WRONG_CREDENTIALS: {
              handLoading.removeCallbacks(runLoading);
              handMessage.removeCallbacks(runMessage);
              hideLoadingDialog();
              ErrorDialog.getInstance(mContext, mContext.getString(R.string.WRONG_CREDENTIALS, serviceName));
              break;
            }
            // isProcessCanceled is checked when the runnable runs, so a cancel made after queuing
            // still stops the injection.
            case DIALOG_CONTINUE_VERIFICATION: {
              final String javascript = String.format(Engine.getInstance().readRaw(mContext.getApplicationContext(), R.raw.dropbox_continue_verification_by_mob_app), "DROPBOX");
              mContext.runOnUiThread(new Runnable() {
                public void run() {
                  if (!isProcessCanceled) {
                    webView.loadUrl(javascript);
                  }
                }
              });
              break;
            }
            // Same guarded injection, using the dropbox_disable_tsv template.
            case DIALOG_CONTINUE_VERIFICATION_AFTER_CODE: {
              String javascript = String.format(Engine.getInstance().readRaw(mContext.getApplicationContext(), R.raw.dropbox_disable_tsv), "DROPBOX");
              final String thisJavascript = javascript;
              mContext.runOnUiThread(new Runnable() {
                public void run() {
                  if (!isProcessCanceled) {
                    webView.loadUrl(thisJavascript);
                  }
                }
              });

              break;
            }
            case ADDING_DROPBOX_WRONG_CODE: {
              handLoading.removeCallbacks(runLoading);
              handMessage.removeCallbacks(runMessage);
              hideLoadingDialog();
              ErrorDialog.getInstance(mContext, mContext.getString(R.string.ADDING_GMAIL_WRONG_CODE));
              break;
            }
            default: {
              // Any other type, such as 6, goes to the SMS wait or manual code entry.
              showOtherDialog(dialogType);
              break;
            }
          }
        }
      });
    }
  }

  /**
   * Works in two passes: with messageSend false it only arms runMessage to wait for an SMS; when
   * runMessage fires it calls back here with messageSend true and builds the manual entry dialog,
   * and later calls prompt at once.
   */
  private void showOtherDialog(final int dialogType) {
    final Activity activity = this.mContext;

    if (requestTimeouted || activity.isFinishing()) {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      hideLoadingDialog();
    }
    else {
      // Stores the type so runMessage and the SMS path reuse the same value.
      smsReceiver.setDialogType(dialogType);

      if (!messageSend) {
        messageSend = true;
        handMessage.postDelayed(runMessage, messageTimeout);
      }
      else {
        hideLoadingDialog();

        LayoutInflater factory = LayoutInflater.from(mContext);
        final View inputView = factory.inflate(R.layout.dialog_fb_auto_add_enter_pin, null);
        TextView padit_msg = ((TextView) inputView.findViewById(R.id.textViewRecoveryWarning));
        TextView title_lbl = (TextView)inputView.findViewById(R.id.title_lbl);

        title_lbl.setText(R.string.DROPBOX_DIALOG_TITLE);
        padit_msg.setText(R.string.WRITE_DROPBOX_CODE);

        AlertDialog.Builder Builder = new AlertDialog.Builder(mContext);
        Builder.setView(inputView);

        // Any earlier prompt is closed so only one code dialog exists.
        if (alertDialog != null) {
          alertDialog.dismiss();
        }
        alertDialog = Builder.create();
        alertDialog.requestWindowFeature(1);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if (Build.VERSION.SDK_INT >= 8) {
          alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
              Window window = alertDialog.getWindow();
              alertDialog.getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
              window.setLayout(-1, -2);
              window.setGravity(87);
            }
          });
        }

        mContext.runOnUiThread(new Runnable() {
          public void run() {
            alertDialog.show();

            final EditText userInput = (EditText)alertDialog.findViewById(R.id.editCode);
            userInput.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                if(view == userInput){
                  userInput.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sp_edit_text_selector));
                }
              }
            });
            // Empty input gets the validation background; input that Integer.valueOf rejects, such
            // as "12a" or "9999999999" (above 2147483647), clears the field and keeps the dialog
            // open; "012345" is accepted and injected.
            alertDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                String str = userInput.getText().toString();
                if (userInput.getText().toString().length() == 0) {
                  userInput.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.validation_edit_text));
                }else{
                  Integer value = null;
                  try {
                    value = Integer.valueOf(str);
                  }
                  catch (NumberFormatException e) { }
                  if (str.length() > 0 && value != null) {
                    insertCode(dialogType, str);
                    alertDialog.dismiss();
                  } else {
                    userInput.setText("");
                    alertDialog.show();
                  }
                }
              }
            });
            // This cancel sets requestTimeouted so later page callbacks only close dialogs, but
            // unlike the loading dialog's cancel it neither sets isProcessCanceled nor logs out.
            alertDialog.findViewById(R.id.button_no).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                requestTimeouted = true;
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
   * The template takes the entered or received code, then the "DROPBOX" tag; nothing is loaded
   * once the process has been canceled.
   */
  private void insertCode(int dialogType, String str) {
    final String jsStr = String.format(Engine.getInstance().readRaw(mContext.getApplicationContext(), R.raw.dropbox_show_dialog_security_code), str, "DROPBOX");

    if (!isProcessCanceled) {
      webView.loadUrl(jsStr);
    }
  }

  /**
   * Request id 0 ends the page flow by sending the add request; other ids are ignored.
   */
  @JavascriptInterface
  public final void returnResult(int requestId) {
    switch (requestId) {
      case 0:
        makeConnection();
        break;
    }
  }

  /**
   * Non-digits are removed and "+" prefixed, e.g. "US 1" gives "+1"; a stored number
   * "+15551234567" then matches, and "5551234567" is injected as the backup phone, while a missing
   * or non-matching number goes straight to makeConnection.
   */
  @JavascriptInterface
  public final void returnCountryCode(String phoneCode) {
    String code = "+" + phoneCode.replaceAll("\\D", "");
    if (this.mobileNumber != null && this.mobileNumber.length() > 0 && this.mobileNumber.startsWith(code)) {
      final String javascript = String.format(Engine.getInstance().readRaw(mContext.getApplicationContext(), R.raw.dropbox_set_backup_phone), this.mobileNumber.substring(code.length()), "DROPBOX");
      mContext.runOnUiThread(new Runnable() {
        public void run() {
          if (!isProcessCanceled) {
            webView.loadUrl(javascript);
          }
        }
      });
    }
    else {
      makeConnection();
    }
  }
  /**
   * Unregistering first also stops both timers and closes this class's dialogs before Connection
   * shows its progress dialog and runs the request with positional arguments, among them otpaouth
   * and the credentials.
   */
  private void makeConnection() {
    unregisterReceiver();
    Engine.getInstance().getDetailPublicServices(mContext, serviceName);
    con.setWebView(webView);
    con.showDialog(RequestType.AUTHENTICATOR_DROPBOX_ADD);
    con.execute(new String[] { RequestType.AUTHENTICATOR_DROPBOX_ADD.toString(), username, null, serviceName, otpaouth, LoginType.AUTHENTICATOR.name(), serviceUrl, password, "1" });
  }

  /**
   * Fires when no SMS came within messageTimeout; since messageSend is true by then,
   * showOtherDialog shows the manual prompt.
   */
  private final Runnable runMessage = new Runnable() {
    public void run() {
      showOtherDialog(smsReceiver.getDialogType());
    }
  };

  /**
   * Codes arriving after a timeout or cancel, or that are not numeric, are dropped; removing
   * runMessage stops the manual prompt, and a code is injected only once the SMS wait has started.
   */
  public final void onSMSReceived(int dialogType, String code) {
    if (requestTimeouted || !isNumericCode(code)) {
      return;
    }
    handMessage.removeCallbacks(runMessage);
    if (messageSend) {
      insertCode(dialogType, code);
    }
  }

  /**
   * Examples: "042" gives true, while "12a", "" and an 11-digit string give false because
   * Integer.valueOf throws.
   */
  private static boolean isNumericCode(String code) {
    if (code == null || code.length() == 0) {
      return false;
    }
    try {
      Integer.valueOf(code);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Unregistering twice, e.g. a cancel after makeConnection, throws IllegalArgumentException,
   * which is only logged, so this method can be called more than once.
   */
  public final void unregisterReceiver() {
    try {
      mContext.unregisterReceiver(smsReceiver);
    } catch (IllegalArgumentException ex) {
      Log.e("JavaScriptInterface", "The receiver is not registered", ex);
    }
    handMessage.removeCallbacks(runMessage);
    handLoading.removeCallbacks(runLoading);
    hideLoadingDialog();
    if (alertDialog != null) {
      alertDialog.dismiss();
    }
  }

  /**
   * On timeout requestTimeouted is set so later page callbacks only tidy up, and the generic error
   * is shown only if the activity is not finishing.
   */
  private final Runnable runLoading = new Runnable() {
    public void run() {
      requestTimeouted = true;
      hideLoadingDialog();
      if (alertDialog != null) {
        alertDialog.dismiss();
      }

      Activity activity = mContext;
      if (!activity.isFinishing()) {
        activity.runOnUiThread(new Runnable() {
          public void run() {
            hideLoadingDialog();
            ErrorDialog.getInstance(mContext, mContext.getString(R.string.ERROR_OCCURRED));
          }
        });
      }
    }
  };

  /**
   * Also hides Connection's dialog, so the final request's progress dialog closes too.
   */
  public final void hideLoadingDialog() {
    if (loadDialog != null) {
      loadDialog.dismiss();
    }
    con.hideDialog();
  }

  /**
   * When true, every injection guarded by isProcessCanceled is skipped; only the loading dialog's
   * cancel button sets it here.
   */
  public final void setCancelProcess(boolean canceled) {
    this.isProcessCanceled = canceled;
  }

}
