/*
 * Request carrying a list of UpdateAccountPassword entries. The static getAccounts parses a JSON
 * array string into such a list with the shared Gson from Connection, without touching any
 * instance.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.model.xmpp.requests.Data;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RestTransferPassword extends Data {

	private List<UpdateAccountPassword> accounts;

	public RestTransferPassword(List<UpdateAccountPassword> accounts) {
		this.accounts = accounts;
	}

	public static List<UpdateAccountPassword> getAccounts(String name) {

		Type type = new TypeToken<ArrayList<UpdateAccountPassword>>() {
		}.getType();
		return Connection.getGson().fromJson(name, type);
	}

}
