/*
 * Backs a sectioned, filterable list of NewPublicService entries, with favorites pinned at the
 * top. The constructor keeps the caller's list as filtered and a shallow clone as items, the
 * master copy that filtering reads. initListAndSort sorts both lists, inserts favorites from a
 * resource array, and builds alphaIndexer (uppercase first letter to first position) and sections
 * (sorted letters, with "+" last). ServiceFilter builds a prefix-matched list from items,
 * publishResults swaps it in, and notifyDataSetInvalidated rebuilds the index from filtered. The
 * list passed in must be an ArrayList because of the cast.
 */
package com.fenvedex.saaspass.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class AuthenticatorChooserAdapter extends ArrayAdapter<NewPublicService> implements SectionIndexer {
	/**
	 * Starts empty so getSections returns an empty array until the index is built.
	 */
	private String[] sections = new String[] {};
	/**
	 * Sized to items in initListAndSort; index 0 is forced true, and getView sets an entry true
	 * whenever it shows that row's header.
	 */
	private boolean[] isHeaderVisible;
	private final boolean enableSections;

	private final List<NewPublicService> items;
	private final Context context;
	private final LayoutInflater inflater;
	private Filter filter;
	private List<NewPublicService> filtered;

	private boolean isPassManager;

	private HashMap<String, Integer> alphaIndexer; // stores the positions for the start of each alphabet

	@SuppressWarnings("unchecked")
	public AuthenticatorChooserAdapter(final Context context, final List<NewPublicService> items,
			final boolean enableSections, final boolean pissManager) {
		super(context, R.layout.settings_list_item, items);
		this.context = context;
		this.filtered = items;
		// ArrayList.clone is shallow, so items and filtered hold the same elements, but later
		// inserts into one list do not change the other.
		this.items = (ArrayList<NewPublicService>) ((ArrayList<NewPublicService>) this.filtered).clone();
		this.enableSections = enableSections;
		filter = new ServiceFilter();

		isPassManager = pissManager;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initListAndSort();

	}

	public void initListAndSort() {
		if (enableSections) {

			alphaIndexer = new HashMap<String, Integer>();
			// NewPublicService serves as the Comparator here, so both lists end up in the same
			// order before favorites are prepended.
			Collections.sort(items, new NewPublicService());
			Collections.sort(filtered, new NewPublicService());

			String[] authenticatorsFavorite;
			String[] passManagersFavorite;

			authenticatorsFavorite = context.getResources().getStringArray(R.array.FAVORITE_AUTHENTICATOR_LIST);
			passManagersFavorite = context.getResources().getStringArray(R.array.FAVORITE_PASS_MANAGER_LIST);

			// Favorites go in at indices 0..n-1 in resource-array order, ahead of the sorted
			// entries; each list gets its own created object per favorite.
			if (!isPassManager) {

				// adding favorite authenticators
				for (int i = 0; i < authenticatorsFavorite.length; i++) {
					items.add(i, NewPublicService.createMostUsedService(authenticatorsFavorite[i]));
					filtered.add(i, NewPublicService.createMostUsedService(authenticatorsFavorite[i]));
				}
			} else {
				// adding favorite pass managers
				for (int i = 0; i < passManagersFavorite.length; i++) {
					items.add(i, NewPublicService.createMostUsedService(passManagersFavorite[i]));
					filtered.add(i, NewPublicService.createMostUsedService(passManagersFavorite[i]));
				}
			}

			isHeaderVisible = new boolean[items.size()];

			try {
				// Scanning from the end means each put overwrites the letter with a smaller index,
				// leaving its first position. Example: "Apple", "Avast", "Box" gives A→0 and B→2.
				// Blank or null names are skipped, and an exception stops the scan after printing
				// its stack trace.
				for (int i = filtered.size() - 1; i >= 0; i--) {
					String s = filtered.get(i).getN();
					if (s != null && !s.trim().isEmpty()) {
						String ch = s.trim().substring(0, 1);
						ch = ch.toUpperCase();
						alphaIndexer.put(ch, i);
						isHeaderVisible[i] = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isHeaderVisible[0] = true;

			Iterator<String> keys = alphaIndexer.keySet().iterator(); // get all keys
			ArrayList<String> sectionList = new ArrayList<String>();
			while (keys.hasNext()) {
				String key = keys.next();

				// "+" is appended as the last section
				if (!key.equals("+")) {
					sectionList.add(key);
				}
			}
			Collections.sort(sectionList); // sort alphabetically
			sectionList.add("+");
			sections = new String[sectionList.size()]; // simple conversion to array
			sectionList.toArray(sections);

		}
	}

	/**
	 * Returns null when filtered is null or the position is not below its size.
	 */
	public NewPublicService getService(int pi_Position) {
		if (this.filtered == null) {
			return null;
		}
		if (pi_Position < this.filtered.size() && this.filtered.size() != 0) {
			return this.filtered.get(pi_Position);
		} else {
			return null;
		}
	}

	public boolean isHeaderVisible(int position) {

		return isHeaderVisible[position];
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored; the settings layout is
		// used only if that inflate returns null.
		View v = inflater.inflate(R.layout.country_chooser_list_item, parent, false);
		if (v == null) {
			v = inflater.inflate(R.layout.settings_list_item, null);
		}

		TextView text1;
		TextView text2;
		ImageView addImage;
		NewPublicService service = filtered.get(position);
		final TextView text;
		if (service != null) {
			text1 = (TextView) v.findViewById(R.id.text1);
			text2 = (TextView) v.findViewById(R.id.text2);
			addImage = (ImageView) v.findViewById(R.id.image_view_add);
			if (text1 != null) {

				// "$" and "+ " are stripped for display. The "Custom" row gets pixel margins (left
				// 80 on normal screens, 100 otherwise, top 35) and shows the add image.
				text1.setText(service.getN().replace("$", "").replace("+ ", ""));
				if (text1.getText().equals("Custom")) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// here reading screen categories
					int screenSize = getContext().getResources().getConfiguration().screenLayout
							& Configuration.SCREENLAYOUT_SIZE_MASK;
					if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
						params.setMargins(80, 35, 0, 0);
					} else {
						params.setMargins(100, 35, 0, 0);
					}

					text1.setLayoutParams(params);
					addImage.setVisibility(View.VISIBLE);
				}
			}

			// Display category text for the first letter
			if (enableSections && isHeaderVisible1(position)) {
				text = (TextView) v.findViewById(R.id.header_text);
				text.setText(sections[getSectionForPosition(position)].replace("$", "\u2606"));
				text.setVisibility(View.VISIBLE);
				isHeaderVisible[position] = true;
			} else {
				text = (TextView) v.findViewById(R.id.header_text);
				try {
					text.setText(sections[getSectionForPosition(position)].replace("$", "\u2606"));
				} catch (NullPointerException e) {
				}
				text.setVisibility(View.GONE);
			}
		}

		return v;
	}

	/**
	 * True when this row's lowercase first letter differs from the next row's, e.g. "Avast"
	 * followed by "Box". The last row gives false, as does an exception such as an empty name.
	 */
	private boolean isHeaderVisible1(final int position) {

		try {
			if (position < (filtered.size() - 1)) {
				if (filtered.get(position).getN().substring(0, 1).toLowerCase()
						.equals(filtered.get(position + 1).getN().substring(0, 1).toLowerCase())) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		if (enableSections) {
			String key = "";
			alphaIndexer.clear();
			for (int i = filtered.size() - 1; i >= 0; i--) {

				String ch = filtered.get(i).getN().substring(0, 1);
				ch = ch.toUpperCase();

				alphaIndexer.put(ch, i);
			}
			Iterator<String> keys = alphaIndexer.keySet().iterator(); // get all keys
			ArrayList<String> sectionList = new ArrayList<String>();
			while (keys.hasNext()) {
				key = keys.next();
				// "+" is appended as the last section
				if (!key.equals("+")) {
					sectionList.add(key);
				}
			}
			Collections.sort(sectionList); // sort alphabetically
			sectionList.add("+");
			sections = new String[sectionList.size()]; // simple conversion to array
			sectionList.toArray(sections);
			super.notifyDataSetChanged();
		}
	}

	@Override
	public int getPositionForSection(final int section) {

		if (!enableSections) {
			return 0;
		}

		String letter = sections[section];
		// Gives the first position recorded for that section's letter.
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(final int position) {
		if (!enableSections) {
			return 0;
		}

		// If there is no item for current section, previous section will be selected
		int prevSection = 0;
		// Returns the last section whose start is not past position. Example: sections A(0), B(2),
		// +(5) and position 3 give B.
		for (int i = 0; i < sections.length; i++) {
			if (getPositionForSection(i) > position && prevSection <= position) {
				return prevSection;
			}
			prevSection = i;
		}
		return prevSection;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public Filter getFilter() {
		// The filter is made in the constructor; this recreates it only if the field has been
		// nulled.
		if (filter == null) {
			filter = new ServiceFilter();
		}
		return filter;
	}

	private class ServiceFilter extends Filter {
		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {
			FilterResults results = new FilterResults();
			// Prefix found
			if (prefix != null && prefix.toString().length() > 0) {
				ArrayList<NewPublicService> resultAuthenticators = new ArrayList<NewPublicService>();
				ArrayList<NewPublicService> tmpAuthenticatorNodes = new ArrayList<NewPublicService>();
				synchronized (this) {
					tmpAuthenticatorNodes.addAll(items);
				}
				int counter = tmpAuthenticatorNodes.size();
				NewPublicService authenticatorNode;

				for (int i = 0; i < counter; i++) {

					authenticatorNode = tmpAuthenticatorNodes.get(i);
					if (i == 0) {
						resultAuthenticators.add(authenticatorNode);
					}
					if ((authenticatorNode.getN().toLowerCase().startsWith(prefix.toString().toLowerCase()) && !authenticatorNode
							.getN().contains("$")) || authenticatorNode.getN().toLowerCase().startsWith("+")) {
						resultAuthenticators.add(authenticatorNode);
					}
				}

				results.count = resultAuthenticators.size();
				results.values = resultAuthenticators;
			}
			else {
				// An empty or null prefix returns items itself, not a copy.
				synchronized (this) {
					results.values = items;
					results.count = items.size();
				}
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// The count is read before clear() empties the adapter, and the adapter is then
			// refilled from filtered; the final notifyDataSetInvalidated rebuilds the sections for
			// the new contents.
			filtered = (ArrayList<NewPublicService>) results.values;
			notifyDataSetChanged();
			int counter;
			counter = filtered.size();
			clear();
			for (int i = 0; i < counter; i++) {
				add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}

	}
}
