/*
 * Shows the password-manager entries (Authenticator items) as a removable list. onCreateView
 * inflates the shared remove-list layout, sets the title and keeps the ListView. onResume then
 * chooses a data source: the host's list when the host is a SettingsRemoveDataActivity, otherwise
 * the database. It builds a fresh adapter, sizes the ListView and registers the adapter with the
 * Engine singleton. update() repeats that refresh but always reloads from the database, so it
 * needs an attached activity and a view already created.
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
import com.fenvedex.saaspass.adapters.PasswordManagerRemoveAdapter;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The RemovePasswordManager fragment.
 */
public class RemovePasswordManager extends Fragment {

    /**
     * Starts empty and is replaced, not cleared, on every onResume or update; each new adapter is
     * built around whichever list is current.
     */
    private List<Authenticator> listPasswordManager = new ArrayList<Authenticator>();
    private View thisView;
    private ListView listViewPassManagerRemove;
    private Bundle savedInstanceState;
    private PasswordManagerRemoveAdapter adapter;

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
        View v;

        v = inflater.inflate(R.layout.fragment_remove_list, container, false);

        TextView textViewName = (TextView) v.findViewById(R.id.fragment_remove_tit);
        textViewName.setText(R.string.CAPSULE_LOGIN_ITEM_TIT);
        View headerView = v.findViewById(R.id.header);
        // The view id is shared with the other remove fragments because they all inflate the same
        // layout; onResume and update depend on this field being set here first.
        listViewPassManagerRemove = (ListView) v.findViewById(R.id.lvRemoveEmail);
        thisView = v;
        this.savedInstanceState = savedInstanceState;
        return v;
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

        // The host's own list is preferred so the screen matches what that activity holds, which
        // may not yet be in the database.
        if(getActivity() instanceof SettingsRemoveDataActivity) {
            listPasswordManager = ((SettingsRemoveDataActivity)getActivity()).getListPasswordManager();
        } else {
            listPasswordManager = DBController.getAllPasswordManager(getActivity().getApplicationContext());
        }

        adapter = new PasswordManagerRemoveAdapter(getActivity().getApplicationContext(), getActivity(), R.layout.authenticator_remove_list_item,
                listPasswordManager, listViewPassManagerRemove);
        listViewPassManagerRemove.setAdapter(adapter);
        // Runs after setAdapter so the helper works on the adapter just attached rather than the
        // previous one.
        Utility.setListViewHeightBasedOnChildren(listViewPassManagerRemove);

        adapter.notifyDataSetChanged();

        // Engine keeps only the latest adapter, so each refresh replaces the one registered
        // before.
        Engine.getInstance().setPassManagerRemoveAdapter(adapter);

    }

    /**
     * Unlike onResume, this ignores the host activity's list and always rereads the database, for
     * example after an entry has been removed.
     */
    public void update() {

        listPasswordManager = DBController.getAllPasswordManager(getActivity().getApplicationContext());

        adapter = new PasswordManagerRemoveAdapter(getActivity().getApplicationContext(), getActivity(), R.layout.authenticator_remove_list_item,
                listPasswordManager, listViewPassManagerRemove);
        listViewPassManagerRemove.setAdapter(adapter);
        Utility.setListViewHeightBasedOnChildren(listViewPassManagerRemove);

        adapter.notifyDataSetChanged();

        Engine.getInstance().setPassManagerRemoveAdapter(adapter);
    }
}
