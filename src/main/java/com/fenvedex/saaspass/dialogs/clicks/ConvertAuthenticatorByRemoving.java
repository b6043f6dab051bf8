/*
 * On confirmation, sends an AUTHENTICATOR_UPDATE request for the given authenticator through
 * Connection, showing that request's progress dialog first. The update carries the LOGIN_ITEM
 * login type together with the stored user name, app name, URL, password, display name and note.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;

public class ConvertAuthenticatorByRemoving extends SuccessClick {
	
	private final String thisUserName;
	private final Long authId;
	private final String thisAppName;
	private final String accountType;
	private final String serviceUrl;
	private final String password;
	private final String displayName;
	private final String note;
	
	public ConvertAuthenticatorByRemoving(
			String thisUserName, Long authId, 
			String thisAppName, String sso, 
			String accountType, String serviceUrl,
			String password, String displayName,final String note) {
		this.authId = authId;
		this.accountType = accountType;
		this.thisUserName = thisUserName;
		this.thisAppName = thisAppName;
		this.serviceUrl = serviceUrl;
		this.password = password;
		this.displayName = displayName;
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		super.onClick(v);
		Activity activity = getActivity();

			Connection conn = new Connection(activity);
			conn.showDialog(RequestType.AUTHENTICATOR_UPDATE);
			// The arguments go by position. authId becomes text through concatenation, so a null
			// id is sent as the text null. The fifth and ninth values are the fixed empty string
			// and 1.
			conn.execute(RequestType.AUTHENTICATOR_UPDATE.toString(), thisUserName, ""+authId, 
					thisAppName, "", LoginType.LOGIN_ITEM.name(), serviceUrl, password, "1", displayName, note);
	}




}
