/*
 * Binds each Profile in a list to a recycled ListView row showing its name, a grey "(default)"
 * marker for the default profile, and an icon chosen by the profile's source type. Row views are
 * built once and reused through a holder kept in the view's tag. Tapping a row opens a profile
 * screen with the tapped profile passed as an intent extra. Custom profiles open
 * NewProfileSaveProfileActivity and all others open NewProfileImportProfileActivity. The activity
 * reference is used only to apply the slide transition after that launch.
 */
package com.fenvedex.saaspass.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvedex.saaspass.NewProfileImportProfileActivity;
import com.fenvedex.saaspass.NewProfileSaveProfileActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.model.Profile;

import java.util.List;

public class ProfileAdapter extends ArrayAdapter<Profile> {

    private final LayoutInflater inflater;
    private Context context;
    private Activity activity;
    private ListView listView;
    /**
     * Same list handed to the ArrayAdapter superclass; getView reads rows from it by position, so
     * it must hold at least position + 1 items.
     */
    private List<Profile> profileList;

    public ProfileAdapter(Context context, Activity activity, int resourceId,
                          List<Profile> profileList, ListView listView) {
        super(context, resourceId, profileList);
        this.context = context;
        this.profileList = profileList;
        this.activity = activity;
        this.listView = listView;
        // Inflater is resolved once here and reused for every new row in getView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Profile dataProfile = profileList.get(position);
        ProfileHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once; otherwise the holder cached in the tag is reused and
        // findViewById is skipped.
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, because the ListView attaches rows itself.
            convertView = inflater.inflate(R.layout.simple_list_item_3, parent, false);
            holder = new ProfileHolder();

            holder.txtProfileName = (TextView) convertView
                    .findViewById(R.id.text1);
            holder.txtDefaultProfile = (TextView) convertView
                    .findViewById(R.id.textDefault);

            holder.imgProfile = (ImageView) convertView
                    .findViewById(R.id.img2);

            convertView.setTag(holder);
        } else {
            holder = (ProfileHolder) convertView.getTag();
        }

        // The name is parsed as HTML in both branches. The "(default)" suffix text is filled in
        // only when the profile is the default one, and cleared otherwise.
        if (dataProfile.isDefault()) {
            holder.txtProfileName.setText(Html.fromHtml(dataProfile
                    .getProfileName()));
            holder.txtDefaultProfile.setText(Html
                    .fromHtml("<font color='#A39CA2'>("
                            + context.getResources().getString(
                            R.string.GENERIC_TEXT_DEFAULT) + ")</font>"));
        } else {
            holder.txtProfileName.setText(Html.fromHtml(dataProfile
                    .getProfileName()));
            // Clearing the text matters because a recycled row may still show "(default)" from the
            // default profile it displayed before.
            holder.txtDefaultProfile.setText("");
        }
        holder.imgProfile.setVisibility(View.VISIBLE);
        // Icon is chosen by comparing status codes, not enum identity, and this assumes getType()
        // is non-null for every profile in the list.
        if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.FACEBOOK.getStatusCode())) {
            holder.imgProfile.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.icon_facebook));
        } else if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.CUSTOM.getStatusCode())) {
            holder.imgProfile.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.custom_profile));
        } else if (dataProfile.getType().getStatusCode()
                .equals(ProfileSourceEnum.ACTIVE_DIRECTORY.getStatusCode())) {
            holder.imgProfile.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.active_directory_profile));
        } else {
            // Any other source type, such as EMAIL, falls back to the generic other64 icon.
            holder.imgProfile.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.other64));
        }

        // A new listener is attached on every bind so a recycled row opens the profile it now
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new Listener(dataProfile));


        return convertView;

    }

    /**
     * Click handler that captures one Profile and launches the matching edit screen for it.
     */
    private class Listener implements View.OnClickListener {
        private Profile profile;

        private Listener(Profile profile) {

            this.profile = profile;
        }

        @Override
        public void onClick(View v) {

            // Import screen is the default target, replaced only when the type is present and its
            // status code equals CUSTOM.
            Intent intent = new Intent(context.getApplicationContext(),
                    NewProfileImportProfileActivity.class);
            if (profile.getType() != null && profile.getType().getStatusCode()
                    .equals(ProfileSourceEnum.CUSTOM.getStatusCode())) {
                intent = new Intent(context.getApplicationContext(),
                        NewProfileSaveProfileActivity.class);
            }

            // NEW_TASK is needed because the launch goes through a plain Context, which Android
            // requires for starting an activity from outside an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The whole Profile travels as an extra, so Profile must be Parcelable or Serializable
            // for this putExtra overload to apply.
            intent.putExtra("profile_obj", profile);
            intent.putExtra("CurrentJob", true);

            context.startActivity(intent);

            // The transition override must come right after startActivity to replace the default
            // animation for this launch.
            activity.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);

        }
    }

    private class ProfileHolder {
        TextView txtProfileName;
        TextView txtDefaultProfile;
        ImageView imgProfile;
    }

}
