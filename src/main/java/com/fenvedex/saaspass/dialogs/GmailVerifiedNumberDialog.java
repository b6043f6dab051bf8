/*
 * Warning dialog whose continue action starts Gmail registration through the Engine's public
 * service interface. Its factories, title tinting and button restyling match the Facebook variant:
 * dark red by default, or a caller-chosen color resource that also gives the yes button the
 * secondary background. Only the service call made on continue differs.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public class GmailVerifiedNumberDialog extends WarningDialog {
    Activity activity;

    public static GmailVerifiedNumberDialog getInstance(
            String title, String message) {
        GmailVerifiedNumberDialog dialog = new GmailVerifiedNumberDialog();
        Bundle bundle = new Bundle();
        // Keys are plain literals with the same values as InfoDialog's title and message
        // constants.
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static GmailVerifiedNumberDialog getInstance(
            String title, String message, String yesR, String noR) {
        GmailVerifiedNumberDialog dialog = new GmailVerifiedNumberDialog();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        bundle.putString("BUNDLE_POSITIVE_BUTTON", yesR);
        bundle.putString("BUNDLE_NEGATIVE_BUTTON", noR);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_title);
        // A color of -1 means unset and selects dark red. Other values are treated as color
        // resource ids.
        if (color == -1) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.dark_red));
        } else {
            linearLayout.setBackgroundColor(getResources().getColor(color));
            // The secondary button style is applied only when a custom title color is in use.
            Button btnYes = (Button) view.findViewById(R.id.button_yes);
            btnYes.setBackgroundDrawable(getResources().getDrawable(R.drawable.customm_button_secondary));
        }
    }

    @Override
    public void onCancelClick(View v) {
        super.onCancelClick(v);
    }

    @Override
    public void onContinueClick(View v) {
        // Base continue handling runs before the Gmail registration request.
        super.onContinueClick(v);


        // REGISTER WITH GMAIL

        activity = getActivity();
        // Starts the automatic Gmail registration via the Engine singleton.
        Engine.getInstance().getPublicServiceInterface().loadGmailAuto();
    }
}
