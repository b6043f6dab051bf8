/*
 * Shows the authenticators available for removal in a ListView, using the remove-list layout
 * shared with the other remove screens. View creation only sets the title and finds the list.
 * onResume reloads the data each time, from SettingsRemoveDataActivity's list when that activity
 * hosts the fragment and from the DB otherwise. It then builds a new adapter, sizes the list and
 * registers the adapter with the Engine singleton so it can be reached outside this fragment.
 */
package com.fenvedex.saaspass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.adapters.AuthenticatorRemoveAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoveAuthenticator.
 * 
 * 
 * RemoveAuthenticator is used in removing authenticators from front end
 * UI(Setting UI).
 * 
 * 
 */
public final class RemoveAuthenticator extends Fragment {

	private List<Authenticator> listAuth = new ArrayList<Authenticator>();
	private ListView listViewAuthRemove;

	private AuthenticatorRemoveAdapter adapter;

	private Bundle savedInstanceState;

	private View thisView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remove_list, container,
				false);

		((TextView) view.findViewById(R.id.fragment_remove_tit))
				.setText(R.string.CAPSULE_AUTHENTICATOR_TIT);
		view.findViewById(R.id.header);

		// The list id is the one defined by the shared remove layout, even though the rows here
		// are authenticators.
		listViewAuthRemove = (ListView) view.findViewById(R.id.lvRemoveEmail);

		thisView = view;
		this.savedInstanceState = savedInstanceState;
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof SettingsRemoveDataActivity) {
			// When the host is SettingsRemoveDataActivity, its list is used instead of a fresh DB
			// read, so both work from the same data.
			listAuth = ((SettingsRemoveDataActivity) getActivity())
					.getListAuth();
		} else {
			listAuth = DBController
					.getAllAuthenticators(getActivity().getApplicationContext());
		}

		// A new adapter is created on every resume. It receives both the application context and
		// the activity, plus the ListView itself.
		adapter = new AuthenticatorRemoveAdapter(getActivity()
				.getApplicationContext(), getActivity(),
				R.layout.authenticator_remove_list_item, listAuth,
				listViewAuthRemove);

		listViewAuthRemove.setAdapter(adapter);
		// Runs after setAdapter so the new adapter's rows are available when the list height is
		// set.
		Utility.setListViewHeightBasedOnChildren(listViewAuthRemove);
		adapter.notifyDataSetChanged();
		// Engine always holds the adapter from the most recent resume. Each resume replaces the
		// one before.
		Engine.getInstance().setAuthRemoveAdapter(adapter);
	}
}
