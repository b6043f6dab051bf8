/*
 * Binds one authenticator row in the menu list. The row shows the icon, the account and app names,
 * the current OTP with a countdown wheel, and buttons that open the service in the system browser
 * or in an in-app instructions screen. init decides which buttons show from the account's SSO
 * settings and the PublicServices entry passed in, where null means a custom account, and then
 * wires the row and button clicks. initTimer is called repeatedly with the remaining seconds to
 * move the wheel and slide in a new code once per cycle. Codes come from getOTP, and the two
 * browser buttons share a 500 ms lock.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SecurityCheckupActivity;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.widget.ProgressWheel;

public class AuthenticatorItemViewHolder extends RecyclerView.ViewHolder {
    private Authenticator authenticator;
    private Button btnOpenExternalBrowser;
    private Button btnOpenInternalBrowser;
    private Context context;
    /**
     * Shared by both browser buttons: it is set on the first tap and cleared by a Runnable posted
     * 500 ms later, so any tap on either button inside that window is ignored.
     */
    boolean clicked = false;
    private MenuScreenView menuScreenView;
    private TextView txtAuthUserName;
    private TextView txtAuthAppName;
    private TextView txtOtpText;
    private TextView txtProgress;
    private ImageView imgAuthIcon;
    private RelativeLayout rlAuth;
    private RelativeLayout.LayoutParams params;
    private ProgressWheel progressBar;
    private RelativeLayout progressHolder;
    private View item;

    /**
     * Set when initTimer swaps in a new code while more than 25 seconds remain, and cleared at 25
     * or below, so the slide-in runs at most once per cycle.
     */
    private boolean isChanged = false;
    private boolean isCustom = false;

    public AuthenticatorItemViewHolder(View itemView, MenuScreenView menuScreenView, Context context) {
        super(itemView);
        item = itemView.findViewById(R.id.rlAuthItem);
        this.context = context;
        this.menuScreenView = menuScreenView;
        rlAuth = itemView.findViewById(R.id.rlAuthItem);
        txtAuthUserName = itemView.findViewById(R.id.text1);
        txtAuthAppName = itemView.findViewById(R.id.text2);
        txtProgress = itemView.findViewById(R.id.idtimer);
        txtOtpText = itemView.findViewById(R.id.otpText);
        btnOpenExternalBrowser = itemView.findViewById(R.id.btnOpenInBrowser);
        btnOpenInternalBrowser = itemView.findViewById(R.id.btnOpenInternalBrowser);
        imgAuthIcon = itemView.findViewById(R.id.img1);
        progressBar = itemView.findViewById(R.id.progressBarTwo);
        progressHolder = itemView.findViewById(R.id.progressHolder);
    }

    public void init(final Authenticator authenticator, final PublicServices publicServices) {

        this.authenticator = authenticator;


        // A null PublicServices marks a custom account; for such an account the external button
        // depends only on the account's own URL, and the internal button is always hidden.
        isCustom = publicServices == null;

        if (authenticator != null) {
            // On the security checkup screen the row is read-only: both buttons, the code and the
            // countdown are hidden, and the progress holder is shown instead.
            if (context instanceof SecurityCheckupActivity) {
                btnOpenExternalBrowser.setVisibility(View.GONE);
                btnOpenInternalBrowser.setVisibility(View.GONE);
                txtOtpText.setVisibility(View.GONE);
                txtProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressHolder.setVisibility(View.VISIBLE);
            } else {
                if (isCustom) {
                    // Custom accounts need SSO on and a non-null service URL; an empty URL still
                    // shows the button here.
                    if ((authenticator.getServiceUrl() != null) && (authenticator.getSsoEnabled())) {
                        btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                    } else {
                        btnOpenExternalBrowser.setVisibility(View.GONE);
                    }

                    btnOpenInternalBrowser.setVisibility(View.GONE);


                } else {
                    if (publicServices != null) {
                        // The external button needs SSO on the account and external-browser
                        // support on the service. When the service requires a URL, the account's
                        // URL must also be non-null and non-empty.
                        if ((authenticator.getSsoEnabled()) && (publicServices.getSso().getExternalBrwSupported())) {
                            if (publicServices.getSso().getUrlRequired()) {
                                if ((authenticator.getServiceUrl() != null) && (!authenticator.getServiceUrl().equals("")))
                                    btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                                else
                                    btnOpenExternalBrowser.setVisibility(View.GONE);
                            } else
                                btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                        } else {
                            btnOpenExternalBrowser.setVisibility(View.GONE);
                        }

                        // Internal support is read from a separate getPublicService lookup, while
                        // the instruction and URL checks below use the publicServices argument.
                        if (authenticator.getPublicService(context).getSso().getInternalBrwSupported()) {
                            if ((authenticator.getSsoEnabled())) {
                                // Instructions that are null, the literal text "null" or empty
                                // leave nothing for the in-app screen to show, so the button is
                                // hidden.
                                if ((publicServices.getSsoAndroidInstructions() == null) ||
                                        (publicServices.getSsoAndroidInstructions().equals("null")) ||
                                        (publicServices.getSsoAndroidInstructions().length() <= 0)) {
                                    btnOpenInternalBrowser.setVisibility(View.GONE);
                                } else {
                                    if (publicServices.getSso().getUrlRequired()) {
                                        if ((authenticator.getServiceUrl() != null) && (!authenticator.getServiceUrl().equals("")))
                                            btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                                        else
                                            btnOpenInternalBrowser.setVisibility(View.GONE);
                                    } else
                                        btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //Disabled
                                btnOpenInternalBrowser.setVisibility(View.GONE);
                            }
                        } else {
                            //Not supported hide button
                            btnOpenInternalBrowser.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // The icon is loaded on a new thread; context must be an Activity, or the cast throws a
        // ClassCastException.
        new Thread(new Runnable() {

            @Override
            public void run() {
                authenticator.setIconForAccount((Activity) context, imgAuthIcon, 48);
            }
        }).start();

        // A non-empty display name is preferred; otherwise the username is shown.
        if (authenticator.getDisplayName() != null && authenticator.getDisplayName().length() > 0)
            txtAuthUserName.setText(authenticator.getDisplayName());
        else
            txtAuthUserName.setText(authenticator.getUsername());

        txtAuthAppName.setText(authenticator.getAppName());


        // getOTP returns null when the Engine has no ckey, so the code text is only filled in once
        // that key is loaded.
        String otp = getOTP(authenticator.getKey(context.getApplicationContext()));
        txtOtpText.setText(otp);

        int timeOtp = Authenticator.getOtpReminingTime();
        txtProgress.setText(timeOtp + "");
        // The wheel is driven by 360 minus 12 per remaining second: 30 seconds gives 0, and 10
        // seconds gives 360 - 120 = 240, so it grows as time runs out.
        progressBar.setProgress(360 - (timeOtp * 12));


        rlAuth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Passes the code current at tap time.
                menuScreenView.onAuthenticatorItemClick(authenticator, getOTP(authenticator.getKey(context.getApplicationContext())));


            }
        });

        btnOpenExternalBrowser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openExternalBrowser(authenticator);
            }
        });

        btnOpenInternalBrowser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openInternalBrowser(authenticator);
            }
        });

    }

    /**
     * The wheel is set on the calling thread, while the text changes are posted to the UI thread
     * through the Activity.
     */
    public void initTimer(final int timeOtp) {
        progressBar.setProgress(360 - (timeOtp * 12));
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtProgress.setText(timeOtp + "");
            }
        });
        // While more than 25 seconds remain, the code is regenerated once and compared with the
        // shown text; a differing code is set and slides in from the left while fading in over 500
        // ms.
        if (timeOtp > 25 && !isChanged) {
            final String tmpOtp = getOTP(authenticator.getKey(context.getApplicationContext()));
            if (!txtOtpText.getText().equals(tmpOtp)) {
                isChanged = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtOtpText.setText(tmpOtp);

                        TranslateAnimation translateAnimation = new TranslateAnimation(-100f, 0f, 0f, 0f);
                        translateAnimation.setDuration(500);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setFillEnabled(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setFillEnabled(true);
                        alphaAnimation.setInterpolator(new LinearInterpolator());

                        // With shareInterpolator false, each animation in the set keeps its own
                        // interpolator, and both keep their end state because of the fill flags.
                        AnimationSet set = new AnimationSet(false);
                        set.addAnimation(translateAnimation);
                        set.addAnimation(alphaAnimation);

                        txtOtpText.startAnimation(set);

                    }
                });
            }
        }
        // Re-arms the check so the next pass above 25 seconds can pick up a new code.
        if (timeOtp <= 25) {
            isChanged = false;
        }
    }

    /**
     * Combines the account key with the Engine's ckey through FenveDexService.generateOTPAuthOTP;
     * returns null while the ckey is not loaded.
     */
    private String getOTP(String key) {
        String otp = null;
        if (Engine.getInstance().getCkey() != null) {
            byte[] ckey = Engine.getInstance().getCkey();
            FenveDexService fenveDexService = FenveDexService.getInstance(context.getApplicationContext());

            otp = fenveDexService.generateOTPAuthOTP(key, ckey);
            return otp;
        }

        return otp;
    }


    /**
     * Looks up the PublicServices entry in the background, then sets button visibility on the UI
     * thread. External needs SSO plus external support; internal needs SSO, internal support and
     * non-empty instructions, and is left unchanged if the lookup returned null.
     */
    private class getPublicServices extends AsyncTask<String, Void, String> {
        private PublicServices publicServices;

        @Override
        protected String doInBackground(String... params) {
            publicServices = authenticator.getPublicService(context);
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if ((authenticator.getSsoEnabled()) && (authenticator.isExternalBrwSupported(context))) {
                btnOpenExternalBrowser.setVisibility(View.VISIBLE);
            } else {
                btnOpenExternalBrowser.setVisibility(View.GONE);
            }

            if (!(authenticator.getSsoEnabled()) || (!authenticator.isInternalBrwSupported(context))) {
                btnOpenInternalBrowser.setVisibility(View.GONE);
            } else {
                if (publicServices != null) {
                    if ((publicServices.getSsoAndroidInstructions() == null) ||
                            (publicServices.getSsoAndroidInstructions().length() <= 0)) {
                        btnOpenInternalBrowser.setVisibility(View.GONE);
                    } else {
                        btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Collects the MAC, the account id as text, and a client id built from getClientid(bkey) bytes
     * with the platform default charset, then hands them to externalBrwLogic.
     */
    private void openExternalBrowser(Authenticator authenticator) {
        if (!clicked) {
            clicked = true;
            final String mac = Engine.getInstance().getMAC(context.getApplicationContext());
            String id = authenticator.getAuthId().toString();
            byte[] bkey = Engine.getInstance().getBkey();
            String clientId = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(bkey));
            externalBrwLogic(authenticator.getPublicService(context.getApplicationContext()), authenticator, clientId, mac, id);
        }
        // A reset is posted on every tap, including ignored ones, so the lock clears 500 ms after
        // the first tap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    /**
     * Does nothing when the account has no PublicServices entry, so custom accounts never reach
     * the in-app screen from here.
     */
    private void openInternalBrowser(Authenticator authenticator) {

        if (!clicked) {
            clicked = true;
            PublicServices publicServices = authenticator.getPublicService(context.getApplicationContext());
            if (publicServices != null) {
                internalBrwLogic(publicServices, authenticator);
            }
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    /**
     * With no PublicServices entry, the account's own URL is opened if it is non-empty; in either
     * case the code is copied to the clipboard and a confirmation dialog is shown. This requires
     * context to be a BaseActivity.
     */
    private void externalBrwLogic(PublicServices publicServices, Authenticator authenticator, final String clientid, final String macAddress, String accountid) {
        Activity context = (Activity) this.context;
        if (publicServices == null) {
            boolean isUrl = authenticator.getSsoEnabled();
            String url = authenticator.getServiceUrl();
            if (url == null)
                url = "";
            if (url != null && url.length() > 0) {
                Engine.getInstance().setOtpCode(this.context.getApplicationContext());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK lets the browser activity start in its own task.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(browserIntent);
                ((BaseActivity) this.context).CopyTextToClipboard(getOTP(authenticator.getKey()));
                SuccessDialog.getInstance(context, this.context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
            } else {
                ((BaseActivity) this.context).CopyTextToClipboard(getOTP(authenticator.getKey()));
                SuccessDialog.getInstance(context, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));

            }
        } else if ((publicServices.isExternalBrwSupported() && !publicServices.getSso().getUrlRequired()) || (publicServices.isExternalBrwSupported() && publicServices.getSso().getUrlRequired()
                && authenticator.getServiceUrl() != null && authenticator.getServiceUrl().length() > 0)) {
            // The account URL is used first, falling back to the service URL when it is null. It
            // is kept only if the service requires a URL and it is non-empty; otherwise the
            // service URL replaces it. Example: no URL required and an account URL set still opens
            // the service URL. When neither outer condition holds, nothing is opened or copied.
            String url = authenticator.getServiceUrl();
            if (url == null)
                url = publicServices.getSso().getServiceURL();
            if (publicServices.getSso().getUrlRequired() && url.length() > 0) {

            } else {
                url = publicServices.getSso().getServiceURL();
            }


            Engine.getInstance().setOtpCode(this.context.getApplicationContext());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(browserIntent);
            ((BaseActivity) this.context).CopyTextToClipboard(getOTP(authenticator.getKey()));
            SuccessDialog.getInstance(context, this.context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
        }

    }

    /**
     * Without internal support or Android instructions, the code is only copied and confirmed.
     * Otherwise OpenInBrowserActivity is started with the current code and the authenticator as
     * extras, using a push-right transition.
     */
    private void internalBrwLogic(PublicServices publicServices, Authenticator authenticator) {
        Activity context = (Activity) this.context;
        if (!publicServices.isInternalBrwSupported() || publicServices.getSsoAndroidInstructions() == null || publicServices.getSsoAndroidInstructions().length() <= 0) {
            ((BaseActivity) this.context).CopyTextToClipboard(getOTP(authenticator.getKey()));
            SuccessDialog.getInstance(context, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
        } else {
            Intent intent = new Intent(context, OpenInBrowserActivity.class);
            intent.putExtra("EXTRA_ACCOUNT_TOTP", getOTP(authenticator.getKey(this.context.getApplicationContext())));
            intent.putExtra("EXTRA_AUTHENTICATOR_DETAIL", authenticator);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * When the Engine reports authenticators collapsed, the row is hidden and its height set to 0;
     * otherwise it is shown with WRAP_CONTENT. Returns true only in the collapsed case.
     */
    private boolean checkIfCollapseView() {
        if (Engine.getInstance().isCollapsedAuth()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
            return true;
        } else {
            item.setVisibility(View.VISIBLE);
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(params);
        }
        return false;
    }
}
