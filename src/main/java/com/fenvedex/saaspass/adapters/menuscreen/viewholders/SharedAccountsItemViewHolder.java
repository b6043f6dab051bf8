/*
 * Binds one shared-account row of the menu-screen list: init shows or hides the row from the
 * engine's collapsed flag, fills the names and icon, decides which browser buttons appear from the
 * account's public service, and wires the taps. A row tap hands the account and a freshly
 * generated one-time code to the MenuScreenView. Both browser buttons share a clicked flag that
 * drops extra taps until a 500 ms handler clears it, then either launch the service URL in an
 * outside app or start OpenInBrowserActivity, copying the code or password to the clipboard and
 * showing a SuccessDialog. initTimer is driven from outside with the seconds left, moving the
 * progress wheel and swapping in a new code with an animation; it needs init to have bound an
 * account first.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.widget.ProgressWheel;

public class SharedAccountsItemViewHolder extends RecyclerView.ViewHolder {
    private MenuScreenView menuScreenView;
    /**
     * Cast to Activity throughout and to BaseActivity for clipboard copies, so the holder must be
     * built with an Activity context of that type.
     */
    private Context context;
    private SharedAccounts sharedAccounts;
    private View item;
    /**
     * One flag shared by both browser buttons, so a tap on either blocks the other until the
     * delayed reset runs.
     */
    boolean clicked = false;

    private ImageView imgAuthIcon, imgNavArrow;
    private TextView txtAuthAppName, txtAuthUserName;
    private RelativeLayout rlAuth;
    private Button btnOpenInternalBrowser, btnOpenExternalBrowser;
    /**
     * Cached by init only for the button visibility checks; the tap handlers look the public
     * service up again from the account.
     */
    private PublicServices publicServices;



    public SharedAccountsItemViewHolder(View itemView, MenuScreenView menuScreenView, Context context) {
        super(itemView);
        this.context = context;
        this.menuScreenView = menuScreenView;

        // item and rlAuth are the same view; item is used for collapse visibility and layout
        // params, rlAuth for the tap listener.
        item = itemView.findViewById(R.id.rlAuthItem);
        rlAuth = (RelativeLayout) itemView.findViewById(R.id.rlAuthItem);
        txtAuthAppName = (TextView) itemView.findViewById(R.id.text1);
        txtAuthUserName = (TextView) itemView.findViewById(R.id.text2);
        btnOpenExternalBrowser = (Button) itemView.findViewById(R.id.btnOpenInBrowser);
        btnOpenInternalBrowser = (Button) itemView.findViewById(R.id.btnOpenInternalBrowser);
        imgAuthIcon = (ImageView) itemView.findViewById(R.id.img1);
        // These progress and OTP views are declared further down, next to initTimer.
        progressBar = (ProgressWheel) itemView.findViewById(R.id.progressBarTwo);
        progressHolder = (RelativeLayout) itemView.findViewById(R.id.progressHolder);
        txtProgress = (TextView) itemView.findViewById(R.id.idtimer);
        imgNavArrow = (ImageView) itemView.findViewById(R.id.img2);
        txtOtpText = (TextView) itemView.findViewById(R.id.otpText);

    }

    /**
     * Reapplies the shared param with WRAP_CONTENT height in both branches, so a recycled row gets
     * its visibility and height set on every bind; returns true when the row was hidden.
     */
    private boolean checkIfCollapseView(){
        if(Engine.getInstance().isCollapsedSharedAcc()) {
            item.setVisibility(View.GONE);
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(param);
            return true;
        }else{
            item.setVisibility(View.VISIBLE);
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(param);
            return false;
        }
    }

    public void init(final SharedAccounts sharedAccounts) {
        // When collapsed, init returns before sharedAccounts, texts or listeners are set.
        if(checkIfCollapseView())
            return;

        this.sharedAccounts = sharedAccounts;
        publicServices = sharedAccounts.getPublicService(context);
        if(publicServices != null) {
            // The external button is hidden only when an SSO block exists and says external is
            // unsupported; with no SSO block it stays visible.
            if (publicServices.getSso() != null && !publicServices.getSso().getExternalBrwSupported()) {
                btnOpenExternalBrowser.setVisibility(View.GONE);
            } else {
                btnOpenExternalBrowser.setVisibility(View.VISIBLE);
            }
            // When internal is not ruled out, the button shows only if the Android instructions
            // string is non-null, not the literal text "null", and non-empty.
            if (publicServices.getSso() != null && !publicServices.getSso().getInternalBrwSupported()) {
                btnOpenInternalBrowser.setVisibility(View.GONE);
            } else if(sharedAccounts.getPublicService(context) != null){
                if (sharedAccounts.getPublicService(context).getSsoAndroidInstructions() != null &&
                        sharedAccounts.getPublicService(context).getSsoAndroidInstructions() != null &&
                        !sharedAccounts.getPublicService(context).getSsoAndroidInstructions().equals("null") &&
                        sharedAccounts.getPublicService(context).getSsoAndroidInstructions().length() > 0) {
                    btnOpenInternalBrowser.setVisibility(View.VISIBLE);

                } else {
                    btnOpenInternalBrowser.setVisibility(View.GONE);
                }
            }
        }

        // The icon is fetched on a new thread on every bind, given the Activity and target
        // ImageView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sharedAccounts.setIconForSharedAccount((Activity) context, imgAuthIcon, 48);
            }
        }).start();

        txtAuthUserName.setText(sharedAccounts.getUsername());
        txtAuthAppName.setText(sharedAccounts.getAppName());

        // Runs after the checks above, so the computer administration service always ends up with
        // both browser buttons hidden.
        if (sharedAccounts.getAppName().equals(Constant.ComputerAdministrationServiceName)) {
            btnOpenExternalBrowser.setVisibility(View.GONE);
            btnOpenInternalBrowser.setVisibility(View.GONE);
        }

        rlAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is generated at tap time from the account key and may be null when the
                // engine holds no cKey.
                menuScreenView.onSharedAccountItemClick(sharedAccounts, getOTP(sharedAccounts.getKey(context.getApplicationContext())));

            }
        });

        this.btnOpenExternalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalBrowser(sharedAccounts);
            }
        });

        this.btnOpenInternalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openInternalBrowser(sharedAccounts);

            }
        });

        // Only authenticator accounts flagged to show an OTP get the inline code, countdown text
        // and progress wheel.
        if (sharedAccounts.getIsAuthenticator() && sharedAccounts.isShowOtp()) {
            String otp = getOTP(sharedAccounts.getKey(context.getApplicationContext()));
            txtOtpText.setText(otp);
            int time = Authenticator.getOtpReminingTime();
            txtProgress.setText("" + time);
            // Maps seconds left onto the wheel: 30 gives 0, 15 gives 360 - 180 = 180, and 1 gives
            // 348.
            progressBar.setProgress(360 - time * 12);

            txtOtpText.setVisibility(View.VISIBLE);
            txtProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            imgNavArrow.setVisibility(View.GONE);
        }else {
            txtOtpText.setVisibility(View.GONE);
            txtProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Gathers the MAC address, the account id and a client id decoded from FenveDexService with
     * the engine's bkey, then runs the shared external-browser logic once per accepted tap.
     */
    private void openExternalBrowser(SharedAccounts sharedAccounts){

        if(!clicked) {
            clicked = true;
            String MACAddress = Engine.getInstance().getMAC(context.getApplicationContext());
            String cLientID = sharedAccounts.getId().toString();
            byte[] bkey = Engine.getInstance().getBkey();
            // The byte array is turned into text with the platform default charset.
            String clieintID = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(bkey));

            externalBrwLogic(sharedAccounts, clieintID, MACAddress, cLientID);
        }
        // ignore repeated taps for a short while
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    private void openInternalBrowser(SharedAccounts accounts){
        if(!clicked) {
            clicked = true;
            PublicServices publicServices = accounts.getPublicService(context);

            if (publicServices != null) {
                internalBrwLogic(publicServices, accounts);
            }
        }
        // A reset is posted on every tap, ignored ones included, so the flag clears 500 ms after
        // the tap that set it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;

            }
        }, 500);
    }

    /**
     * Three routes: a supported external service with a usable URL opens and copies; a supported
     * service whose required URL is missing opens the service URL if there is one, else only
     * copies; an unsupported or unknown service opens the saved URL only when one exists.
     */
    private void externalBrwLogic(SharedAccounts sharedAccount, String clientId, String MACAddress, String cLientID) {

        Activity activity = (Activity) context;
        PublicServices publicService = sharedAccount.getPublicService(context);

        if (publicService != null && publicService.isExternalBrwSupported()) {
            //checking if the serviceURl is needed from the user

            if ((publicService.isExternalBrwSupported() && !publicService.getSso().getUrlRequired()) ||
                    (publicService.isExternalBrwSupported() && publicService.getSso().getUrlRequired() &&
                            (sharedAccount.getServiceUrl() != null && sharedAccount.getServiceUrl().length() > 0))) {

                //get url from db as default else get it from the services
                String serviceUrl = sharedAccount.getServiceUrl();
                // A null saved URL is replaced by the service URL; an empty one is kept until the
                // next check.
                if (serviceUrl == null) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }

                //use the public service url unless a saved url is required and present

                if (!publicService.getSso().getUrlRequired() || serviceUrl.length() == 0) {
                    // So when the service does not require a URL, a saved one is dropped in favour
                    // of the service URL; when it does, the saved non-empty URL from the condition
                    // above is kept.
                    serviceUrl = publicService.getSso().getServiceURL();
                }

                //open in browser
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(serviceUrl));
                // NEW_TASK lets the view intent start from whatever context the holder was given.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // After launching, authenticators get a new code from Engine.getOTPAuth on the
                // clipboard and other accounts get the stored password, each with a matching
                // confirmation dialog.
                if (sharedAccount.getIsAuthenticator()) {
                    ((BaseActivity) context).CopyTextToClipboard(Engine.getInstance().getOTPAuth(sharedAccount.getKey(context.getApplicationContext())));
                    SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
                } else {
                    ((BaseActivity) context).CopyTextToClipboard(sharedAccount.getPassword());
                    SuccessDialog.getInstance(activity, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                }
            } else {
                // Reached only when a URL is required but none is saved, so the two steps below
                // always leave the service URL in place.
                String serviceUrl = sharedAccount.getServiceUrl();
                if (serviceUrl == null) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }
                //use the public service url unless a saved url is required and present
                if (!publicService.getSso().getUrlRequired() || serviceUrl == null || serviceUrl.length() == 0) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }
                //opening the external browser
                if (serviceUrl != null && serviceUrl.length() > 0) {
                    // Only this route stores an OTP code in the engine before opening the browser.
                    Engine.getInstance().setOtpCode(context.getApplicationContext());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    context.startActivity(intent);

                    if (sharedAccount.getIsAuthenticator()) {
                        ((BaseActivity) context).CopyTextToClipboard(Engine.getInstance().getOTPAuth(sharedAccount.getKey(context.getApplicationContext())));
                        SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
                    } else {
                        ((BaseActivity) context).CopyTextToClipboard(sharedAccount.getPassword());
                        SuccessDialog.getInstance(activity, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                    }
                } else {
                    if (sharedAccount.getIsAuthenticator()) {
                        ((BaseActivity) context).CopyTextToClipboard(Engine.getInstance().getOTPAuth(sharedAccount.getKey(context.getApplicationContext())));
                        SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
                    } else {
                        ((BaseActivity) context).CopyTextToClipboard(sharedAccount.getPassword());
                        SuccessDialog.getInstance(activity, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                    }
                }

            }

        } else {
            //getting the default service url
            String serviceUrl = sharedAccount.getServiceUrl();

            // In this route nothing is opened or copied when the account has no saved URL.
            if (serviceUrl != null && serviceUrl.length() > 0) {
                //if found open the service url

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(serviceUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    anf.printStackTrace();
                }

                if (sharedAccount.getIsAuthenticator()) {
                    ((BaseActivity) context).CopyTextToClipboard(Engine.getInstance().getOTPAuth(sharedAccount.getKey(context.getApplicationContext())));
                    SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
                } else {
                    ((BaseActivity) context).CopyTextToClipboard(sharedAccount.getPassword());
                    SuccessDialog.getInstance(activity, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                }
            }
        }

    }

    /**
     * Starts the in-app browser only when the service supports it and has non-empty Android
     * instructions; otherwise falls back to the same clipboard copy as the external route.
     */
    private void internalBrwLogic(PublicServices publicService, SharedAccounts selected) {

        Activity activity = (Activity) context;

        if (publicService.isInternalBrwSupported() &&
                publicService.getSsoAndroidInstructions() != null &&
                publicService.getSsoAndroidInstructions().length() > 0) {
            Intent intent = new Intent(activity, OpenInBrowserActivity.class);
            intent.putExtra("EXTRA_SHARED_ACCOUNT_DETAIL", selected);
            // Only authenticators carry a code in the intent, generated through getOTP and so null
            // without a cKey.
            if (selected.getIsAuthenticator())
                intent.putExtra("EXTRA_ACCOUNT_TOTP", getOTP(selected.getKey(context.getApplicationContext())));



            activity.startActivity(intent);
            // Sets the slide-in transition right after the start call, as
            // overridePendingTransition requires.
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            if (selected.getIsAuthenticator()) {
                ((BaseActivity) context).CopyTextToClipboard(Engine.getInstance().getOTPAuth(selected.getKey(context.getApplicationContext())));
                SuccessDialog.getInstance(activity, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
            } else {
                ((BaseActivity) context).CopyTextToClipboard(selected.getPassword());
                SuccessDialog.getInstance(activity, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
            }
        }

    }

    private CountDownTimer countDownTimer;
    private TextView txtProgress;

    private RelativeLayout progressHolder;
    private ProgressWheel progressBar;

    private final long interval = 100;
    /**
     * Computed once when the holder is created: seconds left at that moment times 1000 ms.
     */
    private long startTime = Authenticator.getOtpReminingTime() * 1000;
    private String otpCode = "";

    private TextView txtOtpText;
    /**
     * Allows one code swap per period: set when a new code is shown above 25 seconds, cleared once
     * the count reaches 25 or lower.
     */
    private boolean isChanged = false;
    private int prevSec = -1;
    /**
     * One params object per holder, reused by every checkIfCollapseView call.
     */
    private LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Takes the seconds left in the current code period; text and animation changes go through
     * runOnUiThread.
     */
    public void initTimer(final int timeOtp) {
        // Throws if called before init has bound an account, since sharedAccounts would still be
        // null.
        if (!sharedAccounts.isShowOtp())
            return;
        progressBar.setProgress(360 - timeOtp * 12);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtProgress.setText("" + timeOtp);
            }
        });
        // Example: ticks 30 to 26 are above 25; the first of them where the generated code differs
        // from the shown text swaps it in and sets isChanged, so later ticks in that run skip
        // generation.
        if (timeOtp > 25 && !isChanged) {
            final String tmpOtp = getOTP(sharedAccounts.getKey(context.getApplicationContext()));
            if (!txtOtpText.getText().equals(tmpOtp)) {
                isChanged = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtOtpText.setText(tmpOtp);
                        // The new code slides in from 100 px to the left while fading in over 500
                        // ms, and fill-after keeps its end position.
                        TranslateAnimation translate = new TranslateAnimation(-100, 0, 0, 0);
                        translate.setDuration(500);
                        translate.setFillAfter(true);
                        translate.setFillEnabled(true);
                        translate.setInterpolator(new LinearInterpolator());

                        AlphaAnimation alpha = new AlphaAnimation(0, 1);
                        alpha.setDuration(500);
                        alpha.setFillAfter(true);
                        alpha.setFillEnabled(true);
                        alpha.setInterpolator(new LinearInterpolator());

                        AnimationSet animation = new AnimationSet(false);
                        animation.addAnimation(translate);
                        animation.addAnimation(alpha);

                        txtOtpText.startAnimation(animation);
                    }
                });
            }
        }
        if (timeOtp <= 25)
            isChanged = false;
    }

    /**
     * Returns null when the engine has no cKey; otherwise asks FenveDexService for a code from the
     * account key and that cKey.
     */
    private String getOTP(String key) {
        String otpAuth = null;

        if(Engine.getInstance().getCkey() != null) {
            final byte[] cKey = Engine.getInstance().getCkey();
            otpAuth = FenveDexService.getInstance(
                    context.getApplicationContext()).generateOTPAuthOTP(key, cKey);
        }
        return otpAuth;
    }


}
