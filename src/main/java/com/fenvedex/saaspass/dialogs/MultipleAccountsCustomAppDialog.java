/*
 * Shows a dialog with one button per stored account that matches an application key, and sends a
 * login request for the account the user picks. getInstance puts the app key and SDK version into
 * the arguments, and onCreateView reads them back. onCreateView then loads the accounts from
 * DBController and builds a button for each one, with a Cancel button at the end. Tapping an
 * account records its username in Engine, sends a custom mobile app authentication request and
 * closes the dialog. Cancel stops any BLE connection, closes the dialog and tries to open whatever
 * activity handles a content URI.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.services.BLEController;
import com.fenvedex.saaspass.util.Constant;

import java.util.List;

public class MultipleAccountsCustomAppDialog extends InfoDialog {

    public static final String BUNDLE_APPLICATION_APPKEY = "BUNDLE_APPLICATION_APPKEY";
    public static final String BUNDLE_SDK_VERSION = "BUNDLE_SDK_VERSION";
    private Button buttonCancel;
    private Activity activity;
    /**
     * Filled in onCreateView; each account button's click handler reads it by index, so it must
     * keep the same order while the dialog is open.
     */
    private List<Account> accountsByAppkey;
    private Account account;

    public void setAccount(Account account) {
        this.account = account;
    }

    public MultipleAccountsCustomAppDialog() {
        super();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only this factory fills the app key and SDK version arguments that onCreateView reads. It
     * also keeps the caller's activity for the Cancel handler, which falls back to getActivity()
     * when none was set.
     */
    public static MultipleAccountsCustomAppDialog getInstance(Activity fa,
                                                              String applicationAppKey, String sdkVersion) {
        MultipleAccountsCustomAppDialog instance = new MultipleAccountsCustomAppDialog();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_APPLICATION_APPKEY, applicationAppKey);
        bundle.putString(BUNDLE_SDK_VERSION, sdkVersion);

        instance.setActivity(fa);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Dialog thisDialog = getDialog();
        // The no-title feature must be requested before the dialog content is set. Color 0 is
        // fully transparent, so only the inflated layout's own background shows.
        thisDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        thisDialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back closes the dialog, so the user has to pick an account
        // or press Cancel.
        thisDialog.setCancelable(false);

        String message = getArguments().getString("BUNDLE_MESSAGE");
        String title = getArguments().getString("BUNDLE_TITLE");
        String applicationAppKey = getArguments().getString(
                BUNDLE_APPLICATION_APPKEY);
        String sdkVersion = getArguments().getString(BUNDLE_SDK_VERSION);
        int leftRightMargin = getResources().getDimensionPixelOffset(
                R.dimen.global_dialog_margin_left_right);
        // Held as the text "true" or "false" and compared as a string below.
        String isTablet = String.valueOf(Engine.isTabletDevice(getActivity()));
        View bottomModal = inflater.inflate(
                R.layout.instant_login_dialog, container, false);

        LinearLayout linearLayout = (LinearLayout) bottomModal.findViewById(R.id.login_dialog);
        TextView recoveryTextView = (TextView) bottomModal.findViewById(R.id.textViewRecoveryWarning);
        TextView titleView = (TextView) bottomModal.findViewById(R.id.title_lbl);

        Typeface face = Typeface.defaultFromStyle(Typeface.BOLD);

        // A single LayoutParams object is handed to every button, so each setMargins call changes
        // the object that all of them share.
        LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Joined as hash key, "&&", then the custom app package: for hash key H and package P the
        // tag is "H&&P". It is passed as is with every authentication request.
        final String tag = Engine.getInstance().getHashKey(
                getActivity().getApplicationContext())
                + "&&"
                + Engine.getInstance().getCustomAppPackage();

        // One button per returned account; an empty list leaves only the Cancel button.
        accountsByAppkey = DBController.getAllApplicationsByAppKey(getActivity(), applicationAppKey);
        for (int i = 0; i < accountsByAppkey.size(); i++) {
            account = accountsByAppkey.get(i);

            // Copied into finals so that each anonymous listener captures its own account id and
            // app key.
            final Long accId = accountsByAppkey.get(i).getAccId();
            final String appkey = applicationAppKey;
            final Button buttonName = new Button(getActivity());
            buttonName.setBackgroundResource(R.drawable.gradient_secondary);
            buttonName.setTypeface(face);
            paramsBtn.setMargins(leftRightMargin / 2, leftRightMargin / 2, leftRightMargin / 2, 0);
            buttonName.setTextColor(getResources().getColor(R.color.white));
            buttonName.setBackgroundResource(R.drawable.customm_button_secondary);

            buttonName.setLayoutParams(paramsBtn);
            if (isTablet.equals("true")) {
                float fontSize = getResources().getDimension(R.dimen.dialog_button_text_size);
                buttonName.setTextSize(fontSize);
            }
            buttonName.setText(accountsByAppkey.get(i).getUsername().toString());
            // The tag holds the list index i, which the click handler uses to fetch the same
            // account from accountsByAppkey again.
            buttonName.setTag(i);
            buttonName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The username is taken from the button label and stored in Engine before the
                    // request goes out; the dialog closes afterwards.
                    String temp = buttonName.getText().toString();
                    Engine.getInstance().setUsernameForlogin(temp);
                    Engine.getInstance().sendCustomMobileAppAuthenticationRequest(getActivity(), appkey, accId, tag, sdkVersion, accountsByAppkey.get((Integer) buttonName.getTag()));
                    dismiss();
                }
            });

            linearLayout.addView(buttonName);

        }

        buttonCancel = new Button(getActivity());
        buttonCancel.setBackgroundResource(R.drawable.customm_button_secondary);
        buttonCancel.setText(getString(R.string.GENERIC_BTN_CANCEL));
        buttonCancel.setTextColor(getResources().getColor(R.color.white));
        paramsBtn.setMargins(leftRightMargin / 2, 0, leftRightMargin / 2,leftRightMargin / 2);
        buttonCancel.setTypeface(face);
        if (isTablet.equals("true")) {
            float fontSize = getResources().getDimension(R.dimen.dialog_button_text_size);
            buttonCancel.setTextSize(fontSize);
        }
        buttonCancel.setLayoutParams(paramsBtn);
        linearLayout.addView(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The BLE controller instance may be null, and only an existing one has its
                // connection stopped.
                if (BLEController.getInstance() != null) {
                    BLEController.getInstance().stopBLEConnection();
                }

                if (getDialog() != null) {
                    getDialog().dismiss();
                }

                // The intent carries only a data URI built by Constant, so the system picks the
                // activity that handles it; NEW_TASK lets that activity start in its own task.
                Intent in = new Intent();
                in.setData(new Constant(getActivity(), "").CONTENT_URI);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (activity == null) activity = getActivity();
                // resolveActivity returns null when nothing handles the URI. In that case an error
                // dialog is shown instead of calling startActivity, which would throw
                // ActivityNotFoundException.
                if (in.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(in);
                } else {
                    ErrorDialog.getInstance(activity, getActivity().getString(R.string.LOGIN_ERROR_INVALID_APP_CALL));
                }
            }
        });

        return bottomModal;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout title = (LinearLayout) view.findViewById(R.id.layout_title);

        // color is inherited from InfoDialog. The value -1 selects the gray default, and any other
        // value is used as a color resource id.
        if (color == -1) {
            title.setBackgroundColor(getResources().getColor(R.color.gray_normal));
        } else {
            title.setBackgroundColor(getResources().getColor(color));
        }
    }
}
