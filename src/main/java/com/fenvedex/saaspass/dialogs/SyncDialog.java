/*
 * Builds a two-button confirmation dialog fragment. Its title and button texts travel in the
 * arguments Bundle, set by the static factories and read back in onCreateView. Callers may
 * register SuccessClick handlers, but these must be set before the view is created, because
 * onCreateView is the only place that binds them. A button with no handler stays on this
 * fragment's own click listener. onViewCreated then paints the title bar from the inherited color
 * field.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.graphics.Color;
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
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.interfaces.DialogClicks;

public class SyncDialog extends InfoDialog implements DialogClicks.WarningDialogClicks {

	private Button buttonSync;
	private Button buttonCancel;
	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";

	/**
	 * Leaves both button keys out of the Bundle, so onCreateView falls back to the generic Sync
	 * and Cancel strings.
	 */
	public static SyncDialog getInstance(String title) {
		SyncDialog fragment = new SyncDialog();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * A null text passed here is stored as null and still falls back to the default string in
	 * onCreateView.
	 */
	public static SyncDialog getInstance(String title, String positiveButton, String negativeButton) {
		SyncDialog fragment = new SyncDialog();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		args.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
		args.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
		
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Held only in fields, not in the arguments Bundle, so unlike the title and button texts they
	 * are not part of what setArguments stores.
	 */
	private SuccessClick onPositiveClick;
	private SuccessClick onNegativeClick;

	public final void setOnPositiveClick(SuccessClick onPositiveClick) {
		this.onPositiveClick = onPositiveClick;
	}
	public final void setOnNegativeClick(SuccessClick onNegativeClick) {
		this.onNegativeClick = onNegativeClick;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		
		// The window setup happens here because requestWindowFeature has to run before the
		// dialog's content is set. With both cancel flags off, neither the back key nor a touch
		// outside closes the dialog, so the buttons are the only way out.
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		String title = getArguments().getString("BUNDLE_TITLE");
		String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
		String negativeButton = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);

		if(positiveButton == null)
			positiveButton = getString(R.string.GENERIC_BTN_SYNC);
		
		if(negativeButton == null)
			negativeButton = getString(R.string.GENERIC_BTN_CANCEL);
		

		// OBTENER LOS ELEMENTOS DE LA VISTA
		View view = inflater.inflate(R.layout.dialog_sync_ask, container, false);
		TextView titulo = (TextView) view.findViewById(R.id.title_lbl);
		buttonSync = (Button) view.findViewById(R.id.button_yes);
		buttonCancel = (Button) view.findViewById(R.id.button_no);
	
		buttonSync.setText(positiveButton);
		buttonCancel.setText(negativeButton);

		// Each handler is handed this dialog before it becomes the button's listener, so it can
		// act on the dialog when the button is pressed.
		if (onPositiveClick == null) {
			buttonSync.setOnClickListener(this);
		} else {
			onPositiveClick.setDialog(this);
			buttonSync.setOnClickListener(onPositiveClick);
		}

		
		if (onNegativeClick == null) {
			buttonCancel.setOnClickListener(this);
		} else {
			onNegativeClick.setDialog(this);
			buttonCancel.setOnClickListener(onNegativeClick);
		}

		titulo.setText(title);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout linearLyt = (LinearLayout) view.findViewById(R.id.layout_title);

		// A color of -1 means none was chosen and gives the default gray title bar; any other
		// value is used as a color resource ID.
		if (color == -1) {
			linearLyt.setBackgroundColor(getResources().getColor(R.color.gray_normal));
		} else {
			linearLyt.setBackgroundColor(getResources().getColor(color));
		}
	}

	@Override
	public void onPositiveButtonClicked() {
		//Do nothing , let the click handle in the caller module(View controller)		
	}

	/**
	 * Closing the dialog is the only default behavior on the negative path.
	 */
	@Override
	public void onNegativeButtonClicked() {
		this.dismiss();
	}
	
}
