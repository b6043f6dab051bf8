/*
 * Shows a dialog that cannot be cancelled, with a title, a message and three buttons: positive,
 * switch and negative. Its texts travel in the fragment's arguments Bundle. A factory method fills
 * the Bundle, and onCreateView reads it back, uses a default label for any missing button text,
 * and wires each button to a SuccessClick set beforehand or else to the dialog itself.
 * onViewCreated then colours the title bar and, when asked, the positive button from the inherited
 * colour settings. The click setters must run before the view is created, because onCreateView
 * reads those fields only once.
 */
package com.fenvedex.saaspass.dialogs;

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

public class WarningDialogWithThreeButtons extends InfoDialog {
	/**
	 * Argument keys for the button labels; a key left out of the Bundle, or holding null, makes
	 * onCreateView use that button's default label.
	 */
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";

	public static final String BUNDLE_SWITCH_BUTTON = "BUNDLE_SWITCH_BUTTON";

	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";


	private Button buttonOk;
	private Button buttonCancel;

	private Button buttonSwitch;

	/**
	 * Optional handlers are kept only in fields, not in the arguments, so an instance rebuilt by
	 * the framework has them null and its buttons fall back to the dialog's own listener.
	 */
	private SuccessClick onPositiveClick, onNegativeClick, onSwitchClick;

	/**
	 * Leaves all three label keys unset, so the buttons show the GENERIC_BTN_SAVE, REMOVE_2FA_BTN
	 * and GENERIC_BTN_CANCEL strings.
	 */
	public static WarningDialogWithThreeButtons getInstance(String title,
															String message) {


		WarningDialogWithThreeButtons fragment = new  WarningDialogWithThreeButtons();

		Bundle args = new Bundle();
		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", message);

		fragment.setArguments(args);
		return fragment;
	}

	public static WarningDialogWithThreeButtons getInstance(String title,
															String message, String negativeButtonTitle, String switchTitle, String positiveButtonTitle) {


		WarningDialogWithThreeButtons fragment = new  WarningDialogWithThreeButtons();

		Bundle args = new Bundle();
		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", message);
		args.putString(BUNDLE_NEGATIVE_BUTTON, negativeButtonTitle);
		args.putString(BUNDLE_SWITCH_BUTTON, switchTitle);
		args.putString(BUNDLE_POSITIVE_BUTTON, positiveButtonTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								   Bundle savedInstanceState) {


		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Neither a touch outside nor the back key closes the dialog, so one of the three buttons
		// has to end it.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		String message = getArguments().getString("BUNDLE_MESSAGE");
		String title = getArguments().getString("BUNDLE_TITLE");

		String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);

		String negativeButton = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
		String switchButton = getArguments().getString(BUNDLE_SWITCH_BUTTON);
		// Example: with the two-argument factory, positiveButton is null and the label becomes the
		// GENERIC_BTN_SAVE string; a passed label always wins over the default.
		String positiveBtn = positiveButton != null ? positiveButton : getString(R.string.GENERIC_BTN_SAVE);

		String switchBtn = switchButton != null ? switchButton : getString(R.string.REMOVE_2FA_BTN);
		String negativeBtn = negativeButton != null ? negativeButton : getString(R.string.GENERIC_BTN_CANCEL);
		View view = inflater.inflate(R.layout.dialog_with_three_btn, container,
				false);
		TextView textMessage = (TextView) view
				.findViewById(R.id.textViewRecoveryWarning);
		TextView textTitle = (TextView) view.findViewById(R.id.title_lbl);
		// The positive label goes on the button_delete view; buttonOk must be kept in a field
		// because onViewCreated restyles it later.
		buttonOk = (Button) view.findViewById(R.id.button_delete);
		buttonCancel = (Button) view.findViewById(R.id.button_cancel);

		buttonSwitch = (Button) view.findViewById(R.id.button_switch);


		buttonOk.setText(positiveBtn);
		buttonCancel.setText(negativeBtn);
		buttonSwitch.setText(switchBtn);

		// activate buttons

		if (this.onPositiveClick == null) { // this is if user wants to use the
			// dialog for simple purposes.
			buttonOk.setOnClickListener(this);
		} else {
			this.onPositiveClick.setDialog(this);
			buttonOk.setOnClickListener(this.onPositiveClick);

		}

		if (this.onNegativeClick == null) { // this is if user wants to use the
			// dialog for simple purposes.
			buttonCancel.setOnClickListener(this);
		} else {
			this.onNegativeClick.setDialog(this);
			buttonCancel.setOnClickListener(this.onNegativeClick);

		}

		if (this.onSwitchClick == null) { // this is if user wants to use the
			// dialog for simple purposes.
			buttonSwitch.setOnClickListener(this);
		} else {
			this.onSwitchClick.setDialog(this);
			buttonSwitch.setOnClickListener(this.onSwitchClick);

		}
		textMessage.setText(message);
		textTitle.setText(title);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_title);

		// A colour of -1 means none was chosen, so the title bar gets dialog_yellow; any other
		// value is used as a colour resource id.
		if (this.color == -1) {
			layout.setBackgroundColor(getResources().getColor(
					R.color.dialog_yellow));

		} else {
			layout.setBackgroundColor(getResources().getColor(
					this.color));
		}

		// A colorBtn of -2 keeps the button background from the layout; any other value swaps in
		// the drawable from getButtonColor.
		if (colorBtn != -2) {
			buttonOk.setBackgroundDrawable(getResources().getDrawable(this.getButtonColor()));
		}
	}

	/**
	 * These setters only store the handler; they must run before onCreateView, since a later call
	 * leaves the button on its earlier listener.
	 */
	public final void setOnPositiveClick(SuccessClick onPositiveClick) {
		this.onPositiveClick = onPositiveClick;
	}
	public final void setOnNegativeClick(SuccessClick onNegativeClick) {
		this.onNegativeClick = onNegativeClick;
	}
	public final void setOnSwitchClick(SuccessClick onSwitchClick) {
		this.onSwitchClick = onSwitchClick;
	}
}
