/*
 * Collects a computer name, writes it onto the ActiveDirectoryComputer held by Engine, stores that
 * computer in the database and then acts on it. The dialog expects Engine to already hold that
 * computer object and a current account, and the checkbox writes its default flag onto the same
 * object before it is saved. After a non-blank name is saved, a MenuScreenActivity or
 * CaptureActivity host gets an instant login or a remote lock, chosen by dialogCallType. Any other
 * host has its computer-list fragment notified instead, and Cancel clears the web-to-app flag and
 * dismisses.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.fragments.ActiveDirectryComputerFragment;
import com.fenvedex.saaspass.interfaces.ActiveDirectoryComputerListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.RestComputerLogin;

public class DialogAddNew extends InfoDialog {
	
	public final static String BUNDLE_POSITIVE_BUTTON = "BUNDLE_POSITIVE_BUTTON";
	public final static String BUNDLE_NEGATIVE_BUTTON = "BUNDLE_NEGATIVE_BUTTON";
	
	private EditText txtComputerName;
	private CheckBox chbDefault;
	private Button buttonSave, buttonCancel;
	
	public static final int DIALOG_CALL_TYPE_INSTANT_LOGIN = 1; // Which dialog
	public static final int DIALOG_CALL_TYPE_LOCK = 2; // Which dialog
	
	/**
	 * Selects what onContinueClick does after saving; instant login applies when setDialogCallType
	 * is never called.
	 */
	private int dialogCallType = DIALOG_CALL_TYPE_INSTANT_LOGIN;

	/**
	 * Must be called before Save is pressed, because onContinueClick reads the value only then; a
	 * value other than 1 or 2 still saves the computer but starts no action on the two handled
	 * hosts.
	 */
	public void setDialogCallType(int dialogCallType) {
		this.dialogCallType = dialogCallType;
	}

	/**
	 * Puts only the title into the arguments, so onCreateView falls back to the Save and Cancel
	 * strings for the buttons.
	 */
	public static DialogAddNew getInstance(String title) {
		DialogAddNew dialogInfo = new DialogAddNew();
		
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		dialogInfo.setArguments(bundle);
		
		return dialogInfo;
	}

	/**
	 * A null label is stored as null and falls back to the default string in onCreateView, just
	 * like a missing one.
	 */
	public static DialogAddNew getInstance(String title, String buttonPositive, String buttonNegative) {
		DialogAddNew dialogInfo = new DialogAddNew();

		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString(BUNDLE_POSITIVE_BUTTON, buttonPositive);
		bundle.putString(BUNDLE_NEGATIVE_BUTTON, buttonNegative);
		dialogInfo.setArguments(bundle);

		return dialogInfo;
	}
    
    @Override
	public final View onCreateView ( final LayoutInflater inflater , final ViewGroup container, final Bundle savedInstanceState ) {
		
		// No title bar, a transparent window background, and no cancelling by back press or
		// outside touch, so the two buttons are the only way to close the dialog.
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	
		final String title = getArguments().getString("BUNDLE_TITLE");
		final String positive = getArguments().getString(BUNDLE_POSITIVE_BUTTON);
		final String negative = getArguments().getString(BUNDLE_NEGATIVE_BUTTON);
		
		final String positiveBtn = (positive != null) ? positive : getString(R.string.GENERIC_BTN_SAVE);
		final String negativeBtn = (negative != null) ? negative : getString(R.string.GENERIC_BTN_CANCEL);

		final View view = inflater.inflate(R.layout.dialog_add_new_ad_computer, container, false);
		
		final TextView lblTitle = (TextView)view.findViewById(R.id.title_lbl);

		txtComputerName = (EditText)view.findViewById(R.id.editCompterName);

		chbDefault = (CheckBox)view.findViewById(R.id.chbDefault);
		
		// Tapping the field restores the normal background, undoing the validation marking that
		// onContinueClick applies to a blank name.
		txtComputerName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtComputerName.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.sp_edit_text_selector));
			}
		});
		
		// Each toggle writes straight to the computer object shared through Engine, so the flag is
		// already on it when onContinueClick saves; a null computer in Engine makes this throw.
		chbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ActiveDirectoryComputer activeDirectoryComputer=Engine.getInstance().getActiveDirectoryComputer();
				activeDirectoryComputer.setDefault(chbDefault.isChecked());
			}
		});

		buttonSave = (Button)view.findViewById(R.id.button_yes);
		buttonCancel = (Button)view.findViewById(R.id.button_no);

		buttonSave.setText(positiveBtn);
		buttonCancel.setText(negativeBtn);
		
		// Cancel goes through this class's onClick override, while Save has its own listener that
		// calls onContinueClick directly.
		buttonCancel.setOnClickListener(this);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinueClick(v);
			}
		});
		
		lblTitle.setText(title);

		return view;
	}
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
		final LinearLayout layoutTitle = (LinearLayout)view.findViewById(R.id.layout_title);
		
		// color is inherited from InfoDialog; -1 selects the gray default for the title
		// background.
		if (color == -1)
			layoutTitle.setBackgroundColor(getResources().getColor(R.color.gray_normal));
		else
			layoutTitle.setBackgroundColor(getResources().getColor(color));
	}
	
	@Override
	public final void onClick ( View v ) {
		super.onClick(v);
		
		// Only Cancel is handled here, because the Save button never reaches this method.
		if ( v == buttonCancel ){
			Engine.getInstance().setIsWeb2AppCall(false);
			onCancleClick (v);
		}
	}
	
	private void onCancleClick(View v) {
		dismiss();
		
	}

	private void onContinueClick(View v) {
		ActiveDirectoryComputer activeDirectoryComputer;
		boolean isDefaultSet=false;
		Activity activity = this.getActivity();
		activeDirectoryComputer =Engine.getInstance().getActiveDirectoryComputer();
		Account currentAccount=Engine.getInstance().getCurrentAccount();
		String computer = txtComputerName.getText().toString();
		
		// The name counts only when something other than whitespace remains, e.g. "  PC-01 " is
		// saved as "PC-01" while "   " is rejected.
		if(computer.trim().length()!=0 && !computer.equals("")) {
			
			activeDirectoryComputer.setComputerName(computer.toString().trim());		
			// Checked before the insert, so isDefaultSet is true only if a computer with the same
			// account id, app key and trimmed name was already stored; the value is then passed to
			// the fragment listener.
			isDefaultSet=DBController.isActiveDirectoryComputerExists(activity.getApplicationContext(), activeDirectoryComputer.getAccId(), activeDirectoryComputer.getAppKey(), activeDirectoryComputer.getComputerName());
			DBController.addActiveDirectoryComputer(activity.getApplicationContext(),activeDirectoryComputer);
			
			Engine.getInstance().setActiveDirectoryComputer(activeDirectoryComputer);
			Engine.getInstance().setCurrentAccount(currentAccount);
			// Hosts other than these two are treated as the screen that holds the computer-list
			// fragment.
			if (activity instanceof MenuScreenActivity || activity instanceof CaptureActivity) {
				if( dialogCallType == DIALOG_CALL_TYPE_INSTANT_LOGIN) {
					
					// Accounts that need a computer for instant login use the Engine session;
					// otherwise a reverse-domain login is sent, carrying the password only when
					// the account's login requires one.
					if(currentAccount.getIlRequiresComputer(getActivity())){
						Engine.getInstance().makeInstantLogin(activity, Engine.getInstance().getSession(), activeDirectoryComputer.getComputerName(), currentAccount);
					}
					else{
						String password = currentAccount.getPassword();

						boolean isPasswordNeeded = currentAccount.getLoginRequiresPassword(activity);
						
						if (!isPasswordNeeded) {
							password = null;
						}
						
						RestComputerLogin.ComputerAccountRemoteLogin computerLogin = new RestComputerLogin.ComputerAccountRemoteLogin(currentAccount.getAccId(),
								currentAccount.getAppKey(),
								password,
								activeDirectoryComputer.getComputerName()
							);
						Engine.getInstance().makeInstantLoginComputerReverseDomain(activity, computerLogin);
					}
				}
				else if ( dialogCallType == DIALOG_CALL_TYPE_LOCK ) {
					Engine.getInstance().remoteLockComputerAccount(activity, currentAccount, activeDirectoryComputer.getComputerName());
				}
			}
			else {
				ActiveDirectoryComputerListener listener = (ActiveDirectryComputerFragment)((FragmentActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragmentADComputers);					
				if(null!=listener){//If fragment is available, update will be notified. Other wise no notification.
					listener.onActiveDirectoryComputerAdded(isDefaultSet, activeDirectoryComputer);		
				}
			}
			dismiss();
			// Runs after dismissal so a reused instance starts unchecked; if the box was checked,
			// this fires the listener, which clears the default flag on Engine's computer object
			// after it was saved.
			chbDefault.setChecked(false);
		}
		else {
			// A blank name leaves the dialog open and marks the field; tapping the field clears
			// the mark.
			txtComputerName.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.validation_edit_text));
		}
	}
}
