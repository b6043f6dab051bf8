/*
 * Shows the stored phone numbers as a removable list. onCreateView inflates the shared remove-list
 * layout and keeps its ListView and root view. onResume sets the title on that root view, so it
 * relies on onCreateView having run. It then takes the numbers from a SettingsRemoveDataActivity
 * host, or from the database for any other host, and passes them to updateView. updateView reports
 * the count to Engine and rebuilds the adapter for the list.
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
import com.fenvedex.saaspass.adapters.RemoveMobileNumbersAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The RemovePhoneNumbers fragment.
 */
public final class RemovePhoneNumbers extends Fragment  {

    private ListView listViewRemovePhone;
    private Bundle savedIS;
    private View thisView;
    private List<com.fenvedex.saaspass.model.Phone> phoneList = new ArrayList<Phone>();
    /**
     * Static, so it is shared by every instance and holds whichever adapter updateView built most
     * recently.
     */
    public static RemoveMobileNumbersAdapter adapter;
    private com.fenvedex.saaspass.model.Phone phone = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIS) {

        View v = inflater.inflate(R.layout.fragment_remove_list, container, false);

        listViewRemovePhone = (ListView) v.findViewById(R.id.lvRemoveEmail);
        this.savedIS = savedIS;
        thisView = v;
        return v;
    }

    /**
     * Sets the phone numbers list to the pass values and refresh
     * the view.
     * 
     * @param phones
     */
    public void updateView(List<Phone> phones) {
        phoneList = phones;

        // The count is taken before the adapter is built; for example, three phones report 3. A
        // null list would throw here.
        Engine.getInstance().setPhoneNumbersCount(phoneList.size());
        adapter = new RemoveMobileNumbersAdapter(getActivity().getApplicationContext(), getActivity(), R.layout.simple_remove_list_item,
                phoneList, listViewRemovePhone);
        // A new adapter is built on each call instead of updating the old one, so a shorter list,
        // even an empty one, replaces the earlier rows completely.
        listViewRemovePhone.setAdapter(adapter);
        Utility.setListViewHeightBasedOnChildren(listViewRemovePhone);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done here rather than in onCreateView, so thisView must already be set when the fragment
        // resumes.
        TextView textViewName = (TextView) thisView.findViewById(R.id.fragment_remove_tit);
        textViewName.setText(R.string.CAPSULE_MOBILE_NUMBER_TIT);

        View headerView = thisView.findViewById(R.id.header);

        if(getActivity() instanceof SettingsRemoveDataActivity) {
            phoneList = ((SettingsRemoveDataActivity)getActivity()).getListPhone();
        } else {
            phoneList = DBController.getAllPhones(getActivity().getApplicationContext());
        }
        updateView(phoneList);
    }
}
