/*
 * Toast callback that, once a removal succeeds, removes the item from an adapter held by the
 * Engine singleton. The account type is checked first and the request type second; together they
 * choose the adapter and the stored position. An authenticator update also refreshes the password
 * manager list fragment.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.fragments.RemovePasswordManager;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class AuthenticatorRemoveDataToastShow implements ToastInterface {
	
	private final Activity activity;
	private final String accountType; // Used for checking if the item is an authenticator
	private RequestType requestType;


	public AuthenticatorRemoveDataToastShow(Activity activity,
			String accountType, RequestType requestType) {
		this.activity = activity;
		this.accountType = accountType;
		this.requestType = requestType;
	}

	@Override
	public void onToastShow() {
		// Checking if it is an authenticator
		if (accountType.equals(LoginType.AUTHENTICATOR.name())) {
			// accountType is compared with the enum name, so it must be non-null. requestType is
			// not read in this branch.
			Engine.getInstance()
					.getAuthRemoveAdapter()
					.removeAuthenticator(
							Engine.getInstance().getDataPosition());
		}
		// Authenticator update: remove it and refresh the password manager list
		else if (requestType.getService().equals(RequestType.AUTHENTICATOR_UPDATE.getService())) {			
			// This runs only when accountType is not the authenticator name, so requestType must
			// be non-null; services are compared as strings.
			Engine.getInstance().getAuthRemoveAdapter().removeAuthenticator(Engine.getInstance().getDataPosition());
		
			// The cast requires the host activity to be a FragmentActivity holding a
			// RemovePasswordManager under fragmentPassManagerList, or the update call fails.
			RemovePasswordManager passListFragment = 
					(RemovePasswordManager) ((FragmentActivity) activity)
					.getSupportFragmentManager()
					.findFragmentById(R.id.fragmentPassManagerList);
			passListFragment.update();
			
		} else {
			// Any other request type removes from the password-manager adapter at its own stored
			// position, getDataPositionPassManager, not the shared getDataPosition.
			Engine.getInstance()
					.getPassManagerRemoveAdapter()
					.removeAuthenticator(
							Engine.getInstance().getDataPositionPassManager());
		}
	}

}
