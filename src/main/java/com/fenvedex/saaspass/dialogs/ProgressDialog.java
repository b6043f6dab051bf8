/*
 * A dialog with a title, an optional message, a looping loading animation and a cancel button.
 * Both factories store the title and message in the arguments, and onCreateView reads the message
 * back as a CharSequence, so a plain String and styled text are handled the same way.
 * onViewCreated colors the title bar from the inherited color field.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;

public class ProgressDialog extends InfoDialog {

    private View v;

    public ProgressDialog() {
        super();
    }

    /**
     * Stores the message as a String. onCreateView still reads it with getCharSequence, which
     * returns the String because String implements CharSequence.
     */
    public static ProgressDialog getInstance(String title, String message) {

        ProgressDialog instance = new ProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putString("BUNDLE_MESSAGE", message);

        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Stores the message as a CharSequence under the same key that onCreateView reads with
     * getCharSequence.
     */
    public static ProgressDialog getInstanceChar(String title, CharSequence message) {

        ProgressDialog instance = new ProgressDialog();

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_TITLE", title);
        bundle.putCharSequence("BUNDLE_MESSAGE", message);

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Dialog thisDialog = getDialog();
        thisDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Only outside touches are blocked here; setCancelable is not called, so the back button
        // can still cancel the dialog.
        thisDialog.setCanceledOnTouchOutside(false);

        CharSequence message = getArguments().getCharSequence("BUNDLE_MESSAGE");
        String title = getArguments().getString("BUNDLE_TITLE");

        Animation myAnimation;
        ImageView image;

        v = inflater.inflate(R.layout.progress_dialog,
                container, false);

        Context c = getActivity();
        image = (ImageView) v.findViewById(R.id.imgAnimation);
        myAnimation = AnimationUtils.loadAnimation(c, R.anim.orca_loading_anim);
        // The animation is started on the image here, while the view is being built.
        image.startAnimation(myAnimation);

        TextView recoveryTextView = (TextView) v.findViewById(R.id.textViewRecoveryWarning);
        TextView titleView = (TextView) v.findViewById(R.id.title_lbl);
        Button rec_cancel_button = (Button) v.findViewById(R.id.cancel_button);
        rec_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so any cancel listener on the dialog runs too.
                thisDialog.cancel();
            }
        });

        // An empty message or a single space hides the text view: " " hides it, while "  " (two
        // spaces) is shown.
        if (!message.toString().equals("") && !message.toString().equals(" ")) {
            recoveryTextView.setText(message);
        } else {
            recoveryTextView.setVisibility(View.GONE);
        }
        titleView.setText(title);

        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout title = (LinearLayout) view.findViewById(R.id.layout_title);
        // The value -1 selects gray; any other value is read as a color resource id.
        if (color == -1) {
            title.setBackgroundColor(getResources().getColor(R.color.gray_normal));
        } else {
            title.setBackgroundColor(getResources().getColor(color));
        }
    }
}
