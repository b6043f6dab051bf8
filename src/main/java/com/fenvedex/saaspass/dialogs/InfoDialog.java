/*
 * Shows a non-cancelable, bottom-anchored message dialog with a single button. The factories put
 * the title, message and an optional push-notification title into the arguments, and onCreateView
 * reads them to fill the general_dialog layout. The button goes to an injected SuccessClick if one
 * was set, otherwise it simply dismisses. setButtonText and setClickListener take effect only if
 * called before the view is created. onResume sizes the window to full width and wrapped height at
 * the bottom, and onActivityCreated adds a slide-up animation.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class InfoDialog extends DialogFragment implements View.OnClickListener {
    public static final String BUNDLE_SESSION = "BUNDLE_SESSION";
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    public static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
    public static final String BUNDLE_PUSH_NOTIFICATION_TITLE = "BUNDLE_PUSH_NOTIFICATION_TITLE";

    private View layout;
    private SuccessClick clickListener;
    private Button button1;
    private String buttonText;
    /**
     * Bottom plus horizontal fill. It is applied both when the view is built and again on resume.
     */
    protected final int gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;

    /**
     * -1 and -2 are only "not set" defaults. This class stores these values for callers and
     * subclasses but never applies them itself.
     */
    protected int color = -1;
    protected int colorBtn = -2;

    /**
     * The push-notification title is shown only when it is non-null and non-empty.
     */
    public static InfoDialog getInstance(String title, String message, String pushNotificationTitle) {
        InfoDialog dialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_MESSAGE, message);
        bundle.putString(BUNDLE_PUSH_NOTIFICATION_TITLE , pushNotificationTitle);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static InfoDialog getInstance(String title, String message) {
        InfoDialog dialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_MESSAGE, message);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Read only in onCreateView. A null or empty value leaves the layout's own button label.
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables cancelling through the fragment so the back key cannot close the dialog.
        // onCreateView repeats this on the Dialog itself.
        setCancelable(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment is shown as a dialog. If it is embedded as a plain fragment,
        // getDialog returns null and the next lines throw.
        Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        // Allowed here because the window's content is not set yet when onCreateView runs.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        String message = getArguments().getString(BUNDLE_MESSAGE);
        String title = getArguments().getString(BUNDLE_TITLE);
        String title_push_notification = getArguments().getString(BUNDLE_PUSH_NOTIFICATION_TITLE);
        layout = inflater.inflate(R.layout.general_dialog, container, false);

        final TextView textView = (TextView) layout.findViewById(R.id.textViewRecoveryWarning);
        final TextView titleTextView = (TextView) layout.findViewById(R.id.title_lbl);

        final TextView pushNotficationsTitle = (TextView) layout.findViewById(R.id.title_push_notification_lbl);

        button1 = (Button) layout.findViewById(R.id.button_yes);

        if (buttonText != null && buttonText.length() > 0) {
            button1.setText(buttonText);
        }
        // The injected listener is handed this dialog so its click handling can close it.
        if (clickListener != null) {
            clickListener.setDialog(this);
            button1.setOnClickListener(clickListener);
        } else {
            button1.setOnClickListener(this);
        }
        textView.setText(message);
        titleTextView.setText(title);
        if(title_push_notification != null && title_push_notification.length() > 0 ) {
            int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           params.setMargins(0, 0, 0, margin / 2);
            // Without a push title the label keeps the visibility defined in the layout.
            pushNotficationsTitle.setVisibility(View.VISIBLE);
           pushNotficationsTitle.setText(title_push_notification);
        }

        window.setGravity(gravity);
        // Tapping the dialog's own layout dismisses it, even though back and outside taps are
        // disabled.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return layout;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the window is shown. Full width with wrapped height keeps the dialog as a
        // strip along the bottom edge.
        setDialogMargins();
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        // Any exception from the base call or the window lookup is swallowed, so the dialog still
        // shows, just without the slide animation.
        try {
            super.onActivityCreated(arg0);
            if (getDialog() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.slide_up_dialog;
            }
        } catch (Exception ignored) {
        }
    }

    public void setDialogMargins() {
        // No-op when no dialog exists, such as when the fragment is not shown as a dialog.
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
    }

    public final void setClickListener(SuccessClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the injected SuccessClick, or null when none was set. A null here means the button
     * is wired to plain dismiss.
     */
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    public final int getTitleColor() {
        return color;
    }

    public final void setTitleColor(int color) {
        this.color = color;
    }

    /**
     * Sets button color
     *
     * @param color color of button
     */
    public final void setButtonColor(int color) {
        this.colorBtn = color;
    }

    /**
     * Gets button color
     *
     * @return color of button
     */
    public final int getButtonColor() {
        return colorBtn;
    }
}
