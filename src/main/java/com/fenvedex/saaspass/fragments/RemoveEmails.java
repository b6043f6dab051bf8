/*
 * Shows the email addresses available for removal in a ListView within the shared remove layout.
 * onCreateView sets the title and finds the list. On each resume the addresses come from
 * SettingsRemoveDataActivity when it hosts the fragment, or from all emails in the DB otherwise. A
 * new adapter is then built, attached and registered with the Engine singleton before the list
 * height is adjusted and the adapter notified.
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
import com.fenvedex.saaspass.adapters.EmailRemoveAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * RemoveEmails.
 * 
 * 
 * RemoveEmails is used in removing emails from front end UI(Setting UI).
 * 
 * 
 */
public final class RemoveEmails extends Fragment {

	private List<EmailAddress> listEmails = new ArrayList<EmailAddress>();
	private ListView listViewRemoveEmail;
	/**
	 * Static, so the latest adapter stays reachable through the class after the fragment is gone.
	 * Each onResume overwrites it, and the same instance is also stored in Engine.
	 */
	public static EmailRemoveAdapter emailRemoveAdapter;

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
				.setText(R.string.CAPSULE_EMAIL_TIT);
		listViewRemoveEmail = (ListView) view.findViewById(R.id.lvRemoveEmail);
		view.findViewById(R.id.header);

		this.savedInstanceState = savedInstanceState;
		thisView = view;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() instanceof SettingsRemoveDataActivity) {
			// The host activity's list takes priority, so the rows match the data
			// SettingsRemoveDataActivity holds.
			listEmails = ((SettingsRemoveDataActivity) getActivity())
					.getListEmails();
		} else {

			// This fallback reads all emails from the DB, not just verified ones.
			listEmails = DBController
					.getAllEmails(getActivity().getApplicationContext());
		}

		// The adapter receives the ListView as well as the data, and a new one replaces the
		// previous adapter on every resume.
		emailRemoveAdapter = new EmailRemoveAdapter(getActivity()
				.getApplicationContext(), getActivity(),
				R.layout.simple_remove_list_item, listEmails, listViewRemoveEmail);
		listViewRemoveEmail.setAdapter(emailRemoveAdapter);
		Engine.getInstance().setEmailRemoveAdapter(emailRemoveAdapter);
		// Called after setAdapter, so the height is based on the newly attached adapter.
		Utility.setListViewHeightBasedOnChildren(listViewRemoveEmail);
		emailRemoveAdapter.notifyDataSetChanged();
	}
}
