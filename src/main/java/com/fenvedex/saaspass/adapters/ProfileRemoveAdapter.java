/*
 * Lists profiles as removable rows, each with a type icon, its name and a delete button. Pressing
 * delete records the row index on the shared Engine instance. It then shows a warning dialog whose
 * positive action gets the profile's email id as text, its name and its id. Active Directory
 * profiles get no delete button. removeProfile drops a row by index, resizes the ListView to its
 * children and refreshes the list.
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
import com.fenvedex.saaspass.dialogs.clicks.RemoveProfileOnPositiveClick;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.util.Utility;

import java.util.List;

public class ProfileRemoveAdapter extends ArrayAdapter<Profile> {

    private final LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private ListView listView;
    private List<Profile> profileList;

    public ProfileRemoveAdapter(final Context context, Activity activity, int resourceId,
                                List<Profile> profileList, ListView listView) {
        super(context, resourceId, profileList);
        this.context = context;
        this.profileList = profileList;
        this.activity = activity;
        this.listView = listView;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row data is read from the list passed to the constructor, which is also the adapter's
        // backing list.
        final Profile dataProfile = profileList.get(position);
        RemoveProfileHolder holder;

        // Rows are inflated once and their child views cached in a holder stored as the tag;
        // recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.authenticator_remove_list_item, parent, false);
            holder = new RemoveProfileHolder();

            holder.txtProfileName = (TextView) convertView
                    .findViewById(R.id.text1);
            holder.txtDismiss = (TextView) convertView.findViewById(R.id.text2);
            holder.imgProfileIcon = (ImageView) convertView
                    .findViewById(R.id.img1);
            holder.imgRemoveProfile = (ImageView) convertView
                    .findViewById(R.id.img2);
            convertView.setTag(holder);
        } else {
            holder = (RemoveProfileHolder) convertView.getTag();
        }
        // Delete button is made visible on every bind because the Active Directory branch hides
        // it, and a recycled row would otherwise stay hidden.
        holder.imgRemoveProfile.setVisibility(View.VISIBLE);

        // CUSTOM and EMAIL profiles share the custom_profile icon; FACEBOOK and ACTIVE_DIRECTORY
        // have their own, and any other type gets other64.
        if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.FACEBOOK.getStatusCode())) {
            holder.imgProfileIcon.setImageResource(R.drawable.icon_facebook);
        } else if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.CUSTOM.getStatusCode()) || dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.EMAIL.getStatusCode())) {
            holder.imgProfileIcon.setImageResource(R.drawable.custom_profile);
        } else if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.ACTIVE_DIRECTORY.getStatusCode())) {
            holder.imgProfileIcon
                    .setImageResource(R.drawable.active_directory_profile);
            holder.imgRemoveProfile.setVisibility(View.GONE);   // we can not remove active directory profile
        } else {
            holder.imgProfileIcon.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.other64));
        }

        // Unlike ProfileAdapter, the name is set as plain text, so any HTML in it shows literally.
        holder.txtProfileName.setText(dataProfile.getProfileName());

        // Secondary text line of this shared layout is always hidden for profile rows.
        holder.txtDismiss.setVisibility(View.GONE);

        holder.imgRemoveProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Row index goes onto the Engine singleton before the dialog opens, so it reflects
                // the button pressed most recently.
                Engine.getInstance().setProfilePosition(position);

                Long emailId = dataProfile.getEmailId();
                // A missing email id stays null instead of becoming the string "null"; for example
                // an id of 42L is passed as "42".
                String passedEmailIdText = null;
                if (emailId != null) {
                    passedEmailIdText = emailId.toString();
                }

                String passedProfileNameText = dataProfile.getProfileName();

                Long passedProfileId = dataProfile.getProfileId();

                WarningDialog dialog = WarningDialog.getInstance(context
                                .getString(R.string.REMOVE_DATA_WARNING_TIT),
                        context.getString(R.string.CONFIRM_DELETE_PROFILE_TEXT));


                // The confirm handler gets copies of the values read at click time, not the
                // Profile object itself.
                dialog.setOnPositiveClick(new RemoveProfileOnPositiveClick(
                        passedEmailIdText, passedProfileNameText, passedProfileId));
                DialogControler.showDialog(activity, dialog);
            }
        });

        return convertView;

    }

    /**
     * Removes by index from the backing list, so position must be in range or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void removeProfile(int position) {
        profileList.remove(position);
        // Height is recomputed before notifyDataSetChanged so the list's measured size tracks the
        // shorter list.
        Utility.setListViewHeightBasedOnChildren(listView);
        notifyDataSetChanged();
    }

    private class RemoveProfileHolder {
        TextView txtProfileName;
        TextView txtDismiss;
        ImageView imgProfileIcon;
        ImageView imgRemoveProfile;
    }

}
