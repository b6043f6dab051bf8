/*
 * Displays one pending action as an icon with a label and lets the user approve it by tapping the
 * icon. newInstance stores the ActionData, the id of the node that sent it and the page position
 * in fields, and onCreateView reads them. The click handler then passes the action id, an
 * ACTION_APPROVAL message type and the sender node id on to DelayedConfirmationActivity.
 */
package com.fenvedex.saaspass.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvedex.saaspass.DelayedConfirmationActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.enums.WearRequestType;
import com.fenvedex.saaspass.models.ActionData;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActionFragment extends Fragment {

    private ActionData actionData;
    private String senderNodeID;
    private int position;

    public void setActionData(ActionData actionData) {
        this.actionData = actionData;
    }

    public void setSenderNodeID(String senderNodeID) {
        this.senderNodeID = senderNodeID;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * All three values live in fields, so this factory or the setters must be used before the
     * fragment creates its view.
     */
    public static ActionFragment newInstance(ActionData actionData, String senderNodeID, int position) {
        ActionFragment fragment = new ActionFragment();
        fragment.setActionData(actionData);
        fragment.setSenderNodeID(senderNodeID);
        fragment.setPosition(position);
        return fragment;
    }
    public ActionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_action, container, false);
        if (actionData == null) {
            // Fields are lost when the framework recreates this fragment; show the bare layout.
            return v;
        }
        ImageView img = (ImageView)v.findViewById(R.id.imgIcon);
        img.setImageResource(actionData.getImageResourceID());
        TextView txtAction = (TextView)v.findViewById(R.id.txtAction);
        txtAction.setText(actionData.getAction());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored at position 0. For example, a fragment built with position 0
                // never opens the confirmation screen, while one built with position 1 or higher
                // does.
                if (position > 0) {
                    //start activity for progressView for proccess
                    Intent startIntent = new Intent(getActivity(), DelayedConfirmationActivity.class);
                    startIntent.putExtra("EXTRA_ACTION_ID", actionData.getID());
                    startIntent.putExtra("EXTRA_MESSAGE_TYPE", WearRequestType.ACTION_APPROVAL.name());
                    startIntent.putExtra("EXTRA_SENDER_NODE_ID", senderNodeID);
                    // The request is started from the hosting activity with request code 0, so
                    // that activity, not this fragment, receives the result.
                    getActivity().startActivityForResult(startIntent, 0);
                }
            }
        });
        return v;
    }


}
