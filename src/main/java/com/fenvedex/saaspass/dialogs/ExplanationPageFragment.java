/*
 * Shows a full-screen explanation dialog whose one button closes it and returns the host menu
 * screen to its normal state. onCreateDialog builds a titleless, transparent window around an
 * empty placeholder, and onCreateView inflates the real content and wires the button. onResume
 * stretches the window to fill the screen each time the dialog comes back. On click, the button
 * clears a shared Engine flag, dismisses the dialog, stores in preferences that the explanation
 * screen is off, then calls a fixed sequence of refresh methods on the host. The host must be a
 * MenuScreenActivity, or the cast in the click handler throws.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.ExplanationScreenPref;

public class ExplanationPageFragment extends DialogFragment {

    private View view;
    private boolean isAccountCollapsed, isMailCollapsed, isSharedAccCollapsed,
            isPhoneCollapsed,  isComputerLoginCollapsed, isPassManagerCollapsed,
            isAuthCollapsed, isProfileCollapsed;

    /**
     * No arguments bundle is set, so every instance starts identical and keeps no state across
     * recreation beyond what the framework restores.
     */
    public static ExplanationPageFragment newInstance() {

        ExplanationPageFragment explanationPageFragment = new ExplanationPageFragment();
        return explanationPageFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment itself installs the returned view as the
        // dialog's content, replacing the placeholder from onCreateDialog.
        view = inflater.inflate(R.layout.explanation_page, container, false);

        // Must run after view is assigned, since the button lookup goes through that field.
        setUIListeners();
        return view;
    }

    @Override
    public void onResume()
    {
        // Sizing happens here, once the dialog's window exists, and is redone on every resume. The
        // cast below holds because a Window's attributes object is a WindowManager.LayoutParams.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set layout properties
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Empty placeholder that only gives the dialog full-size content until onCreateView's view
        // replaces it.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(rootParams);
        Dialog dialog = new Dialog(getActivity());
        // Remove dialog title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // content
        dialog.setContentView(root);
        // background should be transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background_example)));
        // set dialog height and width
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setUIListeners() {
        final Button mbtn_explanation = (Button) view.findViewById(R.id.button_explanation);
        mbtn_explanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Engine flag is reset before dismissing, so the refresh calls further down
                // see it as false.
                Engine.getInstance().setIsSharedAccListEmpty(false);
                dismiss(); // dismiss the dialog


                // Persisting false means later reads of this preference report that the
                // explanation screen is no longer active.
                ExplanationScreenPref.with(getActivity()).setIsExplanationScreen(false);
                // ClassCastException if the fragment is hosted by any other activity. The calls
                // below reset the filter view, rebuild the main menu, reload list data,
                // sync-dependent views and the view holder time counter, in that order.
                MenuScreenActivity menuScreenActivity = (MenuScreenActivity) getActivity();
                menuScreenActivity.isDialog = false;
                menuScreenActivity.setOriginalViewStateOnFilterClear();
                menuScreenActivity.initMainMenu();
                menuScreenActivity.updateListData();
                menuScreenActivity.updateViewOnSync();
                menuScreenActivity.updateViewholderTimeCounter();
            }
        });
    }

}
