/*
 * Shows a computer-login account passed in the launching intent, lets the user edit and save its
 * password, and toggles its auto-login flag. onCreate decodes the account from the "extra_account"
 * extra and then calls init, which fills the views and attaches every listener. The auto-login
 * switch sends a request through Connection, and onXmppMessageReceived flips the local flag and
 * icon on any response it receives. Saving sends the password to the server as a one-element list
 * or writes it to the local database. onBackPressed offers to save when the password field differs
 * from the stored password.
 */
package com.fenvedex.saaspass;

import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.TemporaryComputerNamePref;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.toasts.FinishActivityAfterSuccessShow;
import com.fenvedex.saaspass.dialogs.toasts.SaveAccountPassword;
import com.fenvedex.saaspass.enums.ComputerManageAutoLoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.RestComputerManageAutoLogin;
import com.fenvedex.saaspass.model.UpdateAccountPassword;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.util.ArrayList;
import java.util.List;

public class ComputerDomainActivity extends BaseActivity implements
		XmppResponseListener {

	private TextView editDomainUserName;
	private TextView editDomainName;
	private EditText editPassword;
	private ImageView rlConnectorAutoLogin;
	private TextView textDescription;
	private LinearLayout layout;
	private View view, view1;
	/**
	 * The one model the whole screen reads and changes; the save, toggle and back handlers all
	 * update it or compare against it, so it must be set before init runs.
	 */
	private Account account;
	private LinearLayout ssolayout;
	private TextView textUserName;
	private TextView textPassword;
	private TextView textNetBiosName;
	private TextView textDomainName;
	private TextView editNetBios;
	private LinearLayout noteLayout;
	private EditText txtNote;
	private ImageButton imgBtnNoteCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.profile_info_windows_login);
		setTitleActionBar(getResources().getString(
				R.string.COMPUTER_LOGIN_ACCOUNT_TIT));

		Bundle extras = getIntent().getExtras();
		String accountStr = null;
		if (extras != null) {
			accountStr = extras.getString("extra_account");
		}
		// A JSON string under the key takes priority; if there is none, the same key is read as a
		// stored object. init then tries a parcelable extra if the result is still null.
		if(accountStr != null) {
			account = new Gson().fromJson(accountStr, Account.class);
		} else {
			account = (Account) extras.get("extra_account");
		}
		init();
	}

	private void init() {
		if (account == null)
			account = getIntent().getParcelableExtra("extra_account");
		// initNoteLayout reads account, so the account has to be resolved before this call.
		initNoteLayout();
		// The inherited gesture field is assigned before onSwipeView is called.
		gesture = (GestureOverlayView) this.findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		editDomainUserName = (TextView) findViewById(R.id.txtDomainUserName);
		editDomainName = (TextView) findViewById(R.id.editDomainName);
		editPassword = (EditText) findViewById(R.id.txtPassword);
		editNetBios = (TextView) findViewById(R.id.editNetBiosName);
		textUserName = (TextView) findViewById(R.id.TextViewUserName);
		textPassword = (TextView) findViewById(R.id.TextViewPassword);
		textNetBiosName = (TextView) findViewById(R.id.txtNetBiosName);
		textDomainName = (TextView) findViewById(R.id.txtDomainName);
		rlConnectorAutoLogin = (ImageView) findViewById(R.id.imgConnectorAutoLogin);
		textDescription = (TextView) findViewById(R.id.text_description);
		textDescription.setText(getString(R.string.DOMAIN_ACCOUNT_PASSWORD_HELPTEXT));
		layout = (LinearLayout) findViewById(R.id.acc_layout_end_user_status);
		ssolayout = (LinearLayout)findViewById(R.id.test);
		view = (View) findViewById(R.id.acc_view_end_user_status);
		view1 = (View) findViewById(R.id.acc_view_end_user_status1);
		editDomainUserName.setText(account.getUsername());
		editNetBios.setText(account.getNetBiosName());
		editDomainName.setText(account.getActiveDirectoryDomain());

		// Username and domain are display-only; only the password field can be edited.
		editDomainUserName.setEnabled(false);
		editDomainName.setEnabled(false);

		// The switch image mirrors the current flag when the screen opens.
		if (account.getAllowAutoLogin()) {
			rlConnectorAutoLogin.setImageResource(R.drawable.switch_on);
		} else {
			rlConnectorAutoLogin.setImageResource(R.drawable.switch_off);
		}
		editPassword.setVisibility(View.VISIBLE);

		rlConnectorAutoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Connection con = new Connection(ComputerDomainActivity.this);
				con.showDialog(RequestType.COMPUTER_MANAGE_AUTO_LOGIN);
				// The request asks for the opposite of the current flag, but the flag itself is
				// left unchanged here. For example, a flag of true sends false, and account only
				// changes when onXmppMessageReceived runs.
				RestComputerManageAutoLogin.Request reqObj = new RestComputerManageAutoLogin.Request(
						ComputerManageAutoLoginType.COMPANY_USER_ACCOUNT.getType(),
						account.getAccId(),
						!account.getAllowAutoLogin(), account.getAppKey());
				String queryText = Connection.getGson().toJson(reqObj);
				con.execute(new String[] { RequestType.COMPUTER_MANAGE_AUTO_LOGIN.name(), queryText });
			}
		});

		// Tapping the right-hand drawable toggles password visibility
		editPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A tap counts only if it lands within the width of the right-hand compound
					// drawable (index 2) from the right edge. For example, with getRight() at 600
					// and a 48-pixel-wide drawable, taps at x of 552 or more switch modes.
					if (event.getX() >= (editPassword.getRight() - editPassword
							.getCompoundDrawables()[2].getBounds().width())) {
						// Alternates between the two input type values and swaps the right-hand
						// icon to match the new mode.
						if (editPassword.getInputType() != 144) {
							editPassword.setInputType(144);
							editPassword.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.passwordshow, 0);
						} else {
							editPassword.setInputType(129);
							editPassword.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.passwordhidden, 0);
						}
					}
				}
				// Returning false lets the EditText still handle the touch itself, so focus and
				// cursor placement keep working.
				return false;
			}

		});
		editPassword.setText(account.getPassword());

		final Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextView txtUserName = (TextView) findViewById(R.id.txtDomainUserName);
				final EditText txtPassword = (EditText) findViewById(R.id.txtPassword);

				// The checks run in order and the first failure wins, so a tap marks at most one
				// field and its label red and saves nothing.
				if ((txtUserName.getText().toString() == null)) {
					txtUserName.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.validation_edit_text));
					textUserName.setTextColor(Color.RED);
				} else if ((txtPassword.getText() == null || (txtPassword
						.getText().toString().equals("")))) {
					txtPassword.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.validation_edit_text));
					textPassword.setTextColor(Color.RED);
				} else {
					// The unsaved-edit flag is cleared before saving, since the field is about to
					// be written into account.
					BaseActivity.setIsEditForms(false);
					account.setUsername(account.getUsername());
					account.setPassword(getApplicationContext(), txtPassword
							.getText().toString());
					// There are three outcomes. If keepPasswordOnServer is true, or failing that
					// getStorePasswordOnServer is true, the password goes to the server. Otherwise
					// it is saved to the local database and a success dialog is shown.
					if (account.keepPasswordOnServer(ComputerDomainActivity.this)) {
						// The request body is a JSON array, so the single password update is
						// wrapped in a list.
						List<UpdateAccountPassword> sendAllReq = new ArrayList<UpdateAccountPassword>();
						UpdateAccountPassword obj = new UpdateAccountPassword(account.getAccId(), account.getAppKey(), account.getPassword());
						sendAllReq.add(obj);
						Engine.getInstance().setLogServUpdate(true);
						Connection con = new Connection(ComputerDomainActivity.this);
						con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
						con.execute(new String[] { RequestType.SAVE_PASSWORD_ON_SERVER.toString(),
								new Gson().toJson(sendAllReq) });
					} else {
						Engine.getInstance().setLogServUpdate(true);
						if (account.getStorePasswordOnServer()) {
							// On this branch only, the computer name is stored in
							// TemporaryComputerNamePref and the username is taken from the field
							// before the request is sent.
							TemporaryComputerNamePref.with(ComputerDomainActivity.this).setComputerName(account.getComputerName());
							account.setUsername(txtUserName.getText().toString());
							List<UpdateAccountPassword> sendAllReq = new ArrayList<>();
							UpdateAccountPassword obj = new UpdateAccountPassword(account.getAccId(), account.getAppKey(), account.getPassword());
							sendAllReq.add(obj);
							Connection con = new Connection(ComputerDomainActivity.this);
							con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
							con.execute(new String[] { RequestType.SAVE_PASSWORD_ON_SERVER.toString(),
									new Gson().toJson(sendAllReq) });
						} else {
							account.savePasswordTodataBase(getApplicationContext());
							SuccessDialog.getInstance(TimeOutBaseActivity.currentActivity, getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED), new FinishActivityAfterSuccessShow(TimeOutBaseActivity.currentActivity));
						}
					}
				}
			}
		});

		// For a non-domain computer login, the SSO and domain rows are hidden and the rows are
		// reused: the top row shows the computer name and the NetBIOS row shows the username. If
		// an exception occurs, it is printed and the domain values set above stay on screen.
		try {
			if (account.isNonDomainComputerLogin()) {
				ssolayout.setVisibility(View.GONE);
				editDomainName.setVisibility(View.GONE);
				textDomainName.setVisibility(View.GONE);
				editPassword.setVisibility(View.VISIBLE);
				textUserName
						.setText(getResources()
								.getString(
										R.string.PG_ADD_NEW_COMPUTER_LABEL));
				textNetBiosName.setText(getResources().getString(
						R.string.COMPUTER_LOGIN_ACCOUNT_USERNAME_LBL));
				editDomainUserName.clearComposingText();
				editDomainUserName.setText(account.getComputerName());
				editNetBios.clearComposingText();
				editNetBios.setText(account.getUsername());
				editPassword.clearComposingText();
				editPassword.setText(account.getPassword());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the note section only when account.getShowNote() is true; the copy button puts the
	 * note text on the clipboard and confirms with a success toast.
	 */
	private void initNoteLayout() {
		noteLayout = (LinearLayout) findViewById(R.id.llNote);
		txtNote = (EditText) findViewById(R.id.txtNote);
		imgBtnNoteCopy = (ImageButton) findViewById(R.id.imageButtonNoteCopyNote);

		txtNote.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting touches so the note field can scroll its own
				// text. An ACTION_SCROLL event releases that hold and is consumed; all other
				// events pass on to the EditText.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_SCROLL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				}
				return false;
			}
		});

		imgBtnNoteCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ComputerDomainActivity.this
						.getSystemService(ComputerDomainActivity.this.CLIPBOARD_SERVICE);
				clipboard.setText(txtNote.getText());
				SuccessDialog.showToast(ComputerDomainActivity.this,
						getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
			}
		});

		if (account.getShowNote()) {
			noteLayout.setVisibility(View.VISIBLE);
			txtNote.setText(account.getNote());
		} else
			noteLayout.setVisibility(View.GONE);
	}

	@Override
	public void onXmppMessageReceived(String name, MainResponse response) {
		final ImageView imgBtn = (ImageView) findViewById(R.id.imgConnectorAutoLogin);
		account.setAllowAutoLogin(!account.getAllowAutoLogin());
		if (account.getAllowAutoLogin()) {
			imgBtn.setImageResource(R.drawable.switch_on);
		} else {
			imgBtn.setImageResource(R.drawable.switch_off);
		}
	}
	
	@Override
	public void onBackPressed() {
		EditText txtPassword = (EditText)findViewById(R.id.txtPassword);
		// A change counts as unsaved when the stored password is non-null and differs from the
		// field, or when it is null and the field is non-empty. For example, stored "abc" with
		// field "abcd" shows the dialog, while stored null with an empty field goes straight back.
		if(!txtPassword.getText().toString().equals(account.getPassword()) && account.getPassword() != null ||
				txtPassword.getText().toString().length() > 0 && account.getPassword() == null)
		{   
			TemporaryComputerNamePref.with(this).setComputerName(account.getComputerName());
			WarningDialogEditForms warningDialog = WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG));
			// Confirming hands the account and the live field to SaveAccountPassword; discarding
			// uses DiscardChanges with a null argument.
			warningDialog.setOnPositiveClick(new SaveAccountPassword(this, account, txtPassword));
			warningDialog.setOnDiscardClick(new DiscardChanges(null));
			DialogControler.showDialog(currentActivity, warningDialog);
		} 
		else
		{
			super.onBackPressed();
		}
	}
	
}
