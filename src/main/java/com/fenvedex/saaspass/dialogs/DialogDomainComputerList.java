/*
 * Lets the user pick one of the current account's stored domain computers, or choose another one,
 * for an instant login or a remote lock. onCreateView adds one button per stored computer, tagged
 * with its row id, followed by an Other and a Cancel button, all in the same layout. A computer
 * tap re-reads the list from the database, stores the matching computer in Engine and passes its
 * name, with the session from the arguments, to showAllComputerDomainClick. Other leads to
 * addOtherComputerDomain, which either forwards to MenuScreenActivity or opens DialogAddNew with
 * the same dialogCallType, and Cancel clears the web-to-app flag and dismisses.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.WarningDialogClicks;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.RestComputerLogin;

import java.util.ArrayList;
import java.util.List;

public class DialogDomainComputerList extends InfoDialog implements WarningDialogClicks {
	
	/**
	 * Read from the arguments in onCreateView; used for instant logins and for the request
	 * forwarded by the Other button.
	 */
	private String session;
	private TextView textViewMessage;
	private LinearLayout loginDialog;

	/**
	 * buttonComputerName is reassigned on each loop pass, so after onCreateView it holds only the
	 * last computer button; the click handler works from the tapped view's tag instead.
	 */
	private Button buttonCancel, buttonComputerName,buttonOther;
	
	/**
	 * When set, these replace this dialog as the click listener of the Other and Cancel buttons.
	 */
	private SuccessClick onPositiveClick, onNegativeClick;
	
	public static final int DIALOG_CALL_TYPE_INSTANT_LOGIN = 1; // Which dialog
	public static final int DIALOG_CALL_TYPE_LOCK = 2; // Which dialog
	
	/**
	 * Chooses instant login (the default) or remote lock, both for a listed computer and for the
	 * Other path, which hands the value on to DialogAddNew.
	 */
	private int dialogCallType = DIALOG_CALL_TYPE_INSTANT_LOGIN;

	public int getDialogCallType() {
		return dialogCallType;
	}

	public void setDialogCallType(int dialogCallType) {
		this.dialogCallType = dialogCallType;
	}

	/**
	 * The session travels in the arguments so that it is still available when the view is built.
	 */
	public static DialogDomainComputerList getInstance(String title, String message,String session) {
		DialogDomainComputerList dialogInfo = new DialogDomainComputerList();
		
		Bundle bundle = new Bundle();
		bundle.putString("BUNDLE_TITLE", title);
		bundle.putString("BUNDLE_MESSAGE", message);
		bundle.putString("BUNDLE_SESSION", session);
		dialogInfo.setArguments(bundle);
		
		return dialogInfo;
	}
    
    @Override
	public final View onCreateView ( final LayoutInflater inflater , final ViewGroup container, final Bundle savedInstanceState ) {
		
		// No title bar, a transparent background, and no cancelling by back press or outside
		// touch, so the buttons are the only way to leave.
		final Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		final String message = getArguments().getString("BUNDLE_MESSAGE");
		final String title = getArguments().getString("BUNDLE_TITLE");
		session = getArguments().getString("BUNDLE_SESSION");
		
		final View view = inflater.inflate(R.layout.instant_login_dialog, container, false);
		
		textViewMessage = (TextView)view.findViewById(R.id.textViewRecoveryWarning);
		TextView lblTitle = (TextView)view.findViewById(R.id.title_lbl);

		// The computers are read once through the current account when the view is built; with
		// none stored, only the Other and Cancel buttons appear.
		Account currentAccount = Engine.getInstance().getCurrentAccount();
		//Query ActiveDirector computers here.
		List<ActiveDirectoryComputer> alActiveDirectoryComputers=currentAccount.getActiveDirectoryComputers(getActivity().getApplicationContext());

		// Buttons get half of this margin on their edges, e.g. a 32px dimension gives 16px.
		int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.global_dialog_margin_left_right);
		loginDialog = (LinearLayout) view.findViewById(R.id.login_dialog);
		// The tablet check is kept as the string "true" or "false" and compared with equals for
		// each button.
		String isTablet=String.valueOf(Engine.isTabletDevice(getActivity()));
		
		Typeface typeFaceOb = Typeface.defaultFromStyle(Typeface.BOLD);
		// One LayoutParams object is passed to every button, and each setMargins call below
		// changes that same object.
		LinearLayout.LayoutParams layParms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		for (int alComputer = 0; alComputer < alActiveDirectoryComputers.size(); alComputer++) {
			final ActiveDirectoryComputer activeDirectoryComputer = alActiveDirectoryComputers.get(alComputer);
			
			buttonComputerName = new Button(getActivity());
			buttonComputerName.setBackgroundResource(R.drawable.customm_button_secondary);
			buttonComputerName.setText(activeDirectoryComputer.getComputerName().toString());
			// The row id in the tag is what links a tapped button back to a database record.
			buttonComputerName.setTag(activeDirectoryComputer.getRowID());
			if(isTablet.equals("true"))
			{
				buttonComputerName.setTextSize(getActivity().getResources().getDimension(R.dimen.dialog_button_text_size));
			}
			buttonComputerName.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			layParms.setMargins(margin / 2, margin / 2, margin / 2, 0);
			buttonComputerName.setTypeface(typeFaceOb);
			buttonComputerName.setLayoutParams(layParms);
			
			loginDialog.addView(buttonComputerName);
			buttonComputerName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String activeDirectoryComputerStringTaged = v.getTag().toString();
					ActiveDirectoryComputer activeDirectoryComputer=null;
					String computername="";
					
					// The list is queried again instead of reusing the one captured above. A tag
					// of "7" matches the record whose row id intValue is 7; with no match, the
					// name stays empty and Engine's computer is left unchanged, yet the login or
					// lock still runs.
					ArrayList<ActiveDirectoryComputer> alActiveDirectoryComputers=DBController.getActiveDirectoryComputers(getActivity().getApplicationContext(), Engine.getInstance().getCurrentAccount());
					for(int i=0;i<alActiveDirectoryComputers.size();i++){
						if(alActiveDirectoryComputers.get(i).getRowID().intValue()==Integer.parseInt(activeDirectoryComputerStringTaged)){
							activeDirectoryComputer=alActiveDirectoryComputers.get(i);
							Engine.getInstance().setActiveDirectoryComputer(activeDirectoryComputer);
							computername=activeDirectoryComputer.getComputerName();
						}
					}
					showAllComputerDomainClick(computername,session);
				}
			});
			
			
		}
		// Other is added after all computer buttons, so it sits below them in the layout.
		buttonOther=new Button(getActivity());
		buttonOther.setBackgroundResource(R.drawable.customm_button_secondary);
		buttonOther.setText(getActivity().getString(R.string.PG_CHOOSE_COMPUTER_TO_LOGIN_BUTTON_OTHER));
		layParms.setMargins(margin / 2, margin / 2, margin / 2, 0);
		if(isTablet.equals("true"))
		{
			buttonOther.setTextSize(getActivity().getResources().getDimension(R.dimen.dialog_button_text_size));
		}
		buttonOther.setTextColor(getActivity().getResources().getColor(
				R.color.white));
		buttonOther.setTypeface(typeFaceOb);
		textViewMessage.setText(message);
		lblTitle.setText(title);
		buttonOther.setLayoutParams(layParms);
		loginDialog.addView(buttonOther);
		
		
		buttonCancel=new Button(getActivity());
		buttonCancel.setBackgroundResource(R.drawable.customm_button_secondary);
		buttonCancel.setText(getActivity().getString(R.string.GENERIC_BTN_CANCEL));
		
		buttonCancel.setTextColor(getActivity().getResources().getColor(
				R.color.white));
		// Cancel gets no top margin but a bottom one, e.g. 16px, 0, 16px, 16px for a 32px
		// dimension.
		layParms.setMargins(margin / 2, 0, margin / 2, margin/2);
		Engine.getInstance();
		buttonCancel.setTypeface(typeFaceOb);
		if(isTablet.equals("true"))
		{
			buttonCancel.setTextSize(getActivity().getResources().getDimension(R.dimen.dialog_button_text_size));
		}
		buttonCancel.setLayoutParams(layParms);
		loginDialog.addView(buttonCancel);
		
		
		
		// Custom handlers have to be present before onCreateView runs; each one is given this
		// dialog before it becomes the listener.
		if ( onPositiveClick == null )
			buttonOther.setOnClickListener(this);
		else {
			onPositiveClick.setDialog(this);
			buttonOther.setOnClickListener(onPositiveClick);
		}
		
		if ( onNegativeClick == null )
			buttonCancel.setOnClickListener(this);
		else {
			onNegativeClick.setDialog(this);
			buttonCancel.setOnClickListener(onNegativeClick);
		}

		return view;
	}
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
		final LinearLayout layoutTitle = (LinearLayout)view.findViewById(R.id.layout_title);
		
		if (color == -1)
			layoutTitle.setBackgroundColor(getResources().getColor(R.color.gray_normal));
		else
			layoutTitle.setBackgroundColor(getResources().getColor(color));
	}
	
	@Override
	public final void onClick ( View v ) {
		super.onClick(v);
		
		// Other and Cancel reach this method only when no custom handler replaced this dialog as
		// their listener.
		if ( v == buttonOther )
			onContinueClick(v);
		
		if ( v == buttonCancel ){
			Engine.getInstance().setIsWeb2AppCall(false);
			onCancelClick (v);
		}
	}
	
	@Override
	public void onCancelClick(View view) {
		dismiss();
	}

	@Override
	public void onContinueClick(View view) {
		
		// Only the Other button triggers anything here.
		if ( view == buttonOther ){
			addOtherComputerDomain(session);
		}
	}
	
	/**
	 * The session comes in as a parameter rather than from Engine, unlike the instant login in
	 * DialogAddNew, which reads Engine's session.
	 */
	private void showAllComputerDomainClick(String computerName, String session) {
		//currentaccount
	   Account currantAccount = Engine.getInstance().getCurrentAccount();

	   Engine.getInstance().setCurrentAccount(currantAccount);
	
	   Long expTime = System.currentTimeMillis();
	    		
	   String password = currantAccount.getPassword();

	   boolean isPasswordNeeded = currantAccount.getLoginRequiresPassword(getActivity());
	  		
	   // The password is sent only when the account's login requires one; otherwise the
	   // reverse-domain request carries null.
	   if (!isPasswordNeeded) {
	  			password = null;
	   }
	  // A call type other than these two values does nothing.
	  if (dialogCallType == DIALOG_CALL_TYPE_INSTANT_LOGIN) {
		  if(currantAccount.getIlRequiresComputer(getActivity())){
			  Engine.getInstance().makeInstantLogin(getActivity(), session, computerName, currantAccount);
		}
		   else{
			    RestComputerLogin.ComputerAccountRemoteLogin computerLogin = new RestComputerLogin.ComputerAccountRemoteLogin(currantAccount.getAccId(),
						currantAccount.getAppKey(),
						password,
						computerName
					);
			    
			    Engine.getInstance().makeInstantLoginComputerReverseDomain(getActivity(), computerLogin);
		 }
	  } 
	  else if ( dialogCallType == DIALOG_CALL_TYPE_LOCK ) {
			Engine.getInstance().remoteLockComputerAccount(getActivity(), currantAccount, computerName);
	 }

	}
	
	
	private void addOtherComputerDomain(String session)
	{
		// A blank computer with no row id, the current account's id and app key, an empty name and
		// the default flag off; DialogAddNew fills in the name and saves it.
		ActiveDirectoryComputer activeDirectoryComputer = new ActiveDirectoryComputer(null,
				Engine.getInstance().getCurrentAccount().getAccId(),
				Engine.getInstance().getCurrentAccount().getAppKey(),
				"",
				false);
		
		Account currantAccount= Engine.getInstance().getCurrentAccount();
		
		// An instant login for an account that requires a computer goes on in MenuScreenActivity
		// with the request type, the account and the session; the host must then be a
		// CaptureActivity, or the cast throws. Otherwise the computer is added for this call type.
		if(dialogCallType == DIALOG_CALL_TYPE_INSTANT_LOGIN && currantAccount.getIlRequiresComputer(getActivity())){
			Intent intent=new Intent(getActivity().getApplicationContext(), MenuScreenActivity.class);
			intent.putExtra("extra_send_request_sp", true);
			intent.putExtra("extra_send_request_type", RequestType.COMPANY_ACCOUNTS_INSTANT_LOGGER.name());
			intent.putExtra("extra_send_request_account",currantAccount);
			intent.putExtra("extra_send_request_session",session);
			((CaptureActivity)getActivity()).menuActivity(true, intent);
		}
		else{
			// DialogAddNew reads this object from Engine and saves it, so it must be stored before
			// that dialog is shown.
			Engine.getInstance().setActiveDirectoryComputer(activeDirectoryComputer);

			DialogAddNew dialogAddNewInfo = DialogAddNew.getInstance(getActivity().getString(R.string.PG_ADD_NEW_COMPUTER_TITLE), getActivity().getString(R.string.GENERIC_BTN_SAVE), getActivity().getString(R.string.GENERIC_BTN_CANCEL));
			// Passing the call type lets DialogAddNew run the same login or lock once the new
			// computer is saved.
			dialogAddNewInfo.setDialogCallType(dialogCallType);


			DialogControler.showDialog(getActivity(), dialogAddNewInfo);
		}
	}
	
}
