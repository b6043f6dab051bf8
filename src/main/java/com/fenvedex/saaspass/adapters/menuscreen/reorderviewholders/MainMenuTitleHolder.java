/*
 * Binds a menu header row whose clickable header area forwards each tap to the menu screen's
 * onMainMenuClick. The constructor only looks up views and stores the callback, so init must be
 * called before taps do anything.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;

public class MainMenuTitleHolder extends RecyclerView.ViewHolder
{
	private View item;
	private TextView txtHeader;
	private MenuScreenView menuScreenView;

	public MainMenuTitleHolder(View view, MenuScreenView menuScreenView)
	{
		super(view);

		item = view.findViewById(R.id.header);
		txtHeader = (TextView) view.findViewById(R.id.txtHeader);
		this.menuScreenView = menuScreenView;
	}

	/**
	 * Attaches the listener to the header view, not the whole row, so taps elsewhere in the item
	 * are not forwarded.
	 */
	public void init()
	{
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				menuScreenView.onMainMenuClick();
			}
		});
	}
}
