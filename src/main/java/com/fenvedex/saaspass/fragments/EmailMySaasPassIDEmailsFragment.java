/*
 * Builds a list of the verified email addresses in the local DB by inflating one row per address
 * directly into a LinearLayout, with a footer after the rows. It also pushes the address count
 * into the Engine singleton. Tapping a row runs a Connection request of type
 * EMAIL_SEND_SAASPASS_ID for that address. The "another email" button opens a mailto ACTION_SENDTO
 * intent whose body contains the username from FenveDexService. onDestroy clears image drawables,
 * empties the container and nulls the fields.
 */
package com.fenvedex.saaspass.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * EmailMySaasPassIDEmailsFragment.
 * 
 * 
 * Lists the verified email addresses from the local DB; tapping one asks the
 * server to send the SAASPASS ID to it. The footer button opens an email app
 * to send the ID to another address.
 * 
 */
public final class EmailMySaasPassIDEmailsFragment extends Fragment {

	/**
	 * Rows are added as child views with no adapter, so every row is built up front in
	 * onCreateView. The footer is the last child.
	 */
	private LinearLayout list;
	/**
	 * Kept so addItem can call getLayoutInflater(savedIS) outside onCreateView.
	 */
	private Bundle savedIS;
	private List<EmailAddress> listEmails = new ArrayList<EmailAddress>();

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View generalFragmentLayout = inflater.inflate(
				R.layout.fragment_email_saaspass_list, container, false);
		savedIS = savedInstanceState;

		list = (LinearLayout) generalFragmentLayout.findViewById(R.id.fragment);
		listEmails = DBController.getAllVerifiedEmails(getActivity()
				.getApplicationContext());
		// The count reflects the DB at view creation only. It is not updated later in this
		// fragment.
		Engine.getInstance().setEmailsCount(listEmails.size());

		// Only the final index gets the last-row background. For 3 emails, i = 2 passes true and i
		// = 0 and i = 1 pass false. An empty list adds no rows and leaves only the footer.
		for (int i = 0; i < listEmails.size(); i++) {

			if (i == (listEmails.size() - 1)) {
				addItem(listEmails.get(i), true);
			} else {
				addItem(listEmails.get(i), false);
			}
		}
		LinearLayout footer = (LinearLayout) getLayoutInflater(savedIS)
				.inflate(R.layout.email_saaspassid_footer, null);
		list.addView(footer);
		
		// The lookup covers the whole fragment layout, which by now includes the footer added just
		// above.
		Button bt = (Button) generalFragmentLayout.findViewById(R.id.bt_another_email);

		bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any exception is swallowed, for example when no app handles the intent, so the
				// tap then does nothing visible.
				try {
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, "SAASPASS ID");
					// The username is wrapped in a new String and formatted into the
					// EMAIL_SAASPASS_ID_BODY resource to form the message text.
					String myIdInEmail = getResources()
							.getString(
									R.string.EMAIL_SAASPASS_ID_BODY,
									new String(FenveDexService.getInstance(
											getActivity().getApplicationContext()).getUsername()));
							// Intent.setData clears the type set earlier by setType, so the intent
							// is resolved by its mailto: data with the subject and text as extras.
							i.setData(Uri.parse("mailto:"));
					i.putExtra(Intent.EXTRA_TEXT, myIdInEmail);
				
					startActivity(i);
				} catch (Exception e) {
				}
			}
		});

		return generalFragmentLayout;
	}

	/**
	 * adds item in list
	 * 
	 * @param item
	 * @param lastOne
	 */
	private void addItem(final EmailAddress item, boolean lastOne) {
		RelativeLayout layout = (RelativeLayout) getLayoutInflater(savedIS)
				.inflate(R.layout.simple_list_item_5, null);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap creates a new Connection for the tapped address. The dialog for the
				// request type is shown before execute starts the request.
				Connection conn = new Connection(getActivity(), item);
				conn.showDialog(RequestType.EMAIL_SEND_SAASPASS_ID);
				conn.execute(RequestType.EMAIL_SEND_SAASPASS_ID.toString());
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(
						R.dimen.global_list_item_height));
		layout.setLayoutParams(params);
		// lastOne selects the last-row selector drawable. Other rows keep the background from the
		// layout.
		if (lastOne) {
			layout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.last_row_selector));
		}
		TextView txt1 = (TextView) layout.findViewById(R.id.text1);
		txt1.setText(item.getEmailAddress());

		list.addView(layout);
	}

	/**
	 * releases images and views
	 */
	@Override
	public final void onDestroy() {
		// Walks every child, including the footer. Children without an img1 view return null and
		// are skipped.
		ImageView img;
		for (int i = 0; i < list.getChildCount(); i++) {
			img = (ImageView) list.getChildAt(i).findViewById(R.id.img1);
			if (img != null) {
				img.setImageDrawable(null);
			}

		}
		// The list and container are nulled before super.onDestroy, so nothing in this fragment
		// may use them afterwards.
		listEmails.clear();
		listEmails = null;
		list.removeAllViews();
		list = null;

		super.onDestroy();
	}
}
