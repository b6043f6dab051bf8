/*
 * Shows a non-cancellable dialog for editing an authenticator's display name, pre-filled with the
 * current name. setAuthenticator must be called before the view is created, because onCreateView
 * reads the authenticator's display name straight away. Save sends an
 * AUTHENTICATOR_UPDATE_DISPLAY_NAME request through a new Connection carrying the authenticator's
 * stored fields plus the trimmed new name, and it does not dismiss the dialog. Cancel goes through
 * onClick and dismisses.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;

public class DialogAddDisplay extends InfoDialog {

	public static final String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public static final String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";
	public static final String BUNDLE_AUTH_USERNAME = "BUNDLE_AUTH_USERNAME";
	
	/**
	 * Held in a plain field, not the arguments bundle, so a dialog recreated by the framework has
	 * no authenticator.
	 */
	private Authenticator authenticator;
	public Authenticator getAuthenticator() {
		return authenticator;
	}


	public void setAuthenticator(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	
	private EditText txtDisplayName;

 

	private Button buttonSave;
	private Button buttonCancel;

	public static DialogAddDisplay getInstance(String title) {
		DialogAddDisplay defaultDialog = new DialogAddDisplay();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		defaultDialog.setArguments(bundle);
		return defaultDialog;

	}


	public static DialogAddDisplay getInstance(String title,
			String postiveButtonTitle, String negativeButtonTitle) {
		DialogAddDisplay defaultDialog = new DialogAddDisplay();
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString(BUNDLE_POSITIVE_BUTTON, postiveButtonTitle);
		bundle.putString(BUNDLE_NEGATIVE_BUTTON, negativeButtonTitle);

		defaultDialog.setArguments(bundle);
		return defaultDialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		String title = getArguments().getString("BUNDLE_TITLE");
		String positiveButtonTitle = getArguments().getString(
				BUNDLE_POSITIVE_BUTTON);
		String negtiveButtonTitle = getArguments().getString(
				BUNDLE_NEGATIVE_BUTTON);
		String okText;
		// A missing or null positive label falls back to GENERIC_BTN_SAVE, and a missing or null
		// negative label to GENERIC_BTN_CANCEL.
		if (positiveButtonTitle == null)
			okText = getString(R.string.GENERIC_BTN_SAVE);
		else
			okText = positiveButtonTitle;

		String cancelText;
		if (negtiveButtonTitle == null)
			cancelText = getString(R.string.GENERIC_BTN_CANCEL);
		else
			cancelText = negtiveButtonTitle;

		View rootView = inflater.inflate(R.layout.dialog_add_display_name,
				container, false);

		TextView titleLbl = (TextView) rootView.findViewById(R.id.title_lbl);
				txtDisplayName = (EditText) rootView.findViewById(R.id.editDisplayName);
		txtDisplayName.setText(getAuthenticator().getDisplayName());
		buttonSave = (Button) rootView.findViewById(R.id.button_yes);
		buttonCancel = (Button) rootView.findViewById(R.id.button_no);
		buttonSave.setText(okText);
		buttonCancel.setText(cancelText);
		buttonCancel.setOnClickListener(this);
		// Save has its own listener, so its clicks skip this class's onClick and the inherited
		// super.onClick; only cancel is routed through them.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				onContinueClick(v);
			}
		});

		titleLbl.setText(title);

		return rootView;
	}

	private void onContinueClick(View v) {
		authenticator = getAuthenticator();
		// The boolean SSO flag travels as the string "1" or "0", since every request argument is a
		// string.
		String isSso = (authenticator.getSsoEnabled()) ? "1" : "0";	
		Connection connection = new Connection(getActivity());
		// The request's progress dialog is shown before execution starts, so it is up while the
		// request is in flight.
		connection.showDialog(RequestType.AUTHENTICATOR_UPDATE_DISPLAY_NAME);
		// The values are positional: request name, username, auth id, app name, key, account type,
		// service URL, password, SSO flag, new display name, note. Their order must match what
		// Connection expects for this request type.
		connection.execute(RequestType.AUTHENTICATOR_UPDATE_DISPLAY_NAME.toString(),
		authenticator.getUsername(),
		authenticator.getAuthId().toString(),
		authenticator.getAppName(),
		authenticator.getKey(getActivity().getApplicationContext())
		,authenticator.getAccountType(),
		authenticator.getServiceUrl(),
		authenticator.getPassword(),
		isSso,
		txtDisplayName.getText().toString().trim(),authenticator.getNote());
	
		
	}

	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LinearLayout linearLayoutTitle = (LinearLayout) view
				.findViewById(R.id.layout_title);
		// A color of -1 gives the default gray title bar; any other value is used as a colour
		// resource id.
		if (color == -1) {
			linearLayoutTitle.setBackgroundColor(getResources().getColor(
					R.color.gray_normal));
		} else {
			linearLayoutTitle
					.setBackgroundColor(getResources().getColor(color));
		}
	}

	@Override
	public final void onClick(View v) {
		super.onClick(v);
		// Save never reaches this branch, because its clicks go to its own listener.
		if (v == buttonCancel) {
			onCancleClick(v);
		}
	}



	private void onCancleClick(View v) {
		dismiss();
	}

}
