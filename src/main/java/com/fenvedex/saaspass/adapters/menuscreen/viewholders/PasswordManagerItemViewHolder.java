/*
 * Binds one password-manager entry in the menu list: its icon, its name and its app name, plus two
 * optional buttons that open the entry's service in an external browser or in an in-app
 * instructions screen. init sets each button's visibility from the authenticator and its
 * public-service SSO settings, then wires the row and both buttons to handlers. The two button
 * handlers share the clicked flag as a tap guard. Every path that opens a browser, and every
 * fallback, copies the bound authenticator's password to the clipboard and shows a confirmation
 * dialog. When the engine reports the password-manager section as collapsed, the row is hidden and
 * binding stops there.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

public class PasswordManagerItemViewHolder extends RecyclerView.ViewHolder {
    private View item;
    private RelativeLayout rlAuth;
    /**
     * Tap guard shared by both browser buttons: it is set on an accepted tap and cleared by a
     * delayed reset, so a tap on either button also blocks the other until then.
     */
    boolean clicked = false;
    private ImageView imgAuthIcon;
    private TextView txtAuthUserName, txtAuthAppName;

    private Button btnOpenExternalBrowser, btnOpenInternalBrowser;
    private Authenticator authenticator;
    private MenuScreenView menuScreenView;
    private Context context;
    /**
     * True when init received null services, meaning the entry has no public-service definition;
     * then only the service URL decides whether the external button appears.
     */
    private boolean isCustom = false;

    /**
     * Reused for every collapse and expand of the row; checkIfCollapseView switches its height
     * between 0 and WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    public PasswordManagerItemViewHolder(View itemView, MenuScreenView menuScreenView, Context context) {
        super(itemView);
        this.context = context;
        this.menuScreenView = menuScreenView;

        // item and rlAuth are the same view: item is used for collapsing, rlAuth for the row
        // click.
        item = itemView.findViewById(R.id.rlAuthItem);
        rlAuth = itemView.findViewById(R.id.rlAuthItem);
        txtAuthAppName = itemView.findViewById(R.id.text1);
        txtAuthUserName = itemView.findViewById(R.id.text2);
        btnOpenExternalBrowser = itemView.findViewById(R.id.btnOpenInBrowser);
        btnOpenInternalBrowser = itemView.findViewById(R.id.btnOpenInternalBrowser);
        imgAuthIcon = itemView.findViewById(R.id.img1);
    }

    public void init(final Authenticator authenticator, PublicServices services) {
        // A collapsed section returns before any field or listener is set, so listeners from an
        // earlier bind stay on the hidden row.
        if (checkIfCollapseView()) return;

        this.authenticator = authenticator;

        this.isCustom = (services == null) ? true : false;

        if (authenticator != null) {
            // Custom entry: the external button appears for any non-null service URL, even an
            // empty one, and the internal button is always hidden.
            if (isCustom) {
                if (authenticator.getServiceUrl() != null) {
                    btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                } else {
                    btnOpenExternalBrowser.setVisibility(View.GONE);
                }
                btnOpenInternalBrowser.setVisibility(View.GONE);
            } else if (services != null) {
                // With SSO on, the external button needs a non-empty service URL when the service
                // requires one; otherwise it follows the service's external-browser flag. With SSO
                // off it is hidden.
                if (authenticator.getSsoEnabled()) {
                    if (services.getSso().getUrlRequired()) {
                        if (authenticator.getServiceUrl() != null && !authenticator.getServiceUrl().equals("")) {
                            btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                        } else {
                            btnOpenExternalBrowser.setVisibility(View.GONE);

                        }
                    } else {
                        if (services.getSso().getExternalBrwSupported()) {
                            btnOpenExternalBrowser.setVisibility(View.VISIBLE);
                        } else {
                            btnOpenExternalBrowser.setVisibility(View.GONE);
                        }
                    }
                } else {
                    btnOpenExternalBrowser.setVisibility(View.GONE);
                }
                // The internal-browser flag comes from the authenticator's own public-service
                // lookup, not from the services argument.
                Boolean internalBrwSupported = authenticator.getPublicService(context).getSso().getInternalBrwSupported();
                if (!internalBrwSupported) {
                    btnOpenInternalBrowser.setVisibility(View.GONE);
                } else {
                    String instructions = services.getSsoAndroidInstructions();
                    // Instructions count as missing when they are null, empty, or the literal text
                    // "null".
                    if (instructions == null || instructions.equals("null") || instructions.length() <= 0) {
                        btnOpenInternalBrowser.setVisibility(View.GONE);
                    } else {
                        // Same URL rule as for the external button: a required URL must be
                        // non-empty, and otherwise the service's internal-browser flag decides.
                        if (services.getSso().getUrlRequired()) {
                            if (authenticator.getServiceUrl() != null && !authenticator.getServiceUrl().equals("")) {
                                btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                            } else {
                                btnOpenInternalBrowser.setVisibility(View.GONE);

                            }
                        } else {
                            if (services.getSso().getInternalBrwSupported()) {
                                btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                            } else {
                                btnOpenInternalBrowser.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // The icon is loaded on a new thread, so the bind does not wait for it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    authenticator.setIconForAccount((Activity) context, imgAuthIcon, 48);
                }
            });
            thread.start();

            // The display name takes precedence; the username is shown when the display name is
            // null or empty.
            if (authenticator.getDisplayName() != null && authenticator.getDisplayName().length() > 0) {
                txtAuthUserName.setText(authenticator.getDisplayName());
            } else {
                txtAuthUserName.setText(authenticator.getUsername());
            }

            txtAuthAppName.setText(authenticator.getAppName());
        }

        // These listeners are set even when authenticator is null, and each handler then receives
        // null.
        rlAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onPasswordManagerItemClick(authenticator);
            }
        });

        btnOpenExternalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExternalBrowser(authenticator);
            }
        });

        btnOpenInternalBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInternalBrowser(authenticator);
            }
        });
    }

    private boolean checkIfCollapseView() {
        if (Engine.getInstance().isCollapsedPassManager()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
            return true;
        } else {
            item.setVisibility(View.VISIBLE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(params);
            return false;
        }
    }


    private void openExternalBrowser(Authenticator authenticator) {
        if (!clicked) {
            clicked = true;
            // Gathers the device MAC, the authenticator id, and a client id that FenveDexService
            // returns for the engine's key bytes, then hands all three to externalBrwLogic.
            String mac = Engine.getInstance().getMAC(context.getApplicationContext());
            String authid = authenticator.getAuthId().toString();
            byte[] keyFinal = Engine.getInstance().getBkey();
            String clientid = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid
                    (keyFinal));
            externalBrwLogic(authenticator, clientid, mac, authid);
        }
        // Ignore repeated taps for a short while
        Handler handler = new Handler();
        // Every tap, accepted or ignored, posts its own reset, and the first pending reset clears
        // the flag. The guard therefore lasts at most 500 ms after the tap that set it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 500);
    }

    private void openInternalBrowser(Authenticator authenticator) {
        if (!clicked) {
            clicked = true;
            PublicServices publicService = authenticator.getPublicService(context.getApplicationContext());
            // When the authenticator has no public service, nothing happens apart from the guard.
            if (publicService != null)
                internalBrwLogic(publicService, authenticator);
        }
        // Ignore repeated taps for a short while
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clicked = false;
            }
        }, 500);
    }


    private void externalBrwLogic(Authenticator authenticator, String clientid, String mac, String authid) {
        Activity context = (Activity) this.context;
        PublicServices publicService = authenticator.getPublicService(this.context.getApplicationContext());

        // The outer branch needs a known public service with external-browser support. Otherwise
        // only the authenticator's own non-empty URL is opened, and nothing at all happens when
        // that URL is empty.
        if (publicService != null && publicService.isExternalBrwSupported()) {
            // This condition reduces to: the service does not require a URL, or it does and the
            // authenticator's URL is non-empty.
            if ((publicService.isExternalBrwSupported() && !publicService.getSso().getUrlRequired())
                    || (publicService.isExternalBrwSupported() && publicService.getSso().getUrlRequired() && authenticator.getServiceUrl() != null && authenticator.getServiceUrl().length() > 0)
            ) {
                String url = null;
                String serviceUrl = authenticator.getServiceUrl();
                // A null authenticator URL is replaced with the SSO service URL first. After that,
                // the authenticator's URL is opened only when the service requires one. Example:
                // the URL is not required and the authenticator has its own URL, so the SSO
                // service URL is opened.
                if(serviceUrl == null) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }
                if (publicService.getSso().getUrlRequired() && serviceUrl.length() >0) {
                    url = serviceUrl;
                }
                else
                    url = publicService.getSso().getServiceURL();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing browser activity is only logged; the password is still copied and the
                // dialog is still shown.
                try {
                    this.context.startActivity(browserIntent);

                } catch (ActivityNotFoundException anf) {
                    anf.printStackTrace();
                }
                ((BaseActivity) this.context).CopyTextToClipboard(this.authenticator.getPassword());
                SuccessDialog.getInstance(context, this.context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
            } else {
                // Reached only when the service requires a URL and the authenticator's URL is null
                // or empty. Both fallbacks below then leave serviceUrl as the SSO service URL.
                boolean enabled = authenticator.getSsoEnabled();
                String serviceUrl = authenticator.getServiceUrl();
                if(serviceUrl == null) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }
                if (!publicService.getSso().getUrlRequired() || serviceUrl == null || !(serviceUrl.length() >0)) {
                    serviceUrl = publicService.getSso().getServiceURL();
                }

                // When the SSO URL is set, Engine.setOtpCode runs before the browser opens.
                // Without an SSO URL, only the password is copied and the dialog shown.
                if (serviceUrl != null && serviceUrl.length() > 0) {
                    Engine.getInstance().setOtpCode(this.context.getApplicationContext());
                    Intent callToBrowser = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(serviceUrl));
                    callToBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(callToBrowser);
                    ((BaseActivity) this.context).CopyTextToClipboard(this.authenticator.getPassword());
                    SuccessDialog.getInstance(context, this.context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                } else {
                    ((BaseActivity) this.context).CopyTextToClipboard(this.authenticator.getPassword());
                    SuccessDialog.getInstance(context, this.context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                }
            }
        } else {
            // Uses the bound authenticator's URL, not the public service's.
            String serviceUrl = this.authenticator.getServiceUrl();
            if (serviceUrl != null && serviceUrl.length() > 0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.context.startActivity(browserIntent);
                } catch (ActivityNotFoundException anf) {
                    anf.printStackTrace();
                }
                ((BaseActivity) this.context).CopyTextToClipboard(this.authenticator.getPassword());
                SuccessDialog.getInstance(context, this.context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
            }
        }
    }

    private void internalBrwLogic(PublicServices publicService, Authenticator authenticator) {
        Activity context = (Activity) this.context;
        // Opens OpenInBrowserActivity only when internal browsing is supported and the Android
        // instructions are non-empty; otherwise it falls back to copying the password.
        if (publicService.isInternalBrwSupported() && publicService.getSsoAndroidInstructions() != null && publicService.getSsoAndroidInstructions().length() > 0) {
            Intent openInternalBrwActivity = new Intent(context, OpenInBrowserActivity.class);
            // putExtra accepts the Authenticator only because it is Parcelable or Serializable;
            // the opened activity reads it under this key.
            openInternalBrwActivity.putExtra("EXTRA_AUTHENTICATOR_DETAIL", authenticator);
            context.startActivity(openInternalBrwActivity);
            // Replaces the default activity transition with a slide animation.
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            ((BaseActivity) this.context).CopyTextToClipboard(this.authenticator.getPassword());
            SuccessDialog.getInstance(context, this.context.getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
        }
    }
}
