/*
 * Asks what to do with unsaved form edits through a three-button dialog fragment offering Save,
 * Discard and Cancel. The factories store the texts in the arguments Bundle. onCreateView reads
 * them, falls back to generic strings and binds each button either to a caller's SuccessClick or
 * to a default. By default, Save and Discard go to the inherited click listener, while Cancel
 * closes the dialog and recreates the activity. onViewCreated colors the title bar, yellow by
 * default, and optionally the Save button.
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

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class WarningDialogEditForms extends InfoDialog{
	
	private Button buttonOk;
	private Button buttonCancel;
	private Button buttonDiscard;
	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";
	public static final String BUNDLE_DISCARD_BUTTON = "BUNDLE_DISCARD_BUTTON";
	

	/**
	 * Leaves all three button keys unset, so the default Save, Discard and Cancel texts appear.
	 */
	public static WarningDialogEditForms getInstance(String title, String text) {
		WarningDialogEditForms fragment = new WarningDialogEditForms();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", text);

		fragment.setArguments(args);

		return fragment;
	}
	
	public static WarningDialogEditForms getInstance(String title, String text, String positiveButton, String negativeButton, String discardButton) {
		WarningDialogEditForms fragment = new WarningDialogEditForms();
		Bundle args = new Bundle();

		args.putString("BUNDLE_TITLE", title);
		args.putString("BUNDLE_MESSAGE", text);
		args.putString(BUNDLE_POSITIVE_BUTTON, positiveButton);
		args.putString(BUNDLE_NEGATIVE_BUTTON, negativeButton);
		args.putString(BUNDLE_DISCARD_BUTTON, discardButton);
		
		fragment.setArguments(args);

		return fragment;
	}
		private SuccessClick onPositiveClick;
		private SuccessClick onNegativeClick;
		private SuccessClick onDiscardClick;

		/**
		 * Registering a Save handler also clears the static edit-forms flag in BaseActivity at
		 * once, not when Save is pressed.
		 */
		public final void setOnPositiveClick(SuccessClick onPositiveClick) {
			this.onPositiveClick = onPositiveClick;
			BaseActivity.setIsEditForms(false);
		}
		public final void setOnNegativeClick(SuccessClick onNegativeClick) {
			this.onNegativeClick = onNegativeClick;
		}
		public final void setOnDiscardClick(SuccessClick onDiscardClick) {
			this.onDiscardClick = onDiscardClick;
		}
		
		@Override
		public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

			
			// Kept final so the Cancel listener below can capture it. Window setup runs before the
			// content is set, and with both cancel flags off only the buttons close the dialog.
			final Dialog dialog = getDialog();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			
			String message = getArguments().getString("BUNDLE_MESSAGE");
			String title = getArguments().getString("BUNDLE_TITLE");
			String positiveButton = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
			String negativeButton = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
			String discardButton  = getArguments().getString(BUNDLE_DISCARD_BUTTON);

			if(positiveButton == null)
				positiveButton = getString(R.string.GENERIC_BTN_SAVE);
			
			if(discardButton == null)
				discardButton = getString(R.string.GENERIC_BTN_DISCARD);
			
			if(negativeButton == null)
				negativeButton = getString(R.string.GENERIC_BTN_CANCEL);

			View view = inflater.inflate(R.layout.dialog_warning_edit_forms, container, false);
			TextView mensaje = (TextView) view.findViewById(R.id.textViewRecoveryWarning);
			TextView titulo = (TextView) view.findViewById(R.id.title_lbl);
			
			buttonOk = (Button) view.findViewById(R.id.button_save);
			buttonCancel = (Button) view.findViewById(R.id.button_cancel);
			buttonDiscard = (Button) view.findViewById(R.id.button_discard);
		
			buttonOk.setText(positiveButton);
			buttonCancel.setText(negativeButton);
			buttonDiscard.setText(discardButton);


			if (onPositiveClick == null) {
				buttonOk.setOnClickListener(this);
			} else {
				onPositiveClick.setDialog(this);
				buttonOk.setOnClickListener(onPositiveClick);
			}

			// Without a handler, Cancel uses this listener: it closes the dialog, then recreates the host
			// activity. getActivity() must still be attached when the click arrives.
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					dialog.dismiss();
					getActivity().recreate();
					
				}
			});
			
			// Runs after the default Cancel listener is installed, so a registered handler
			// replaces it, since a view holds just one click listener.
			if (onNegativeClick != null) {
				onNegativeClick.setDialog(this);
				buttonCancel.setOnClickListener(onNegativeClick);
			}
			
			// Discard, like Save, falls back to this fragment's inherited click handling when no
			// handler is set.
			if (onDiscardClick == null) {
				buttonDiscard.setOnClickListener(this);
			} else {
				onDiscardClick.setDialog(this);
				buttonDiscard.setOnClickListener(onDiscardClick);
			}
			
			mensaje.setText(message);
			titulo.setText(title);

			return view;
		}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout linearLyt = (LinearLayout) view.findViewById(R.id.layout_title);

		// A color of -1 means none was chosen and gives the yellow title bar; other values are
		// color resource IDs.
		if (color == -1) {
			linearLyt.setBackgroundColor(getResources().getColor(R.color.dialog_yellow));
		} else {
			linearLyt.setBackgroundColor(getResources().getColor(color));
		}
		// Unless colorBtn is -2, the Save button gets the drawable returned by getButtonColor().
		if(colorBtn!=-2)
			buttonOk.setBackgroundDrawable(getResources().getDrawable(getButtonColor()));
	}
}
