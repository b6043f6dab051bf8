/*
 * Lists the verified phone numbers from the local DB as rows inflated into a LinearLayout. Tapping
 * a number sends a PHONE_RECOVERY request with the ADD_RECOVERY confirmation code. The header
 * starts MobileNumberAddActivity with the edit flag set to false. Rows are built once in
 * onCreateView through UpdateView and addItem. onResume does not rebuild them, so numbers verified
 * elsewhere appear only when the view is created again.
 */
package com.fenvedex.saaspass.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvedex.saaspass.MobileNumberAddActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * RecoveryPhoneNumbersListFragment.
 * 
 * 
 * Lists the verified mobile numbers from the local DB; tapping one sends a
 * request to add it as a recovery number. The header opens the screen for
 * adding a new number.
 * 
 * 
 */
public final class RecoveryPhoneNumbersListFragment extends Fragment {

	/**
	 * Container that holds one inflated row per phone. There is no adapter.
	 */
	private LinearLayout list;
	private List<Phone> listPhone = new ArrayList<Phone>();;
	/**
	 * Kept so addItem can inflate rows with getLayoutInflater(savedIS).
	 */
	private Bundle savedIS;

	private String fromExtras;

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
		View generalFragmentLayout = inflater.inflate(
				R.layout.fragment_setup_recovery_mobilenumber_list, container,
				false);
		savedIS = savedInstanceState;

		list = (LinearLayout) generalFragmentLayout.findViewById(R.id.fragment);
		RelativeLayout header = (RelativeLayout) generalFragmentLayout
				.findViewById(R.id.header);

		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), MobileNumberAddActivity.class);
				// The edit flag is passed as false under the
				// MobileNumberAddActivity.ACTION_TYPE_EDIT key.
				intent.putExtra(MobileNumberAddActivity.ACTION_TYPE_EDIT, false);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// The list is loaded once at view creation and passed straight to UpdateView.
		listPhone = DBController.getAllVerifiedPhones(getActivity()
				.getApplicationContext());
		UpdateView(listPhone);

		return generalFragmentLayout;
	}

	/**
	 * adds item in list
	 * 
	 * @param phone
	 * @param lastOne
	 */
	private void addItem(final Phone phone, boolean lastOne) {
		RelativeLayout layout = (RelativeLayout) getLayoutInflater(savedIS)
				.inflate(R.layout.simple_list_item_3, null);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new Connection for the tapped phone and shows the
				// PHONE_RECOVERY dialog. It then executes with two string parameters: the request
				// type name and the ADD_RECOVERY confirmation code as a string.
				Connection conn = new Connection(getActivity(), phone);
				conn.showDialog(RequestType.PHONE_RECOVERY);
				conn.execute(
						RequestType.PHONE_RECOVERY.name(),
						RecoveryConfirmationStatus.ADD_RECOVERY
								.getConfirmationCode().toString());
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(
						R.dimen.global_list_item_height));
		layout.setLayoutParams(params);
		// Only the row passed lastOne = true gets the last-row selector background.
		if (lastOne) {
			layout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.last_row_selector));
		}
		TextView txt1 = (TextView) layout.findViewById(R.id.text1);
		txt1.setText(phone.getPhoneNumber());

		list.addView(layout);
	}

	/**
	 * adds a row for each phone in the list
	 * 
	 * @param list
	 */
	public void UpdateView(List<Phone> list) {
		// Only appends rows. Calling it again without removing the existing views adds a duplicate
		// row for every phone. For 2 phones, index 0 passes false and index 1 passes true. An
		// empty list adds nothing.
		for (int i = 0; i < list.size(); i++) {
			if (i == (list.size() - 1)) {
				addItem(list.get(i), true);
			} else {
				addItem(list.get(i), false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The phone list is dropped and the container cleared before super.onDestroy. The fragment
		// must not touch either field after this.
		listPhone = null;
		list.removeAllViews();
		list = null;

		super.onDestroy();
	}
}
