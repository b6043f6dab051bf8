/*
 * Shows one account as a card. The fragment inflates the card layout and fills its icon, username,
 * OTP and app-name views from an AccountsData set by newInstance. The data sits in plain fields
 * rather than in the arguments Bundle, so it is present only on an instance built through
 * newInstance or the setters before its view is created.
 */
package com.fenvedex.saaspass.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.models.AccountsData;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountsActionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountsActionFragment extends Fragment {

    private AccountsData actionData;
    private ImageView img;
    private GoogleApiClient googleApiClient;
    private int type;
    private Activity activity;

    public void setActionData(AccountsData actionData) {
        this.actionData = actionData;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AccountsActionFragment() {
        // Required empty public constructor
    }

    /**
     * The factory copies the three values into fields before returning, and the fragment must be
     * added after this so that onCreateView sees them.
     */
    public static AccountsActionFragment newInstance(AccountsData actionData, GoogleApiClient googleApiClient, int type) {
        AccountsActionFragment fragment = new AccountsActionFragment();
        fragment.setActionData(actionData);
        fragment.setGoogleApiClient(googleApiClient);
        fragment.setType(type);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.accounts_card_item, container, false);
        img = (ImageView) v.findViewById(R.id.imgIcon);

        TextView txtAction = (TextView) v.findViewById(R.id.txtAction);
        TextView txtTitle = (TextView) v.findViewById(R.id.title);
        TextView txtOtp = (TextView) v.findViewById(R.id.txtOtp);

        activity = getActivity();

        // Without data the views stay as the layout defines them, and returning early avoids
        // calling methods on a null AccountsData.
        if (actionData == null) {
            return v;
        }

        img.setImageBitmap(actionData.getImage());
        // The username goes into the view with id txtAction, not into a view named for the user.
        txtAction.setText(actionData.getUsername());
        txtOtp.setText(actionData.getOtp());
        txtTitle.setText(actionData.getAppName());


        return v;
    }


}
