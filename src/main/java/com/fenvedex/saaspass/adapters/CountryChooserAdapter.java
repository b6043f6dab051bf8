/*
 * Backs a country picker list with optional alphabetical sections and name-prefix filtering. Two
 * lists are kept: items, a copy that every filter search runs against, and filtered, the current
 * result that rows and getCountry read. With sections enabled, the constructor sorts both and
 * builds a first-letter index plus sorted section letters. After each filter run, publishResults
 * swaps in the new list and refills the base adapter. It then calls notifyDataSetInvalidated,
 * which rebuilds the index for the new rows.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class CountryChooserAdapter extends ArrayAdapter<Country> implements SectionIndexer {

	/**
	 * Starts as the same list passed to the base adapter, then is replaced by each filter result.
	 */
	private ArrayList<Country> filtered;
	private final ArrayList<Country> items;
	private final Context context;
	final LayoutInflater inflater;
	/**
	 * Stays empty unless sections are enabled, so getSections then returns an empty array.
	 */
	private String[] sections = new String[0];
	/**
	 * Sized to the starting list; a filter result holds at most that many rows, so every row index
	 * fits.
	 */
	private final boolean[] isHeaderVisible;
	/**
	 * Maps each uppercase first letter to the lowest index whose name starts with it.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private final boolean enableSections;
	private Filter filter;

	public CountryChooserAdapter(Context context, ArrayList<Country> items, boolean enableSections) {

		super(context, R.layout.settings_list_item, items);
		this.context = context;
		this.filtered = items;
		// The clone is taken before the sorts below and is sorted with them when sections are enabled.
		this.items = (ArrayList<Country>) items.clone();

		this.enableSections = enableSections;
		this.filter = new CountryFilter();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		isHeaderVisible = new boolean[items.size()];

		if (enableSections) {

			alphaIndexer = new HashMap<String, Integer>();

			// Country serves as its own comparator. The argument and filtered are the same object,
			// while the clone items is sorted separately so that filter results keep the same
			// order.
			Collections.sort(items, new Country());
			Collections.sort(this.filtered, new Country());
			Collections.sort(this.items, new Country());

			// Walking from the end down means the last put for a letter is its lowest index: A1,
			// A2, B1 at 0, 1, 2 give A->0 and B->2. Every name must be non-empty for substring to
			// succeed.
			for (int i = items.size() - 1; i >= 0; i--) {
				alphaIndexer.put(items.get(i).getName()
						.substring(0, 1).toUpperCase(), i);
				isHeaderVisible[i] = false;
			}
			// Requires a non-empty list when sections are enabled, since element 0 must exist.
			isHeaderVisible[0] = true;

			Set<String> keys = alphaIndexer.keySet();

			Iterator<String> it = keys.iterator();
			ArrayList<String> keyList = new ArrayList<String>();

			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}

			// HashMap keys come back in no set order, so the sort makes sections[i] the i-th
			// letter alphabetically.
			Collections.sort(keyList);

			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}
	}

	/**
	 * Reads the current filtered list; returns null for a null list or a position past its end.
	 */
	public Country getCountry(int position) {

		if (this.filtered == null) {
			return null;
		} else if (position < this.filtered.size() && this.filtered.size() != 0) {
			return this.filtered.get(position);
		}
		return null;

	}

	/**
	 * Reports the flag set by getView, which is false for rows not yet drawn as headers.
	 */
	public boolean isHeaderVisible(int position) {
		return isHeaderVisible[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a new row; convertView is not reused.
		View rowView = inflater.inflate(R.layout.country_chooser_list_item, parent, false);

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(
					R.layout.settings_list_item, null);

		}

		Country item = this.filtered.get(position);

		if (item != null) {

			TextView title = (TextView) rowView.findViewById(R.id.text1);
			TextView description = (TextView) rowView
					.findViewById(R.id.text2);

			if (title != null) {
				title.setText(item.getName());
			}
			if (description != null) {
				description.setText(item.getPhonePrefix());
			}
			// A header shows on the first row of each section. The flag is set to true here and
			// never reset in this class.
			if (this.enableSections
					&& getPositionForSection(getSectionForPosition(position)) == position) {
				TextView headerView = (TextView) rowView.findViewById(R.id.header_text);
				headerView.setText(sections[getSectionForPosition(position)]);
				headerView.setVisibility(View.VISIBLE);
				isHeaderVisible[position] = true;
			} else {
				TextView headerView = (TextView) rowView.findViewById(R.id.header_text);
				headerView.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	/**
	 * Rebuilds sections from the filtered list, replacing the previous letters in alphaIndexer.
	 * With sections disabled, nothing happens, not even the base notification.
	 */
	@Override
	public void notifyDataSetInvalidated() {

		if (this.enableSections) {

			alphaIndexer.clear();
			// Uses the same descending walk as the constructor, so each letter maps to its first
			// row in the filtered list.
			for (int i = this.filtered.size() - 1; i >= 0; i--) {
				String element = this.filtered.get(i).getName().substring(0, 1).toUpperCase();
				alphaIndexer.put(element, i);
			}

			Set<String> keys = alphaIndexer.keySet();

			Iterator<String> it = keys.iterator();
			ArrayList<String> keyList = new ArrayList<String>();

			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}

			Collections.sort(keyList);

			sections = new String[keyList.size()];
			keyList.toArray(sections);
			// Calls the base notifyDataSetChanged so observers redraw with the rebuilt sections.
			super.notifyDataSetChanged();
		}
	}


	/**
	 * Returns a section's first row; with A->0 and B->2, section 1 gives 2. sectionIndex must be
	 * below sections.length.
	 */
	public int getPositionForSection(int sectionIndex) {
		if (!this.enableSections) {
			return 0;
		}

		String letter = sections[sectionIndex];

		return alphaIndexer.get(letter);
	}

	/**
	 * Returns the last section whose first row is at or before position. With first rows 0 and 2,
	 * position 1 stops at section 1 (2 > 1) and returns 0, while position 2 returns 1.
	 */
	public int getSectionForPosition(int position) {

		if (!this.enableSections) {
			return 0;
		}

		int prevSec = 0;

		for (int i = 0; i < sections.length; i++) {
			if (getPositionForSection(i) > position) {
				return prevSec;
			}
			prevSec = i;
		}

		return prevSec;
	}

	public Object[] getSections() {
		return sections;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CountryFilter();
		}
		return filter;
	}

	private class CountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			// Initiate our results object
			FilterResults results = new FilterResults();

			// A null or empty prefix hands back the full items copy itself, not a new list.
			if (prefix == null || prefix.toString().length() <= 0) {

				// No prefix is sent to filter by so we're going to send back
				// the original array
				synchronized (this) {
					results.values = items;
					results.count = items.size();
				}

			} else {

				ArrayList<Country> matchValues = new ArrayList<Country>();

				ArrayList<Country> dataNames = new ArrayList<Country>();

				// performFiltering runs on a worker thread, so the search works on a snapshot of
				// items taken inside the filter's lock.
				synchronized (this) {
					dataNames.addAll(items);
				}

				for (Country value : dataNames) {

					// Match the value against the query
					if (value.getName().toLowerCase().startsWith(prefix.toString().toLowerCase())) {
						matchValues.add(value);
					}

				}

				// Set and return
				results.count = matchValues.size();
				results.values = matchValues;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Get the filtered values
			filtered = (ArrayList<Country>) results.values;
			// Let the adapter know about the updated list
			notifyDataSetChanged();
			// And update the original ArrayAdapter
			clear();
			for (int index = 0, length = filtered.size(); index < length; index++) {
				add(filtered.get(index));
			}
			notifyDataSetInvalidated();

		}

	}

}
