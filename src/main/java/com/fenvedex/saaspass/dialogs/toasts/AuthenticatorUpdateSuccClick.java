/*
 * Click handler that, after the base success handling, sends an authenticator update request. The
 * request carries the edited credentials captured at construction together with the
 * authenticator's own identifiers.
 */
package com.fenvedex.saaspass.dialogs.toasts;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.dialogs.clicks.SuccessClick;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;

public class AuthenticatorUpdateSuccClick extends SuccessClick {
	
	private Authenticator authenticator;
	private String username;
	private String password;
	private String note;
	private String serviceUrl;
	private String ssoEnabled;
	
	public AuthenticatorUpdateSuccClick(Authenticator authenticator,
			String username, String password, String note, String serviceUrl,
			String ssoEnabled) {
		
		this.authenticator = authenticator;
		this.username = username;
		this.password = password;
		this.note = note;
		this.serviceUrl = serviceUrl;
		this.ssoEnabled = ssoEnabled;		
	}
	
	@Override
	public final void onClick(View v) {
		super.onClick(v);
		
		Activity activity = getActivity();
		Connection connection = new Connection(activity);
		// The progress dialog is shown for the same request type before the request starts.
		connection.showDialog(RequestType.AUTHENTICATOR_UPDATE);
		// Arguments are positional: request type name, username, id, app name, key, account type,
		// service URL, password, SSO flag, display name, then note. This order must match what the
		// request handling reads.
		connection.execute(
				RequestType.AUTHENTICATOR_UPDATE.toString(),
				username,
				authenticator.getAuthId().toString(),
				authenticator.getAppName(),
				authenticator.getKey(activity.getApplicationContext()),
				authenticator.getAccountType(),
				serviceUrl,
				password,
				ssoEnabled,
				authenticator.getDisplayName(),
				note
			);
	}

}
