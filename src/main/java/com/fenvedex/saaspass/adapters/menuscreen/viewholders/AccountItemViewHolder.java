/*
 * Binds one Account to a row of the menu screen list. init fills in the app name, username and
 * default marker, starts the icon load on a worker thread, and decides which of the
 * open-in-browser, open-in-mobile-app and EPM app buttons show; for EPM accounts it decides them
 * all again. Taps either go back to MenuScreenView or into the private helpers here. Those helpers
 * pick a URL from the account, its Authenticator or its PublicServices, launch a browser or
 * OpenInBrowserActivity, and copy a password or one-time code to the clipboard, behind a biometric
 * prompt when the account requires one. Every tap path shares the clicked flag, which a Handler
 * clears 500 ms later, to drop repeated taps.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.TempPublicServicePref;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.AccountStatus;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

/**
 * RecyclerView reuses this holder across rows, so init resets the per-row state it depends on
 * (authenticator, button visibility, listeners) before binding the next account.
 */
public class AccountItemViewHolder extends RecyclerView.ViewHolder {

    private View item;
    private TextView text1, text2, textDefault;
    private Button btnOpenInBrowser, btnOpenInMobileApp, btnOpenInMobileApp2;

    /**
     * Debounce flag shared by the tap handlers. It is set when a tap is acted on and cleared 500
     * ms later by a posted Runnable, so a second tap inside that window does nothing.
     */
    private boolean clicked = false;
    /**
     * Cast to Activity, FragmentActivity and BaseActivity in different places, so it has to be an
     * activity of all three kinds.
     */
    private Context context;
    private Account account;
    private View viewRight;
    private ImageView imageIcon;
    private MenuScreenView menuScreenView;
    /**
     * Looked up for the bound account in init and read by the EPM button handlers and by the
     * fallback path of openInExternalBrowserEPM; it may be null.
     */
    private PublicServices publicServices;
    /**
     * Cleared on each init and filled only when the EPM app button is tapped;
     * openInExternalBrowserEPM reads it to choose its login-item path.
     */
    private Authenticator authenticator;
    /**
     * Reused by checkIfCollapseView, which switches its height between 0 and WRAP_CONTENT to hide
     * or show the row.
     */
    private RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Looks up the row views once; init rebinds them for each account.
     */
    public AccountItemViewHolder(View itemView, MenuScreenView menuScreenView, Context context) {
        super(itemView);

        this.menuScreenView = menuScreenView;
        item = itemView.findViewById(R.id.otpItem);
        text1 = itemView.findViewById(R.id.text1);
        text2 = itemView.findViewById(R.id.text2);
        textDefault = itemView.findViewById(R.id.textDefault);
        btnOpenInBrowser = itemView.findViewById(R.id.btnOpenInBrowser);
        btnOpenInMobileApp = itemView.findViewById(R.id.btnOpenInMobileApp);
        btnOpenInMobileApp2 = itemView.findViewById(R.id.btnOpenInMobileApp2);
        viewRight = itemView.findViewById(R.id.viewRight);
        imageIcon = itemView.findViewById(R.id.img1);

        this.context = context;
    }

    /**
     * Called for every bind, so each view it touches is set on both branches and does not keep the
     * previous account's look.
     */
    public void init(final Account account) {
        this.account = account;
        authenticator = null;
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    publicServices = account.getPublicService(context);
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }

