/*
 * Shows notes with their name, text and a "dd.MM.yyyy" last-update date, and filters them by a
 * case-insensitive substring match on name or text. Two lists are kept: items, a copy of the full
 * set taken at construction or in setDataset, which every filter pass reads; and filtered, the
 * list currently shown, whose size drives getCount and getNote. Publishing a filter result
 * replaces filtered, refills the superclass's list from it, and sizes an optional ListView to rows
 * times the item height dimension.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.Note;

import java.util.ArrayList;
import java.util.Calendar;

public final class LocerNotesAdapter extends ArrayAdapter<Note>{

	private final Context context;
	private final ListView currentList;
	private ArrayList<Note> items, filtered;
	private Filter filter;
	
	private final LayoutInflater inflater;
	
	public LocerNotesAdapter(Context context, ArrayList<Note> list, ListView currentList) {
		super(context, R.layout.locker_note_item, list);
		this.context = context;
		this.filtered = list;
		// A shallow copy, so clearing the superclass's list during filtering leaves the full set
		// intact, while the Note objects themselves are shared.
		this.items = (ArrayList<Note>) list.clone();
		this.filter = new NoteFilter();
		this.currentList = currentList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns null when filtered is null or the position is at or past its end; for example,
	 * position 3 with 3 notes gives null. The empty-list check only matters for a negative
	 * position on an empty list.
	 */
	public Note getNote (int position) {
		if (filtered == null) {
			return null;
		}
		
		if (position < filtered.size()) {
			if (filtered.size() == 0) {
				return null;
			}
			return filtered.get(position);
		}
		
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View currentView = inflater.inflate(R.layout.locker_note_item, parent, false);
		Note note = filtered.get(position);
		if (note != null) {
			TextView name = (TextView) currentView.findViewById(R.id.text1);
			TextView text = (TextView) currentView.findViewById(R.id.text2);
			TextView lastUpdated = (TextView) currentView.findViewById(R.id.txtUpdated);
			if (name != null) {
				name.setText(note.getName());
			}
			if (text != null) {
				text.setText(note.getText());
			}
			if (lastUpdated != null) {
				// The date comes from the note's millisecond timestamp, rendered in the device's
				// default time zone.
				Calendar updat = Calendar.getInstance();
				updat.setTimeInMillis(note.getDateUpdated());
				DateFormat df = new DateFormat();
				lastUpdated.setText(context.getString(R.string.LOCKER_LAST_UPDATE_LBL, df.format("dd.MM.yyyy", updat.getTime())));
			}
		}
		return currentView;
	}
	
	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new NoteFilter();
		}
		return filter;
	}
	
	/**
	 * The count comes from filtered rather than the superclass, so the list shows only the current
	 * filter result.
	 */
	@Override
	public int getCount() {
		return filtered.size();
	}
	
	/**
	 * Replaces both lists without calling notifyDataSetChanged or refiltering.
	 */
	public void setDataset(ArrayList<Note> list) {
		this.filtered = list;		
		this.items = (ArrayList<Note>) list.clone();
	}
	
	/**
	 * The filter that will define the notes that should be shown
	 *
	 */
	private class NoteFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The constraint is lowercased so it matches the lowercased name and text; a null
			// constraint stays null.
			constraint = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0) {
                ArrayList<Note> foundFilters = new ArrayList<Note>();
                ArrayList<Note> filter;
                // performFiltering runs on a worker thread, so items is copied into a snapshot
                // before the loop reads it.
                synchronized (this) {
                	filter = new ArrayList<Note>();
                	filter.addAll(items);
                }
                // For example, the constraint "Bank" becomes "bank" and keeps a note named "My
                // Bank PIN" or one whose text contains "bankcard".
                for(int i = 0, l = filter.size(); i < l; i++) {
                    Note m = filter.get(i);
                    if(constraint.toString().length() == 0){
                        foundFilters.add(m);
                    } else if(m.getName().toLowerCase().contains(constraint) || 
                    		m.getText().toLowerCase().contains(constraint)) {
                        foundFilters.add(m);
                    }
                }
                result.count = foundFilters.size();
                result.values = foundFilters;
            } else {
                synchronized(this) {
                    // A null or empty constraint returns the full items list itself, not a copy.
                    result.values = items;
                    result.count = items.size();
                }
            }
            return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. The superclass's list is cleared and refilled from the result
			// so that it stays in step with filtered.
			filtered = (ArrayList<Note>) results.values;
            notifyDataSetChanged();
            clear();
            for(int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            notifyDataSetChanged();
            
            // The height is the result count times the item height; for example, 4 notes at 48px
            // give 192px, and no matches give 0.
            if (currentList != null) {
            	ViewGroup.LayoutParams params = currentList.getLayoutParams();
            	
				params.height =  filtered.size() * 
						context.getResources().getDimensionPixelSize(R.dimen.global_list_item_height);
				currentList.setLayoutParams(params);
				currentList.invalidate();
            }
		}
	}
}
