/*
 * Builds and shows the app's in-house message dialogs. The static showDialog overloads post an
 * already prepared dialog to the UI thread and hand it to the hosting BaseActivity or
 * BaseActivityWelcome; an activity of any other type shows nothing. getDialog builds a plain
 * Dialog that has no title and cannot be cancelled. It fills the general_dialog layout with a
 * title and message, wires its single button to hideDialog, and tints the title bar according to
 * the dialog type. One shared instance is reached through getInstance.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.BaseActivityWelcome;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.InfoDialog;

public final class DialogControler {

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static DialogControler me;

	/**
	 * Type codes passed to getDialog, where they only pick the title bar color. All are
	 * compile-time constants, whether instance or static, so each one can serve as a switch case
	 * label.
	 */
	public final int DLG_TYPE_OK = 10;
	public final int DLG_TYPE_ERROR = 11;
	public final int DLG_TYPE_SYNK = 12;
	public final int DLG_TYPE_INFO = 13;
	public final int DLG_TYPE_MISSING_ACC = 14;
	public final int DLG_TYPE_REMOVE_DATA = 15;
	public final int DLG_TYPE_OPTIONAL_UPDATE = 16;

	public static final int DLG_TYPE_ADD_NEW_AD_COMPUTER = 17;


	public static DialogControler getInstance()
	{
		if (me == null)
		{
			me = new DialogControler();
		}
		return me;
	}

    /**
     * Posts to the UI thread so callers on background threads can use it. The host type is checked
     * as BaseActivity first, then BaseActivityWelcome.
     */
    public static void showDialog(final Activity activity, final InfoDialog dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showDialog(dialog);
                } else if (activity instanceof BaseActivityWelcome) {
                    ((BaseActivityWelcome)activity).showDialog(dialog);
                }
            }
        });
    }
    /**
     * Same dispatch as the InfoDialog overload, for any DialogFragment.
     */
    public static void showDialog(final Activity activity, final DialogFragment dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showDialog(dialog);
                } else if (activity instanceof BaseActivityWelcome) {
                    ((BaseActivityWelcome)activity).showDialog(dialog);
                }
            }
        });
    }


	/**
	 * Title background of the most recently built dialog; reassigned on each getDialog call.
	 */
	private GradientDrawable titleColoring;

	/**
	 * Builds the dialog but does not show it, so the caller must show it. dialogId is the id the
	 * button later passes to dismissDialog and removeDialog. A type code outside the switch leaves
	 * the drawable's color as loaded.
	 */
	Dialog getDialog(final Activity activity, int type, final int dialogId, String message, String title)
	{


		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Transparent window background, so only the layout's own drawing is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		// OnShowListener needs API 8. Sizing runs in onShow, once the dialog window is shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog1) {
					Window w = dialog.getWindow();
					// Ordinary activities get a full-width, content-height dialog; CaptureActivity
					// gets the axes swapped. Both are pinned to the bottom and stretched
					// horizontally.
					if (!(activity instanceof CaptureActivity))
						w.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					else
						w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
					w.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
				}
			});
		}


		// Both init methods inflate the same layout and fill the same views; only their parameter
		// order differs.
		if(activity instanceof CaptureActivity)
			initGeneralRotateLayout(activity, message, dialogId, title, dialog);
		else
			initGeneralDialog(activity, dialogId, message, title, dialog);


		titleColoring = (GradientDrawable) activity.getResources().getDrawable(R.drawable.gradient_box_layout);

		// Needs the content view set above; before that, findViewById finds no title layout.
		LinearLayout title_view = (LinearLayout) dialog.findViewById(R.id.layout_title);

		switch(type)
		{
			// Example: type 11 (error), 14 and 15 share one color, while 10 and 16 share another.
			case DLG_TYPE_OK:
				titleColoring.setColor(Color.rgb(0, 174, 77));
				break;

			case DLG_TYPE_ERROR:
			case DLG_TYPE_MISSING_ACC:
			case DLG_TYPE_REMOVE_DATA:
				titleColoring.setColor(Color.rgb(226, 73, 51));
				break;

			case DLG_TYPE_INFO:
			case DLG_TYPE_SYNK:
			case DLG_TYPE_ADD_NEW_AD_COMPUTER:
				titleColoring.setColor(Color.rgb(140, 112, 130));
				break;
			case DLG_TYPE_OPTIONAL_UPDATE:
				titleColoring.setColor(Color.rgb(0, 174, 77));
				break;

		}

		title_view.setBackgroundDrawable(titleColoring);
		return dialog;
	}

	/**
	 * okbtn, cancelbtn and acceptbtn are accepted but not read. Every click, whatever dialogId is,
	 * calls hideDialog with that id.
	 */
	private class OnClickMaker
	{

        private View.OnClickListener getOnClick(final Activity activity, final int dialogId, Button okbtn, Button cancelbtn, Button acceptbtn)
		{

			View.OnClickListener listener = new View.OnClickListener() {

                @Override
				public void onClick(View v) {

                    if (dialogId != 201) {
                        hideDialog(activity, dialogId);
                    } else {
                        hideDialog(activity, dialogId);
                    }
				}
			};

			return listener;
		}
	}

	/**
	 * Only the yes button gets a listener; the message is set before the title.
	 */
	private void initGeneralDialog(Activity activity, int dialogId, String warning, String title, Dialog dialog)
	{
		dialog.setContentView(R.layout.general_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.textViewRecoveryWarning);

		text.setText(warning);

		TextView tTitle = (TextView) dialog.findViewById(R.id.title_lbl);
		Button okbtn = (Button) dialog.findViewById(R.id.button_yes);

		OnClickMaker cm = new OnClickMaker();
		okbtn.setOnClickListener(cm.getOnClick(activity, dialogId, okbtn, null, null));
		tTitle.setText(title);

	}

	private void initGeneralRotateLayout(Activity activity, String warning, int dialogId, String title, Dialog dialog)
	{
		dialog.setContentView(R.layout.general_dialog);

		TextView text = (TextView) dialog.findViewById(R.id.textViewRecoveryWarning);
		TextView tTitle = (TextView) dialog.findViewById(R.id.title_lbl);
		Button okbtn = (Button) dialog.findViewById(R.id.button_yes);

		OnClickMaker cm = new OnClickMaker();
		okbtn.setOnClickListener(cm.getOnClick(activity, dialogId, okbtn, null, null));
		tTitle.setText(title);
		text.setText(warning);
	}

	//Closes the specified dialog if it exists.

	void hideDialog(Activity activity, int dialogId)
	{
		// dismissDialog hides the managed dialog, and removeDialog drops its saved state so a
		// later showDialog builds it anew. Any exception is swallowed, for example when no dialog
		// with that id has been shown.
		try {
			activity.dismissDialog(dialogId);
			activity.removeDialog(dialogId);
		}
		catch(Exception e) {}
	}



}
