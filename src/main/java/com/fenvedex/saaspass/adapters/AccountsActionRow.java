/*
 * Keeps one row of AccountsData pages in the order they were added, with lookup by index and a
 * size; get throws for an index outside 0 to size-1.
 */
package com.fenvedex.saaspass.adapters;

import com.fenvedex.saaspass.models.AccountsData;

import java.util.ArrayList;

public class AccountsActionRow {
	ArrayList<AccountsData> mPagesRow;

	public AccountsActionRow() {
		mPagesRow = new ArrayList<AccountsData>();
	}

	public void addPages(AccountsData page) {
		mPagesRow.add(page);
	}

	public AccountsData getPages(int index) {
		return mPagesRow.get(index);
	}

	public int size() {
		return mPagesRow.size();
	}
}
