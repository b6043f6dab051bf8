/*
 * Feeds a wearable grid pager one row of action pages, each shown by an ActionFragment. The
 * constructor fills the row through initPages, and getRowCount, getColumnCount and getFragment
 * read it by row and column. Each fragment receives its ActionData, the sender node ID and its
 * column index.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.fragments.ActionFragment;
import com.fenvedex.saaspass.models.ActionData;

import java.util.ArrayList;

public class GridViewPagerAdapter extends FragmentGridPagerAdapter {
	
	private final Context mContext;
	private ArrayList<ActionRow> mPages;
	private String senderNodeID;
	private String name;
	private String protocol;
	
	public GridViewPagerAdapter(Context ctx, FragmentManager fm, String senderNodeID, String name, String protocol) {
		super(fm);
		mContext = ctx;
		this.senderNodeID = senderNodeID;
		this.name = name;
		this.protocol = protocol;
		initPages();
	}
	
	/**
	 * Column 0 shows the name with the notification icon, and the action pages carry ids 1 to 4. A
	 * null protocol is first turned into an empty string so the equals check cannot throw. When
	 * protocol is "5.0", the id-1 page is left out, so the row has 4 columns instead of 5.
	 */
	private void initPages(){
		mPages = new ArrayList<ActionRow>();
		ActionRow row = new ActionRow();
		row.addPages(new ActionData(0, name, R.drawable.notification_init));
		if(protocol == null)
			protocol = "";
		if(!protocol.equals("5.0"))
		row.addPages(new ActionData(1, mContext.getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_ACCEPT_ALWAYS), R.drawable.accept_once));
		row.addPages(new ActionData(2, mContext.getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_ACCEPT_ONCE), R.drawable.accept_once));
		row.addPages(new ActionData(3, mContext.getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_NOTNOW), R.drawable.not_now));
		row.addPages(new ActionData(4, mContext.getString(R.string.PROX_GREYDEVICE_REQ_DIALOG_BTN_BLACKLIST), R.drawable.not_now));
		mPages.add(row);
	}

	@Override
	public Fragment getFragment(int row, int col) { 
		// col is the page position, not the ActionData id. For example, with protocol "5.0",
		// column 1 holds the id-2 page.
		ActionData page = mPages.get(row).getPages(col);
		ActionFragment fragment = ActionFragment.newInstance(page, senderNodeID, col);
		return fragment;
	}

	@Override
	public int getRowCount() {
		return mPages.size();
	}

	@Override
	public int getColumnCount(int row) {
		return mPages.get(row).size();
	}
}
