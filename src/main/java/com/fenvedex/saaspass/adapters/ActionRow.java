/*
 * Keeps one row of ActionData pages in the order they were added; GridViewPagerAdapter uses its
 * size as the column count and looks up pages by column.
 */
package com.fenvedex.saaspass.adapters;

import com.fenvedex.saaspass.models.ActionData;

import java.util.ArrayList;

public class ActionRow {
	ArrayList<ActionData> mPagesRow;

	public ActionRow() {
		mPagesRow = new ArrayList<ActionData>();
	}

	public void addPages(ActionData page) {
		mPagesRow.add(page);
	}

	public ActionData getPages(int index) {
		return mPagesRow.get(index);
	}

	public int size() {
		return mPagesRow.size();
	}
}
