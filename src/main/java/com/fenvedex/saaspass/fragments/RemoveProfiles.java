/*
 * Shows registration profiles as a removable list. onCreateView inflates the shared remove-list
 * layout, titles it and keeps the ListView. Each onResume reloads the profiles, from a
 * SettingsRemoveDataActivity host when that is the host and from the database otherwise. It then
 * builds a new adapter, attaches it and registers it with Engine before sizing the list.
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
import com.fenvedex.saaspass.adapters.ProfileRemoveAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The RemoveProfiles fragment.
 */
public final class RemoveProfiles extends Fragment {

    private List<Profile> listProfile = new ArrayList<Profile>();
    private View thisView;
    private ListView listViewRemoveProfile;
    private Bundle savedInstanceState;
    private ProfileRemoveAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.fragment_remove_list, container, false);
        TextView textViewName = (TextView) v.findViewById(R.id.fragment_remove_tit);
        textViewName.setText(R.string.CAPSULE_REGISTRATION_PROFILE_TIT);
        listViewRemoveProfile = (ListView) v.findViewById(R.id.lvRemoveEmail);
        thisView = v;
        this.savedInstanceState = savedInstanceState;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host's list takes priority so the rows match the data that activity is working on.
        if(getActivity() instanceof SettingsRemoveDataActivity) {
            listProfile = ((SettingsRemoveDataActivity)getActivity()).getListProfiles();
        } else {
            listProfile = DBController.getAllProfiles(getActivity().getApplicationContext());
        }

        // Uses the same row layout as the password-manager list; a new adapter is created on every
        // resume.
        adapter = new ProfileRemoveAdapter(getActivity().getApplicationContext(), getActivity(), R.layout.authenticator_remove_list_item,
                listProfile, listViewRemoveProfile);
        listViewRemoveProfile.setAdapter(adapter);
        // Registration comes before the height adjustment here, so Engine already holds the new
        // adapter when the list is resized.
        Engine.getInstance().setProfileRemoveAdapter(adapter);

        Utility.setListViewHeightBasedOnChildren(listViewRemoveProfile);
        adapter.notifyDataSetChanged();

    }
}
