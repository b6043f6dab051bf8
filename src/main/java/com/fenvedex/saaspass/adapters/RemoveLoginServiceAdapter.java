/*
 * Shows a mixed list of ComputerLogin items, each either an Authenticator or an Account, in
 * removable rows. getView gets or builds a view holder, then sends each row to a type-specific
 * binder. Authenticator rows show a delete button. Pressing it stores the index on the Engine
 * instance and opens a warning dialog that carries the authenticator's username, id, app name, key
 * and account type to the confirm handler. Account rows show their app icon and have the delete
 * button hidden. removeLoginServices removes an item by index and refreshes the list.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.clicks.RemoveAuthenticatorOnPositiveClick;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class RemoveLoginServiceAdapter extends ArrayAdapter<ComputerLogin> {

    private final LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private ListView listView;
    /**
     * Backing list shared with the ArrayAdapter superclass; it may mix Authenticator and Account
     * entries.
     */
    private List<ComputerLogin> authenticatorList;

    public RemoveLoginServiceAdapter(final Context context, Activity activity, int resourceId,
                                     List<ComputerLogin> authenticatorList, ListView listView) {
        super(context, resourceId, authenticatorList);
        this.context = context;
        this.authenticatorList = authenticatorList;
        this.activity = activity;
        this.listView = listView;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RemoveLoginServiceHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.authenticator_remove_list_item, parent, false);
            // getHolder leaves the view's tag unset, so for a recycled view the tag lookup below
            // usually returns null.
            holder = getHolder(convertView);
        } else {
            holder = (RemoveLoginServiceHolder) convertView.getTag();
            // Null check rebuilds the holder from the view's children whenever no holder was
            // stored, so findViewById runs again on each such bind.
            if (holder == null) {
                holder = getHolder(convertView);
            }
        }

        // Dispatch is by runtime type; an item that is neither Authenticator nor Account is left
        // unbound, and a recycled row keeps what it last showed.
        if (authenticatorList.get(position) instanceof Authenticator) {
            initAuthenticatorView(convertView, holder, (Authenticator) authenticatorList.get(position), position);
        } else if (authenticatorList.get(position) instanceof Account) {
            initAccountView(convertView, holder, (Account) authenticatorList.get(position), position);
        }

        return convertView;

    }

    /**
     * Account rows ask the account to load its own icon at size 48 and never offer removal.
     */
    private void initAccountView(View convertView, RemoveLoginServiceHolder holder, final Account dataAccount, final int position) {
        dataAccount.setIconForAccount(activity, holder.imgIcon, 48);
        holder.txtUsername.setText(dataAccount.getUsername());
        holder.txtComputerName.setText(dataAccount.getAppName());
        // Hiding the button here keeps an Account row from showing a delete button left over from
        // an Authenticator row it was recycled from.
        holder.imgRemove.setVisibility(View.GONE);
    }

    /**
     * Authenticator rows take a fixed drawable resource for the icon and show the username over
     * the computer name.
     */
    private void initAuthenticatorView(View convertView, RemoveLoginServiceHolder holder, final Authenticator dataAuthenticator, final int position) {
        holder.imgIcon.setImageResource(dataAuthenticator.getImageResourceID());
        holder.txtUsername.setText(dataAuthenticator.getUsername());
        holder.txtComputerName.setText(dataAuthenticator.getComputerName());
        // Set to VISIBLE explicitly because a recycled Account row would have left the button
        // GONE.
        holder.imgRemove.setVisibility(View.VISIBLE);

        // Listener captures this row's authenticator and position, so it is replaced on every
        // bind.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Index is recorded on the Engine singleton before the dialog opens, so it names
                // the most recently pressed row.
                Engine.getInstance().setDataPosition(position);
                String passedUsernameText = dataAuthenticator.getUsername();
                Long passedAuthId = dataAuthenticator.getAuthId();
                // AppName
                String passedAppNameText = dataAuthenticator.getAppName();

                // Key is read with the application context at click time, not when the row is
                // bound.
                String passedAppId = dataAuthenticator.getKey(context.getApplicationContext());

                // AccountType
                String passedAccountType = dataAuthenticator.getAccountType();
                WarningDialog dialog = WarningDialog
                        .getInstance(
                                context.getString(R.string.REMOVE_DATA_WARNING_TIT),
                                context.getString(R.string.CONFIRM_DELETE_PC_LOGIN_TEXT));


                // All five values are read at click time and handed to the confirm handler, which
                // receives no reference to the authenticator.
                dialog.setOnPositiveClick(new RemoveAuthenticatorOnPositiveClick(
                        passedUsernameText, passedAuthId,
                        passedAppNameText, passedAppId, passedAccountType));
                DialogControler.showDialog(activity, dialog);
            }
        });
    }

    /**
     * Looks up the four child views of authenticator_remove_list_item; it does not store the
     * holder on the view.
     */
    private RemoveLoginServiceHolder getHolder(View convertView) {
        RemoveLoginServiceHolder holder = new RemoveLoginServiceHolder();
        holder.txtUsername = (TextView) convertView.findViewById(R.id.text1);
        holder.txtComputerName = (TextView) convertView
                .findViewById(R.id.text2);
        holder.imgIcon = (ImageView) convertView
                .findViewById(R.id.img1);
        holder.imgRemove = (ImageView) convertView
                .findViewById(R.id.img2);
        return holder;
    }

    /**
     * Index must be within the backing list, else List.remove throws; the height update runs
     * before the refresh so the ListView is resized for the new row count.
     */
    public void removeLoginServices(int position) {
        authenticatorList.remove(position);
        Utility.setListViewHeightBasedOnChildren(listView);
        notifyDataSetChanged();
    }

    private class RemoveLoginServiceHolder {
        TextView txtUsername;
        TextView txtComputerName;
        ImageView imgRemove;
        ImageView imgIcon;
    }

}
