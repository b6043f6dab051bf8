/*
 * Shows a dialog that cannot be cancelled, with a title, a message and one button, stored as
 * fragment arguments and read back when the view is built. onCreateView lays out general_dialog,
 * labels the button with the given text or the GENERIC_BTN_OK default, and wires it to a
 * SuccessClick set beforehand or else to the dialog itself. onViewCreated then gives the title bar
 * red_normal unless another colour was chosen, and restyles the button when a button colour is
 * set.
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

public class WarningPendingDialog extends InfoDialog{
	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";

	private Button buttonOk;

	private SuccessClick onPositiveClick;

	/**
	 * Omits the button label, so onCreateView falls back to GENERIC_BTN_OK.
	 */
	public static WarningPendingDialog getInstance(String title,
												String message) {


		WarningPendingDialog fragment = new  WarningPendingDialog();

		Bundle args = new Bundle();
		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", message);

		fragment.setArguments(args);
		return fragment;
	}

	public static WarningPendingDialog getInstance(String title,
												String message,
												String positiveButtonTitle) {


		WarningPendingDialog fragment = new  WarningPendingDialog();

		Bundle args = new Bundle();
		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", message);
		args.putString(BUNDLE_POSITIVE_BUTTON, positiveButtonTitle);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								   Bundle savedInstanceState) {


		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The dialog closes only through its button; back presses and touches outside are ignored.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
		String message = getArguments().getString("BUNDLE_MESSAGE");
		String title = getArguments().getString("BUNDLE_TITLE");

		String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);

		String positiveBtn = positiveButton != null ? positiveButton : getString(R.string.GENERIC_BTN_OK);

		View view = inflater.inflate(R.layout.general_dialog, container,
				false);
		TextView textMessage = (TextView) view
				.findViewById(R.id.textViewRecoveryWarning);
		TextView textTitle = (TextView) view.findViewById(R.id.title_lbl);


		// The single button is the button_yes view in general_dialog; keeping it in a field lets
		// onViewCreated restyle it.
		buttonOk = (Button) view.findViewById(R.id.button_yes);


		buttonOk.setText(positiveBtn);


		// activate buttons

		if (this.onPositiveClick == null) { // this is if user wants to use the
			// dialog for simple purposes.
			buttonOk.setOnClickListener(this);
		} else {
			this.onPositiveClick.setDialog(this);
			buttonOk.setOnClickListener(this.onPositiveClick);

		}

		textMessage.setText(message);
		textTitle.setText(title);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_title);

		// A colour of -1 means none was picked, giving the red_normal title bar; other values are
		// read as colour resource ids.
		if (this.color == -1) {
			layout.setBackgroundColor(getResources().getColor(
					R.color.red_normal));

		} else {
			layout.setBackgroundColor(getResources().getColor(
					this.color));
		}

		// A colorBtn of -2 leaves the layout's own button background in place.
		if (colorBtn != -2) {
			buttonOk.setBackgroundDrawable(getResources().getDrawable(this.getButtonColor()));
		}
	}


	/**
	 * Takes effect only if called before onCreateView, which reads the field once when wiring the
	 * button.
	 */
	public final void setOnPositiveClick(SuccessClick onPositiveClick) {
		this.onPositiveClick = onPositiveClick;
	}
}
