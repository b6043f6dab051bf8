/*
 * Displays main menu entries as rows that show only each entry's title, resolved with the context,
 * using the note item layout. A new row is inflated on every call, and getCount reads the same
 * list that was given to the superclass.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.MainMenu;

import java.util.ArrayList;

public final class MainMenuGroupsAdapter extends ArrayAdapter<MainMenu> {
	
	private final Context context;
	
	private ArrayList<MainMenu> items;
	
	final LayoutInflater inflater;

	public MainMenuGroupsAdapter(Context context, ArrayList<MainMenu> list) {
		super(context, R.layout.locker_note_item, list);
		this.context = context;
		this.items = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = inflater.inflate(R.layout.locker_note_item, parent, false);
		MainMenu mainMenu = items.get(position);
		// A null entry or a missing text1 view yields a row without a title instead of an
		// exception.
		if (mainMenu != null) {
			TextView title = (TextView) currentView.findViewById(R.id.text1);
			if (title != null) {
				title.setText(mainMenu.getTitle(context));
			}
		}
		return currentView;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
}
