/*
 * Builds a non-cancellable confirmation dialog with a title, a message and two buttons whose
 * labels come from the arguments bundle and fall back to string resources. Either button can be
 * taken over by a SuccessClick handler injected through a setter before the view is created.
 * Otherwise the click goes through this dialog's onClick, where OK calls the empty, overridable
 * onContinueClick and cancel dismisses. The title bar and OK button colours are taken from colour
 * fields inherited from InfoDialog.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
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

public class CustomDialogRotated extends InfoDialog implements
WarningDialogClicks {

	private SuccessClick onNegativeClick;
	private SuccessClick onPositiveClick;
	private SuccessClick onSyncClick;
	private Button buttonOk;
	private Button buttonCancel;
	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";
	
	/**
	 * The button keys are left unset here, so the dialog falls back to the PROFILE_ADD_BTN and
	 * GENERIC_BTN_CANCEL labels.
	 */
	public static CustomDialogRotated getInstance(String title,String description){
		CustomDialogRotated defaultDialog = new CustomDialogRotated();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString("BUNDLE_MESSAGE", description);
		defaultDialog.setArguments(bundle);
		return defaultDialog;
		
	}
	public static CustomDialogRotated getInstance(String title, String description, 
			String postiveButtonTitle, String negativeButtonTitle){
		CustomDialogRotated defaultDialog = new CustomDialogRotated();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString("BUNDLE_MESSAGE", description);
		bundle.putString(BUNDLE_POSITIVE_BUTTON, postiveButtonTitle);
		bundle.putString(BUNDLE_NEGATIVE_BUTTON, negativeButtonTitle);
		defaultDialog.setArguments(bundle);
		return defaultDialog;
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		String message = getArguments().getString("BUNDLE_MESSAGE");
		String title = getArguments().getString("BUNDLE_TITLE");
		String positiveButtonTitle = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
		String negtiveButtonTitle = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
		String okText;
		// A label passed as null falls back the same way as a missing one: getInstance("T", "M",
		// null, "No") shows the default add label and "No".
		if (positiveButtonTitle == null)
			okText= getString(R.string.PROFILE_ADD_BTN);
		else
			okText = positiveButtonTitle;

		String cancelText;
		if (negtiveButtonTitle == null)
			cancelText= getString(R.string.GENERIC_BTN_CANCEL);
		else
			cancelText = negtiveButtonTitle;


		View  rootView = inflater.inflate(R.layout.error_dialog_rotate, container,false);		


		TextView textViewRecoveryWarning = (TextView)rootView.findViewById(R.id.textViewRecoveryWarning);
		TextView titleLbl = (TextView)rootView.findViewById(R.id.title_lbl);

		buttonOk = (Button)rootView.findViewById(R.id.button_yes);
		buttonCancel = (Button)rootView.findViewById(R.id.button_cancel);
		buttonOk.setText(okText);
		buttonCancel.setText(cancelText);

		// Handlers are read only here, so setOnPositiveClick and setOnNegativeClick must be called
		// before the view is created. They are plain fields, so a dialog recreated by the
		// framework loses them and falls back to its own onClick. A button with an injected
		// handler skips this class's onClick, and with it super.onClick.
		if (onPositiveClick == null) {
			buttonOk.setOnClickListener(this);
		} else {
			// The handler is given this dialog so that it can act on it, for example to dismiss
			// it, when clicked.
			onPositiveClick.setDialog(this);
			buttonOk.setOnClickListener(onPositiveClick);
		}
		if (onNegativeClick == null) {
			buttonCancel.setOnClickListener(this);
		} else {
			onNegativeClick.setDialog(this);
			buttonCancel.setOnClickListener(onNegativeClick);
		}


		textViewRecoveryWarning.setText(message);
		titleLbl.setText(title);

		return rootView;

	}
	@Override
	public final void onClick(View v) {
		super.onClick(v);
		if (v == buttonOk) {
			// Both checks run independently; a click matches at most one button, because the two
			// buttons are separate views.
			onContinueClick(v);
		}
		if (v == buttonCancel) {
			onCancelClick(v);
		}

	}
	@Override
	public void onContinueClick(View v) {
	}

	@Override
	public void onCancelClick(View v) {
		dismiss();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout linearLayoutTitle = (LinearLayout)view.findViewById(R.id.layout_title);
		// A color of -1 means no colour was chosen, so the title bar gets the default red; any
		// other value is treated as a colour resource id.
		if (color == -1){
			linearLayoutTitle.setBackgroundColor(getResources().getColor(R.color.red_normal));
		}else{
			linearLayoutTitle.setBackgroundColor(getResources().getColor(color));
		}
		// The OK button background is replaced only when colorBtn differs from -2, using the
		// drawable returned by getButtonColor().
		if (colorBtn != -2){
			buttonOk.setBackgroundDrawable(getResources().getDrawable(getButtonColor()));
		}

	}
	public final void setOnPositiveClick(SuccessClick onSuccessClick) {
		this.onPositiveClick = onSuccessClick;
	}

	public final void setOnNegativeClick(SuccessClick onCancelClick) {
		this.onNegativeClick = onCancelClick;
	}

	/**
	 * The sync handler is stored, but neither button is wired to it in this class.
	 */
	public final void setOnSyncClick(SuccessClick onSyncClick) {
		this.onSyncClick = onSyncClick;
	}
}
