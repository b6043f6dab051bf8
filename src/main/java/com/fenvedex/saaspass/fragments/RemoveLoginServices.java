/*
 * Shows the computer login services available for removal, using the same remove-list layout as
 * the other remove screens. onCreateView sets the title and finds the list. onResume reloads the
 * services, from SettingsRemoveDataActivity when it hosts the fragment and from the DB otherwise.
 * It records their count in the Engine singleton, then attaches a new adapter, sizes the list and
 * registers the adapter with Engine.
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
import com.fenvedex.saaspass.adapters.RemoveLoginServiceAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoveLoginServices.
 * 
 * 
 * RemoveLoginServices is used in removing computer login services from front
 * end UI(Setting UI).
 * 
 * 
 */
public final class RemoveLoginServices extends Fragment {

	private ListView listViewRemoveLoginService;
	/**
	 * Holds ComputerLogin items despite its name. It is replaced on every resume.
	 */
	private List<ComputerLogin> listAuth = new ArrayList<ComputerLogin>();

	private RemoveLoginServiceAdapter adapter;
	private Bundle savedIS;
	private View thisView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remove_list, container,
				false);
		savedIS = savedInstanceState;
		thisView = view;

		listViewRemoveLoginService = (ListView) view
				.findViewById(R.id.lvRemoveEmail);
		((TextView) view.findViewById(R.id.fragment_remove_tit))
				.setText(R.string.CAPSULE_PC_LOGIN_TIT);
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
			// The host activity's login-service list is used when available, so this screen and
			// the activity share the same items.
			listAuth = ((SettingsRemoveDataActivity) getActivity())
					.getLoginServices();
		} else {
			listAuth = DBController
					.getLoginServiceAuthenticators(getActivity()
							.getApplicationContext());
		}

		// The count is taken before the adapter is built. The list must be non-null here, and the
		// count is refreshed on every resume.
		Engine.getInstance().setLoginServicesCount(listAuth.size());
		// The row layout is the authenticator remove item. The adapter also receives the ListView,
		// and a new adapter is created each time.
		adapter = new RemoveLoginServiceAdapter(getActivity()
				.getApplicationContext(), getActivity(),
				R.layout.authenticator_remove_list_item, listAuth,
				listViewRemoveLoginService);
		
		listViewRemoveLoginService.invalidate();
		
		listViewRemoveLoginService.setAdapter(adapter);
		// Runs after setAdapter so the height is computed from the new adapter's rows.
		Utility.setListViewHeightBasedOnChildren(listViewRemoveLoginService);

		adapter.notifyDataSetChanged();
		// Engine keeps only the adapter from the most recent resume.
		Engine.getInstance().setRemoveLoginServiceAdapter(adapter);
	}
}
