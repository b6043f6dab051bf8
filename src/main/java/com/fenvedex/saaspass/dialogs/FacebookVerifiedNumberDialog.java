/*
 * Warning dialog whose continue action starts Facebook registration through the Engine's public
 * service interface. Two factories store the title, message and, optionally, button labels in the
 * arguments bundle. onViewCreated tints the title bar: dark red when the inherited color is -1,
 * otherwise that color, with the yes button also restyled. Cancel adds nothing to the base
 * behaviour.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;

public final class FacebookVerifiedNumberDialog extends WarningDialog {
    private Activity activity;

    public static FacebookVerifiedNumberDialog getInstance(
            String title, String message) {
        FacebookVerifiedNumberDialog dialog = new FacebookVerifiedNumberDialog();
        Bundle bundle = new Bundle();
        // These literal keys have the same values as InfoDialog's BUNDLE_TITLE and BUNDLE_MESSAGE
        // constants.
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static FacebookVerifiedNumberDialog getInstance(
            String title, String message, String yesR, String noR) {
        FacebookVerifiedNumberDialog dialog = new FacebookVerifiedNumberDialog();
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
        // -1 marks that no title color was chosen. Any other value is passed to getColor, so it
        // must be a color resource id.
        if (color == -1) {
            linearLayout.setBackgroundColor(getResources().getColor(R.color.dark_red));
        } else {
            linearLayout.setBackgroundColor(getResources().getColor(color));
            // The yes button gets the secondary style only in the custom-color branch. The default
            // red title keeps the layout's button background.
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
        // The base handling runs first, and the Facebook flow is started afterwards.
        super.onContinueClick(v);

        // REGISTER WITH FACEBOOK

        activity = getActivity();
        // Starts the automatic Facebook registration through the shared Engine singleton.
        Engine.getInstance().getPublicServiceInterface().loadFacebookAuto();
    }
}
