/*
 * Binds one profile row in the menu list: the profile name, a grey "(default)" label for the
 * default profile, and an icon chosen by the profile's source type. A tap goes to
 * MenuScreenView.onProfileItemClick. The row's height switches between 0 and the standard list
 * item height according to the engine's profile-collapse flag, reusing one layout-params object.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.model.Profile;

public class ProfileItemViewHolder extends RecyclerView.ViewHolder {
    private View item;
    private TextView txtProfileName, txtDefaultProfile;
    private ImageView imgProfile;
    private MenuScreenView menuScreenView;
    /**
     * These defaults are replaced in the constructor by a copy of the item view's margin params
     * when it has them, so the margins survive the height changes in init.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


    public ProfileItemViewHolder(View itemView, MenuScreenView menuScreenView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        this.item = itemView;
        txtProfileName = itemView.findViewById(R.id.text1);
        txtDefaultProfile = itemView.findViewById(R.id.textDefault);
        imgProfile = itemView.findViewById(R.id.img2);
        // getLayoutParams returns null before the view is attached, and instanceof is then false,
        // so the defaults are kept.
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) itemView.getLayoutParams());
        }
    }

    public void init(Profile profile, Context context) {
        // Collapsed: the row is hidden with zero height, and no text, icon or listener is set.
        if (Engine.getInstance().isCollapsedProfile()) {
            item.setVisibility(View.GONE);
            params.height = 0;
            item.setLayoutParams(params);
            return;
        } else {
            item.setVisibility(View.VISIBLE);
            // Expanded rows get a fixed height from global_list_item_height, not WRAP_CONTENT.
            int height = (int) itemView.getContext().getResources()
                    .getDimension(R.dimen.global_list_item_height);
            params.height = height;
            item.setLayoutParams(params);
        }
        if (profile.isDefault()) {
            // The name passes through Html.fromHtml, so markup in a profile name is rendered
            // rather than shown literally.
            txtProfileName.setText(Html.fromHtml(profile.getProfileName()));
            // The localized default label is put in parentheses and wrapped in a font tag to
            // colour it grey.
            txtDefaultProfile.setText(Html.fromHtml("<font color='#A39CA2'>" +
                    "("+context.getResources().getString(R.string.GENERIC_TEXT_DEFAULT)+
                    ")</font>"));
        } else {
            txtProfileName.setText(Html.fromHtml(profile.getProfileName()));
            txtDefaultProfile.setText("");
        }

        imgProfile.setVisibility(View.VISIBLE);
        // Source types are compared by status code: Facebook; custom or email; Active Directory.
        // Any other type gets the generic icon.
        if (profile.getType().getStatusCode().equals(ProfileSourceEnum.FACEBOOK.getStatusCode())) {
            imgProfile.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_facebook));
        } else if (profile.getType().getStatusCode().equals(ProfileSourceEnum.CUSTOM.getStatusCode())
                || profile.getType().getStatusCode().equals(ProfileSourceEnum.EMAIL.getStatusCode())) {
            imgProfile.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_profile));
        } else if (profile.getType().getStatusCode().equals(ProfileSourceEnum.ACTIVE_DIRECTORY.getStatusCode())) {
            imgProfile.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.active_directory_profile));
        } else {
            imgProfile.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.other64));
        }

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onProfileItemClick(profile);
            }
        });
    }
}