        // Icons are loaded off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // EPM accounts use their own icon loader; both loaders get the ImageView and a
                // size of 48.
                if (account.getAppType().equals(AccountsType.EPM.getName())) {
                    account.setIconForAccountEPM(context, imageIcon, 48);
                } else {
                    account.setIconForAccount(context, imageIcon, 48);
                }
            }
        }).start();

        // Tapping the row body hands the account to MenuScreenView.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onAccountItemClick(account);
            }
        });

        // Username and app name go through Html.fromHtml, so markup in them is rendered rather
        // than shown as text.
        text2.setText(Html.fromHtml(account.getUsername()));
        if (account.isDefault()) {
            text1.setText(Html.fromHtml(account.getAppName()));
            // Default accounts get the GENERIC_TEXT_DEFAULT text in grey brackets after the name;
            // other rows clear the label so a reused holder does not keep it.
            textDefault.setText(Html.fromHtml(" <font color='#A39CA2'>(" + context.getResources().getString(R.string.GENERIC_TEXT_DEFAULT) + ")</font>"));
        } else {
            text1.setText(Html.fromHtml(account.getAppName()));
            textDefault.setText("");
        }

        // Counts the action buttons shown; when exactly one is visible, viewRight is turned on
        // below.
        int visibleButtons = 0;

        // Both conditional buttons start hidden so a recycled holder does not show the previous
        // account's buttons.
        btnOpenInMobileApp2.setVisibility(View.GONE);

        btnOpenInBrowser.setVisibility(View.GONE);

        // The browser button appears only for SSO accounts whose status is ACTIVE and that are not
        // computer logins.
        if ((account.getSso()) && (account.getStatus().equals(AccountStatus.ACTIVE.name())) && (!account.isComputerLogin())) {
            btnOpenInBrowser.setVisibility(View.VISIBLE);
            btnOpenInBrowser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // EPM accounts open the browser themselves, after a biometric check when the
                    // account requires one; other types defer to MenuScreenView behind the
                    // debounce.
                    if (account.getAppType().equals(AccountsType.EPM.getName())) {
                        if (account.getRequiresfp()) {
                            new BiometricHelper((FragmentActivity) context).authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                                @Override
                                public void onBiometricAuthenticationFinished(boolean success) {
                                    if (success) {
                                        openInExternalBrowserEPM(account);
                                    }
                                }
                            });
                        } else {
                            openInExternalBrowserEPM(account);
                        }
                    } else {
                        // Ignore repeated taps for a short time
                        if (!clicked) {
                            clicked = true;
                            menuScreenView.onBtnOpenInBrowserClick(account);
                        }

                        // The reset is posted on every tap, so clicked clears 500 ms after the
                        // first accepted tap. A tap at 0 ms is handled, one at 300 ms is dropped,
                        // and one at 600 ms is handled again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clicked = false;
                            }
                        }, 500);
                    }

                }
            });
            visibleButtons++;
        } else {
            btnOpenInBrowser.setVisibility(View.GONE);
        }

        // App-to-app accounts get the mobile-app button, and its tap goes to MenuScreenView.
        if (account.getApp2app()) {
            btnOpenInMobileApp.setVisibility(View.VISIBLE);
            if (visibleButtons == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOpenInMobileApp.getLayoutParams();
                params.setMargins(((BaseActivity) context).dpToPx(10), params.topMargin, ((BaseActivity) context).dpToPx(5), params.bottomMargin);
                btnOpenInBrowser.setLayoutParams(params);
            }
            btnOpenInMobileApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuScreenView.onOpenInMobileAppClick(account);
                }
            });
            visibleButtons++;
        } else {
            btnOpenInMobileApp.setVisibility(View.GONE);
        }

        // viewRight shows only when exactly one button is visible; with zero or two buttons it is
        // hidden.
        if (visibleButtons == 1) {
            viewRight.setVisibility(View.VISIBLE);
        } else {
            viewRight.setVisibility(View.GONE);
        }

        // For EPM accounts the choices above are overruled: the generic mobile-app button is
        // hidden, the EPM button takes its place and the count restarts. Any exception in this
        // block is logged, and the row stays as it was set up to that point.
        try {
            if (account.getAppType().equals(AccountsType.EPM.getName())) {
                btnOpenInMobileApp.setVisibility(View.GONE);
                btnOpenInMobileApp2.setVisibility(View.VISIBLE);
                btnOpenInMobileApp2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only once the public service is known for this row.
                        if (publicServices != null) {
                            try {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Looks up a stored authenticator by the service's auth
                                        // name. When one is found, it is refreshed with the
                                        // service's SSO URL and the account's username and
                                        // password before use.
                                        authenticator = DBController.getAuthByName(context, publicServices.getAuthName());
                                    }
                                });

                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            if (publicServices != null) {
                                if (authenticator != null) {
                                    authenticator.setServiceUrl(publicServices.getSso().getServiceURL());
                                    authenticator.setUsername(account.getUsername());
                                    authenticator.setPassword(context, account.getPassword());

                                    internalBrwLogic(publicServices, authenticator);
                                } else {
                                    // With no stored authenticator, a temporary one of type
                                    // AUTHENTICATOR is built from the account's fields.
                                    Authenticator authenticatorTemp = new Authenticator();

                                    // A psUrl of null or of the literal text "null" falls back to
                                    // the service's SSO URL; any other value, including an empty
                                    // one, is used as it is.
                                    if (account.getPsUrl() == null || account.getPsUrl().equals("null")) {
                                        authenticatorTemp.setServiceUrl(publicServices.getSso().getServiceURL());
                                    } else {
                                        authenticatorTemp.setServiceUrl(account.getPsUrl());
                                    }

                                    authenticatorTemp.setUsername(account.getUsername());
                                    authenticatorTemp.setPassword(context, account.getPassword());
                                    authenticatorTemp.setAccountType(LoginType.AUTHENTICATOR.name());
                                    authenticatorTemp.setAppName(account.getAppName());

                                    internalBrwLogic(publicServices, authenticatorTemp);
                                }
                            }
                        }
                    }
                });

                // Restarts the count, so an EPM row counts only the browser and EPM app buttons
                // set below.
                visibleButtons = 0;
                // Here the browser button depends only on the SSO flag, not on status or computer
                // login as above, and it always goes through openInExternalBrowserEPM.
                if ((account.getSso())) {
                    btnOpenInBrowser.setVisibility(View.VISIBLE);
                    btnOpenInBrowser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (account.getRequiresfp()) {
                                new BiometricHelper((FragmentActivity) context).authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                                    @Override
                                    public void onBiometricAuthenticationFinished(boolean success) {
                                        if (success) {
                                            openInExternalBrowserEPM(account);
                                        }
                                    }
                                });
                            } else {
                                openInExternalBrowserEPM(account);
                            }
                        }
                    });
                    visibleButtons++;
                } else {
                    btnOpenInBrowser.setVisibility(View.GONE);
                }
                // The EPM app button is shown and counted only when the account has a non-empty
                // password; a null or empty password hides it.
                if (account.getPassword() != null) {
                    if (!account.getPassword().isEmpty()) {
                        btnOpenInMobileApp2.setVisibility(View.VISIBLE);
                        visibleButtons++;
                    } else {
                        btnOpenInMobileApp2.setVisibility(View.GONE);
                    }
                }else{
                    btnOpenInMobileApp2.setVisibility(View.GONE);
                }

                if (visibleButtons == 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnOpenInMobileApp2.getLayoutParams();
                    params.setMargins(((BaseActivity) context).dpToPx(10), params.topMargin, ((BaseActivity) context).dpToPx(5), params.bottomMargin);
                    btnOpenInBrowser.setLayoutParams(params);
                }

                if (visibleButtons == 1) {
                    viewRight.setVisibility(View.VISIBLE);
                } else {
                    viewRight.setVisibility(View.GONE);
                }

                // Accounts whose psName is exactly "Evernote" lose both the browser and EPM app
                // buttons.
                if (account.getPsName() != null) {

                    if (account.getPsName().equals("Evernote")) {
                        btnOpenInBrowser.setVisibility(View.GONE);
                        btnOpenInMobileApp2.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Puts plain text on the system clipboard through the text-only android.text.ClipboardManager,
     * replacing what was there.
     */
    public void CopyTextToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);
    }

    /**
     * Debounced entry point for authenticator codes. It gathers the value Engine.getMAC returns,
     * the auth id, a client id and the authenticator's public service, then hands them all to
     * externalBrwLogic.
     */
    private void openExternalBrowser(Authenticator authenticator) {
        if (!clicked) {
            clicked = true;
            String MAC = Engine.getInstance().getMAC(context.getApplicationContext());
            String authId = authenticator.getAuthId().toString();
            byte[] bkey = Engine.getInstance().getBkey();
            // The client id bytes come from FenveDexService using Engine's bkey and are turned
            // into a String with the platform default charset.
            String clientId = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(bkey));
            PublicServices publicService = authenticator.getPublicService(context.getApplicationContext());

            externalBrwLogic(publicService, authenticator, clientId, MAC, authId);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    /**
     * Opens an EPM login in the external browser and copies its password. The authenticator path
     * runs only for login items, and flag records that it finished. When it does not finish (no
     * authenticator, another account type, or an exception), the account-based path below runs
     * instead.
     */
    private void openInExternalBrowserEPM(Account account) {
        boolean flag = false;
        try {
            PublicServices publicService = null;
            if (authenticator.getAccountType().equals(LoginType.LOGIN_ITEM.name())) {
                publicService = authenticator.getPublicService(context);
                if ((publicService != null)
                        && (publicService.isExternalBrwSupported())) {
                    String url = null;
                    // The browser opens only when external browsing is supported and either the
                    // service needs no URL of its own or the authenticator holds a non-empty one.
                    // For example, with getUrlRequired true and an empty authenticator URL,
                    // nothing is opened or copied, and flag is still set.
                    if (((publicService.isExternalBrwSupported())
                            && (!publicService.getSso().getUrlRequired()))

                            || ((publicService.isExternalBrwSupported())
                            && (publicService.getSso().getUrlRequired())
                            && (authenticator.getServiceUrl() != null) && (authenticator
                            .getServiceUrl().length() > 0))) {
                        url = authenticator.getServiceUrl();
                        if (url == null)
                            url = publicService.getSso().getServiceURL();
                        // When a URL is required, the authenticator's URL is kept, since the check
                        // above already proved it non-empty; otherwise the public service's SSO
                        // URL is used.
                        if (publicService.getSso().getUrlRequired()) {
                            if (url.length() == 0)
                                url = publicService.getSso().getServiceURL();

                        } else {
                            url = publicService.getSso().getServiceURL();
                        }

                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        try {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Copies the password; an empty password shows the USERNAME_COPIED message
                        // instead of the password message.
                        CopyTextToClipboard(authenticator.getPassword());
                        if (authenticator.getPassword().isEmpty())
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.USERNAME_COPIED));
                        else
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));

                    }

                } else {
                    // Reached when the service is null or does not support the external browser.
                    // The authenticator's URL is used, or the SSO URL when that URL is empty and
                    // the service exists and needs no URL; with no URL at all, the password is
                    // still copied.
                    boolean auth_ssu_enabled = authenticator.getSsoEnabled();
                    String url = authenticator.getServiceUrl();
                    if (url == null) {
                        url = "";
                    }

                    if ((url.length() == 0) && (publicService != null)
                            && (!publicService.getSso().getUrlRequired())) {
                        url = publicService.getSso().getServiceURL();
                    }
                    if (url != null && (url.length() > 0)) {
                        Intent i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url));
                        context.startActivity(i);

                        CopyTextToClipboard(authenticator.getPassword());
                        if (authenticator.getPassword().isEmpty())
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.USERNAME_COPIED));
                        else
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));


                    } else {
                        CopyTextToClipboard(authenticator.getPassword());
                        if (authenticator.getPassword().isEmpty())
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.USERNAME_COPIED));
                        else
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));


                    }
                }
                // Only marked as handled once the login item path completed without error
                flag = true;
            }

        } catch (Exception error) {
            error.printStackTrace();
        }
        // Fallback path, debounced. The URL comes from the account's psUrl, or otherwise from the
        // SSO URL of the publicServices stored by init.
        if (!flag) {
            try {
                if (!clicked) {
                    clicked = true;
                    String url = null;
                    // For example, a psUrl of "null" or "" gives the SSO URL, while a psUrl of " "
                    // passes this test and is caught by the check that follows.
                    if ((account.getPsUrl() == null || account.getPsUrl().equals("null") || account.getPsUrl().length() == 0))
                        url = publicServices.getSso().getServiceURL();
                    else
                        url = account.getPsUrl();

                    if (url == null || url.equals("") || url.equals(" ")) {
                        url = publicServices.getSso().getServiceURL();
                    }

                    try {
                        Intent i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url));
                        // If no activity handles the intent, the catch also skips the clipboard
                        // copy and the dialog, because both come after startActivity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        CopyTextToClipboard(account.getPassword());
                        if (account.getPassword().isEmpty())
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.USERNAME_COPIED));
                        else
                            SuccessDialog.getInstance((Activity) context, context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));

                    } catch (ActivityNotFoundException e) {

                        e.printStackTrace();
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clicked = false;
                    }
                }, 500);
            } catch (Exception error) {
                // Any other exception clears clicked at once so the next tap is not blocked.
                clicked = false;
                error.printStackTrace();
            }
        }
    }

    /**
     * Debounced: resolves the authenticator's own public service and, when there is one, passes it
     * to internalBrwLogic.
     */
    private void openInternalBrowser(Authenticator authenticator) {
        if (!clicked) {
            clicked = true;
            PublicServices publicService = authenticator.getPublicService(context.getApplicationContext());

            if (publicService != null) {
                internalBrwLogic(publicService, authenticator);
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    /**
     * Chooses the URL in the same way as openInExternalBrowserEPM. It calls Engine.setOtpCode
     * before launching and afterwards copies a one-time code generated from the authenticator key
     * through BaseActivity, with the AUTHENTICATOR_CODE_COPIED message.
     */
    private void externalBrwLogic(PublicServices publicService, Authenticator authenticator, String clientId, String MAC, String authId) {

        Activity activity = ((Activity) context);

        if ((publicService != null)) {
            String url = null;
            if (((publicService.isExternalBrwSupported())
                    && (!publicService.getSso().getUrlRequired()))

                    || ((publicService.isExternalBrwSupported())
                    && (publicService.getSso().getUrlRequired())
                    && (authenticator.getServiceUrl() != null) && (authenticator
                    .getServiceUrl().length() > 0))) {
                url = authenticator.getServiceUrl();
                if (url == null)
                    url = publicService.getSso().getServiceURL();
                if (publicService.getSso().getUrlRequired()) {
                    if (url.length() == 0)
                        url = publicService.getSso().getServiceURL();

                } else {
                    url = publicService.getSso().getServiceURL();
                }
                Engine.getInstance().setOtpCode(context.getApplicationContext());
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                ((BaseActivity) context).CopyTextToClipboard(getOTP(authenticator.getKey()));
                SuccessDialog.getInstance((Activity) context, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
            }

        } else {
            // With no public service, the authenticator's own URL decides: a non-empty URL is
            // opened, and an empty one only copies the code.
            boolean auth_ssu_enabled = authenticator.getSsoEnabled();

            String url = authenticator.getServiceUrl();
            if (url == null) {
                url = "";
            }

            if ((url != null) && (url.length() > 0)) {
                Engine.getInstance().setOtpCode(context.getApplicationContext());
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                ((BaseActivity) context).CopyTextToClipboard(getOTP(authenticator.getKey()));
                SuccessDialog.getInstance((Activity) context, context.getString(R.string.AUTHENTICATOR_CODE_COPIED));
            } else {
                ((BaseActivity) context).CopyTextToClipboard(getOTP(authenticator.getKey()));
                SuccessDialog.getInstance(activity, activity.getString(R.string.AUTHENTICATOR_CODE_COPIED));
            }
        }
    }

    /**
     * Puts continueInternalBrwLogic behind a biometric prompt when the bound account, not the
     * authenticator, requires it; a failed prompt does nothing.
     */
    private void internalBrwLogic(PublicServices publicService, Authenticator authenticator) {
        if (account.getRequiresfp()) {
            new BiometricHelper((FragmentActivity) context).authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
                @Override
                public void onBiometricAuthenticationFinished(boolean success) {
                    if (success) {
                        continueInternalBrwLogic(publicServices, authenticator);
                    }
                }
            });
        } else {
            continueInternalBrwLogic(publicServices, authenticator);
        }
    }

    /**
     * Opens OpenInBrowserActivity only when the service supports the internal browser and has
     * non-empty Android SSO instructions; otherwise the tap has no visible effect.
     */
    private void continueInternalBrwLogic(PublicServices publicService, Authenticator authenticator) {
        if (publicService != null) {
            if ((publicService.isInternalBrwSupported())
                    && (publicService.getSsoAndroidInstructions() != null)
                    && (publicService.getSsoAndroidInstructions().length() > 0)) {

                Intent iOpenInBrowser = new Intent(context,
                        OpenInBrowserActivity.class);
                iOpenInBrowser.putExtra("EXTRA_AUTHENTICATOR_DETAIL",
                        authenticator);
                // TempPublicServicePref is cleared before the instructions are written, so only
                // the current service's instructions are stored when the activity starts.
                TempPublicServicePref.with(context).clearAll();
                TempPublicServicePref.with(context).setTempPublicServiceInstructions(publicServices.getSsoAndroidInstructions());
                context.startActivity(iOpenInBrowser);
                ((Activity) context).overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        }
    }

    /**
     * Generates a one-time code from the key using Engine's ckey. It returns null when no ckey is
     * set, and callers copy that null as it is.
     */
    private String getOTP(String key) {
        if (Engine.getInstance().getCkey() != null) {
            byte[] ckey = Engine.getInstance().getCkey();
            String otp = FenveDexService.getInstance(context.getApplicationContext()).generateOTPAuthOTP(key, ckey);
            return otp;
        }
        return null;
    }

    /**
     * When Engine reports collapsed accounts, hides the row and sets its height to 0 through the
     * shared param so it takes no space, then returns true. Otherwise it restores visibility and
     * WRAP_CONTENT height and returns false.
     */
    private boolean checkIfCollapseView() {
        if (Engine.getInstance().isCollapsedAccounts()) {
            item.setVisibility(View.GONE);
            param.height = 0;
            item.setLayoutParams(param);
            return true;
        } else {
            item.setVisibility(View.VISIBLE);
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(param);
        }
        return false;
    }
}
