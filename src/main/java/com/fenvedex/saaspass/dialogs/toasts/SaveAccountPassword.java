/*
 * Click handler that saves a typed password for an account. It stores the text on the account,
 * then either sends it to the server through a Connection request or saves it to the local
 * database and shows a success dialog. Empty input is not saved; the field is styled red instead.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.UpdateAccountPassword;

import java.util.ArrayList;
import java.util.List;

public class SaveAccountPassword extends SuccessClick {
	private Activity activity;
	private Account account;
	private EditText password;
	
	public SaveAccountPassword(Activity activity, Account account, EditText password) {
		this.activity = activity;
		this.account = account;
		this.password = password;
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Both null and empty text count as missing input and fall through to the validation
		// branch at the end.
		if (password.getText() != null && !password.getText().toString().equals("")) {
			account.setPassword(activity.getApplicationContext(), password.getText().toString());
			// If either keepPasswordOnServer or getStorePasswordOnServer is true, the same
			// single-entry list is serialized with Gson and posted under SAVE_PASSWORD_ON_SERVER,
			// and both paths set the log-update flag.
			if (account.keepPasswordOnServer(activity)) {
				List<UpdateAccountPassword> listAcc = new ArrayList<UpdateAccountPassword>();
				// The entry is built from the account id, the app key and the password read back
				// through getPassword after setPassword.
				listAcc.add(new UpdateAccountPassword(account.getAccId(), account.getAppKey(), account.getPassword()));
				Engine.getInstance().setLogServUpdate(true);
				Connection con = new Connection(activity);
				// The progress dialog is shown for the request type before execute starts the
				// request.
				con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
				con.execute(RequestType.SAVE_PASSWORD_ON_SERVER.toString(), new Gson().toJson(listAcc));
			} else {
				Engine.getInstance().setLogServUpdate(true);
				if (account.getStorePasswordOnServer()) {
					List<UpdateAccountPassword> listAcc = new ArrayList<UpdateAccountPassword>();
					listAcc.add(new UpdateAccountPassword(account.getAccId(), account.getAppKey(), account.getPassword()));
					Connection con = new Connection(activity);
					con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
					con.execute(RequestType.SAVE_PASSWORD_ON_SERVER.toString(), new Gson().toJson(listAcc));
				} else {
					// The local database save and the direct success dialog happen only when
					// neither server option holds.
					account.savePasswordTodataBase(activity.getApplicationContext());
					SuccessDialog.getInstance(activity, activity.getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED), new FinishActivityAfterSuccessShow(activity));
				}
			}
		} else {
			// Invalid input only restyles the field, and the account is left unchanged.
			password.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.validation_edit_text));
			password.setTextColor(Color.RED);
		}
	}
}
