/*
 * Shows a title and message for an optional update, with a continue and a cancel button and a
 * checkbox whose state is stored through Engine. Each checkbox toggle is saved at once with the
 * application context, regardless of which button is pressed later. The buttons go to SuccessClick
 * handlers when these were set before the view was built, and otherwise to the onClick inherited
 * from InfoDialog.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;

public class DialogOptionalUpdate extends InfoDialog {
	
	public final static String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public final static String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";
		
	private CheckBox chbRemmember;
	private Button buttonOk;
	private Button buttonCancel;
	private SuccessClick onPositiveClick, onNegativeClick;
	
	/**
	 * Only the title and message go into the arguments, so instances made here get the default
	 * Continue and Cancel labels in onCreateView.
	 */
	public static DialogOptionalUpdate getInstance(String title, String message) {
		
		DialogOptionalUpdate dialogInfo = new DialogOptionalUpdate();
		
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString("BUNDLE_MESSAGE", message);
		dialogInfo.setArguments(bundle);
		
		return dialogInfo;
	}
    
    @Override
	public View onCreateView ( final LayoutInflater inflater , final ViewGroup container, final Bundle savedInstanceState ) {
		
		// The dialog cannot be cancelled by back press or an outside touch, so one of the two
		// buttons has to close it.
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		final String message = getArguments().getString("BUNDLE_MESSAGE");
		final String title = getArguments().getString("BUNDLE_TITLE");
		final String positive = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
		final String negative = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
		
		final String positiveBtn = (positive != null) ? positive : getString(R.string.GENERIC_BTN_CONTINUE);
		final String negativeBtn = (negative != null) ? negative : getString(R.string.GENERIC_BTN_CANCEL);
		
		final View view = inflater.inflate(R.layout.dialog_optional_update, container, false);
		
		final TextView textViewTitle = (TextView)view.findViewById(R.id.title_lbl);
		final TextView textViewMessage = (TextView)view.findViewById(R.id.textViewRecoveryWarning);
		
		chbRemmember = (CheckBox)view.findViewById(R.id.chbDontAsk);
		
		buttonCancel = (Button)view.findViewById(R.id.button_no);
		buttonOk = (Button)view.findViewById(R.id.button_yes);		
		
		// Each handler that was set receives this dialog before it becomes the listener.
		if ( onPositiveClick == null )
			buttonOk.setOnClickListener(this);
		else {
			onPositiveClick.setDialog(this);
			buttonOk.setOnClickListener(onPositiveClick);
		}
		
		if ( onNegativeClick == null )
			buttonCancel.setOnClickListener(this);
		else {
			onNegativeClick.setDialog(this);
			buttonCancel.setOnClickListener(onNegativeClick);
		}
		
		textViewMessage.setText(message);
		textViewTitle.setText(title);
		
		// isChecked is stored on every change, so unchecking the box again reverts the saved
		// value.
		chbRemmember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Engine.getInstance().setUpdateOptionalChecked(getActivity().getApplicationContext(), isChecked);
			}
		});
		
		return view;
	}
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
		final LinearLayout layoutTitle = (LinearLayout)view.findViewById(R.id.layout_title);

		// Without a set color, the title bar defaults to red rather than the gray used by the
		// computer dialogs.
		if (color == -1)
			layoutTitle.setBackgroundColor(getResources().getColor(R.color.red_normal));
		else
			layoutTitle.setBackgroundColor(getResources().getColor(color));
		
		// A colorBtn of -2 keeps the layout's own button background; any other value swaps in the
		// drawable from getButtonColor.
		if(colorBtn != -2) {
			buttonOk.setBackgroundDrawable(getResources().getDrawable(getButtonColor()));
		}
	}

	/**
	 * Takes effect only if called before onCreateView, because the listeners are wired once there.
	 */
	public final void setOnPositiveClick(final SuccessClick click) {
		onPositiveClick = click;
	}

	public final void setOnNegativeClick(final SuccessClick click) {
		onNegativeClick = click;
	}
}
