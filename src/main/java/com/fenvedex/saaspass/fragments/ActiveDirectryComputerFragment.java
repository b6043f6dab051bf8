/*
 * Shows an account's active directory computers in a list and starts the flow for adding one.
 * onCreateView calls init before setListAdapter because init sets the account and the list view
 * that setListAdapter then reads. Tapping the header puts a blank computer, the account and a null
 * session into the Engine singleton before it shows DialogAddNew. The outcome arrives through
 * onActiveDirectoryComputerAdded. That method either shows an error dialog or reloads the list
 * from the account.
 */
package com.fenvedex.saaspass.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.ActiveDirectoryComputerAdapter;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.DialogAddNew;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.interfaces.ActiveDirectoryComputerListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;

import java.util.List;

/**
 * ActiveDirectryComputerFragment.
 * 
 *
 * Lists the active directory computers of an account and lets the user add
 * new ones.
 */
public final class ActiveDirectryComputerFragment extends Fragment implements
		ActiveDirectoryComputerListener, View.OnTouchListener, View.OnClickListener {

	/**
	 * Account whose computers are shown. init sets it, and setListAdapter, onClick and
	 * onActiveDirectoryComputerAdded all dereference it, so it must be non-null once init has run.
	 */
	private Account acc;
	private ListView list;
	private ActiveDirectoryComputerAdapter adapter;
	private RelativeLayout header;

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
		View view = inflater.inflate(
				R.layout.fragment_active_directory_computer, container, false);
		init(view);
		setListAdapter();
		return view;
	}

	/**
	 * initialize view
	 * 
	 * @param view
	 */
	private void init(View view) {

		header = (RelativeLayout) view.findViewById(R.id.header);
		list = (ListView) view.findViewById(R.id.listADComputers);

		// Both forms use the key "extra_account". The JSON string form is tried first.
		// Bundle.getString returns null when the value under the key is not a String, which leads
		// to the parcelable fallback below.
		Bundle bundle = getActivity().getIntent().getExtras();
		String extras = null;
		if (bundle != null) {
			extras = bundle.getString("extra_account");
		}

		if (extras != null) {
			Gson gson = new Gson();
			acc = gson.fromJson(extras, Account.class);
		}

		// fall back to the account passed as a parcelable
		if (acc == null) {
			acc = getActivity().getIntent()
					.getParcelableExtra("extra_account");
		}

		// onTouch consumes ACTION_MOVE events, so drags on the list never reach the ListView's own
		// touch handling.
		list.setOnTouchListener(this);
		header.setOnClickListener(this);
	}

	private void setListAdapter() {
		// The list is read from the account using the application context, not the activity. The
		// adapter also receives the ListView itself.
		List<ActiveDirectoryComputer> computers = acc
				.getActiveDirectoryComputers(getActivity()
						.getApplicationContext());
		adapter = new ActiveDirectoryComputerAdapter(getActivity(),
				R.layout.active_directory_computer_item, computers, list);

		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActiveDirectoryComputerAdded(boolean alreadyExists,
			ActiveDirectoryComputer computer) {
		// When alreadyExists is true, the error text is AC_COMPUTER_ALREADY_EXISTS_ERROR_MSG with
		// the computer's name formatted in. The list is left unchanged.
		if (alreadyExists) {
			ErrorDialog.getInstance(
					getActivity(),
					getString(
							R.string.AC_COMPUTER_ALREADY_EXISTS_ERROR_MSG,
							computer.getComputerName()));
		} else {
			// The full list is fetched again from the account instead of appending the computer
			// argument, so the rows match whatever the account now returns. The adapter is then
			// reattached and notified.
			List<ActiveDirectoryComputer> computers = acc
					.getActiveDirectoryComputers(getActivity()
							.getApplicationContext());
			adapter.refreshView(computers);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private class InitServicesInBackground extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			return null;
		}

	}

	@Override
	public void onClick(View v) {
		// The new computer carries this account's id and app key, with null, an empty string and
		// false for its other arguments. Engine is seeded with it, a cleared session and the
		// current account before the dialog is shown.
		ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null,
				acc.getAccId(), acc.getAppKey(), "", false);
		Engine.getInstance().setActiveDirectoryComputer(computer);
		Engine.getInstance().setSession(null);
		Engine.getInstance().setCurrentAccount(acc);

		DialogAddNew dialogAddNew = DialogAddNew.getInstance(
				getString(R.string.PG_ADD_NEW_COMPUTER_TITLE),
				getString(R.string.GENERIC_BTN_SAVE),
				getString(R.string.GENERIC_BTN_CANCEL));
		DialogControler.showDialog(getActivity(), dialogAddNew);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only for ACTION_MOVE. Down, up and other events return false and go on to
		// the list as usual.
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}

}
