/*
 * Builds a two-button warning dialog fragment. The factories put the title, message, button texts
 * and an optional push notification title into the arguments Bundle. onCreateView reads them back,
 * fills in default button texts and wires the buttons. A button with a registered SuccessClick
 * uses that handler; otherwise its click reaches this fragment's onClick, which routes Continue to
 * onContinueClick and Cancel to onCancelClick. The push notification title picks one of three
 * layouts. onViewCreated then colors the title bar and, unless told otherwise, the Continue button
 * from the inherited fields.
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
import com.fenvedex.saaspass.interfaces.WarningDialogClicks;

public class WarningDialog extends InfoDialog implements WarningDialogClicks{
	
	private Button buttonOk;
	private Button buttonCancel;
	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";


	/**
	 * Without button keys, onCreateView uses the generic Continue and Cancel strings.
	 */
	public static WarningDialog getInstance(String title, String text) {
		WarningDialog fragment = new WarningDialog();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", text);

		fragment.setArguments(args);

		return fragment;
	}
	
	public static WarningDialog getInstance(String title, String text, String positiveButton, String negativeButton) {
		WarningDialog fragment = new WarningDialog();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", text);
		args.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
		args.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
		
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * title_pn decides the layout. A non-empty value is shown as an extra title, an empty string
	 * gives the compact title-only form, and null keeps the plain layout.
	 */
	public static WarningDialog getInstance(String title, String text, String positiveButton, String negativeButton, String title_pn) {
			WarningDialog fragment = new WarningDialog();
			Bundle args = new Bundle();

			args.putString("BUNDLE_TITLE", title);
			args.putString("BUNDLE_MESSAGE", text);
			args.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
			args.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
			args.putString("BUNDLE_PUSH_NOTIFICATION_TITLE", title_pn);
			
			fragment.setArguments(args);

			return fragment;
		}
		
		private SuccessClick onPositiveClick;
		private SuccessClick onNegativeClick;

		/**
		 * These handlers are read only in onCreateView, so they must be set before the dialog is
		 * shown to take effect.
		 */
		public final void setOnPositiveClick(SuccessClick onPositiveClick) {
			this.onPositiveClick = onPositiveClick;
		}
		public final void setOnNegativeClick(SuccessClick onNegativeClick) {
			this.onNegativeClick = onNegativeClick;
		}
		
		@Override
		public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

			
			// Window setup must come before the dialog's content is set. With both cancel flags
			// off, only the buttons can close the dialog.
			Dialog dialog = getDialog();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			
			String message = getArguments().getString("BUNDLE_MESSAGE");
			String title = getArguments().getString("BUNDLE_TITLE");
			String title_pn = getArguments().getString("BUNDLE_PUSH_NOTIFICATION_TITLE");
			String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
			String negativeButton = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
			

			if(positiveButton == null)
				positiveButton = getString(R.string.GENERIC_BTN_CONTINUE);
			
			if(negativeButton == null)
				negativeButton = getString(R.string.GENERIC_BTN_CANCEL);
			

			// OBTENER LOS ELEMENTOS DE LA VISTA
			View view = inflater.inflate(R.layout.dialog_remove_data, container, false);
			TextView mensaje = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
			TextView titulo = (TextView) view.findViewById(R.id.title_lbl);
			TextView pnTitulo = (TextView) view.findViewById(R.id.title_push_notification_lbl);
			buttonOk = (Button) view.findViewById(R.id.button_yes);
			buttonCancel = (Button) view.findViewById(R.id.button_cancel);
		
			buttonOk.setText(positiveButton);
			buttonCancel.setText(negativeButton);

			if (onPositiveClick == null) {
				buttonOk.setOnClickListener(this);
			} else {
				onPositiveClick.setDialog(this);
				buttonOk.setOnClickListener(onPositiveClick);
			}

			
			if (onNegativeClick == null) {
				buttonCancel.setOnClickListener(this);
			} else {
				onNegativeClick.setDialog(this);
				buttonCancel.setOnClickListener(onNegativeClick);
			}
			
			mensaje.setText(message);
			titulo.setText(title);

			// Non-empty title: the Cancel button turns green, and the push notification label is
			// made visible with that text.
			if (title_pn != null && title_pn.length() > 0) {
				buttonCancel.setBackgroundColor(getResources().getColor(R.color.green));
				int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0,0,0,margin/2);
				pnTitulo.setVisibility(View.VISIBLE);
				pnTitulo.setText(title_pn);
			} else if(title_pn != null && title_pn.equals("")) {
				int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin/2, margin/2, margin/2, margin/2);
				buttonCancel.setLayoutParams(params);
				mensaje.setVisibility(View.GONE);
				pnTitulo.setVisibility(View.GONE);
				buttonCancel.setBackgroundColor(getResources().getColor(R.color.green));
			}
			return view;
		}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout linearLyt = (LinearLayout) view.findViewById(R.id.layout_title);

		// A color of -1 selects the default red title bar; other values are treated as color
		// resource IDs.
		if (color == -1) {
			linearLyt.setBackgroundColor(getResources().getColor(R.color.red_normal));
		} else {
			linearLyt.setBackgroundColor(getResources().getColor(color));
		}
		// A colorBtn of -2 keeps the layout's own Continue background; any other value swaps in
		// the drawable returned by getButtonColor().
		if(colorBtn!=-2)
			buttonOk.setBackgroundDrawable(getResources().getDrawable(getButtonColor()));
	}
	
	@Override
	public final void onClick(final View v) {
		super.onClick(v);
		if (v == buttonOk) {
			onContinueClick(v);			
		}
		if (v == buttonCancel) {
			onCancelClick(v);
		}
	}
	
	@Override
	public void onContinueClick(View v) {
		//Do nothing , let the click handle in the caller module(View controller)		
	}

	@Override
	public void onCancelClick(View v) {
		this.dismiss();
	}
	
}
