/*
 * Binds one row of the weak-password list. init copies the WeakPassword's account fields into a
 * fresh Authenticator, loads the icon on a background thread, shows the app name with the display
 * name or username beneath it, and indents the icon by the header padding. A tap clears
 * SecurityCheckupItemPositionPref, stores this row's position there, and passes the built
 * Authenticator to SecurityCheckupMenuScreenView.onWeakPasswordItemClick.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenView;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupItemPositionPref;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.WeakPassword;

public class WeakiPassItemViewHolder extends RecyclerView.ViewHolder {
    private  View view;
    private TextView text1, text2;
    private  ImageView imageIcon, imageSorting;
    private  RelativeLayout layout;
    private  Context context;
    private  int position;
    private  WeakPassword weakPassword;
    private View item;
    private SecurityCheckupMenuScreenView securityCheckupMenuScreenView;


    public WeakiPassItemViewHolder(View itemView, Context context, SecurityCheckupMenuScreenView securityCheckupMenuScreenView) {
        super(itemView);
        this.context = context;
        this.securityCheckupMenuScreenView = securityCheckupMenuScreenView;

        item = itemView.findViewById(R.id.rlItem);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        text2 = (TextView) itemView.findViewById(R.id.text2);
        imageIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        imageSorting = (ImageView) itemView.findViewById(R.id.imgSorting);
        layout = (RelativeLayout) itemView.findViewById(R.id.rlItem);

    }

    /**
     * Stores the item and position on the holder; the click handler uses the final parameters
     * captured here.
     */
    public void init(final WeakPassword weakPassword, RecyclerView.ViewHolder holder, final int position) {
        this.weakPassword = weakPassword;
        this.position = position;

        // Built anew on each bind, so the tap always carries the fields of the item bound last.
        final Authenticator authenticator = new Authenticator();
        authenticator.setAllowAutoLogin(weakPassword.getAllowAutoLogin());
        authenticator.setAccountType(weakPassword.getAccountType());
        authenticator.setAppName(weakPassword.getAppName());
        authenticator.setAuthId(weakPassword.getAuthId());
        authenticator.setComputerClientId(weakPassword.getComputerClientId());
        authenticator.setComputerName(weakPassword.getComputerName());
        authenticator.setComType(weakPassword.getComType());
        authenticator.setDisplayName(weakPassword.getDisplayName());
        authenticator.setIsMerged(weakPassword.getIsMerged());
        authenticator.setKey(weakPassword.getKey());
        // The password setter also takes the context, unlike the other setters.
        authenticator.setPassword(context,weakPassword.getPassword());
        authenticator.setServiceUrl(weakPassword.getServiceUrl());
        authenticator.setSsoEnabled(weakPassword.getSsoEnabled());
        authenticator.setStorePasswordOnServer(weakPassword.getStorePasswordOnServer());
        authenticator.setUsername(weakPassword.getUsername());


        // The icon lookup runs on its own thread each bind, given the Activity and target
        // ImageView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                weakPassword.setIconForAccount((Activity) context, imageIcon, 48);
            }
        }).start();

        // A non-empty display name is preferred; a null or empty one falls back to the username.
        if (weakPassword.getDisplayName() != null && weakPassword.getDisplayName().length() > 0)
            text2.setText(weakPassword.getDisplayName());
        else
            text2.setText(weakPassword.getUsername());
        text1.setText(weakPassword.getAppName());

        // Uses the section header's left padding so the icon lines up with the header text.
        int valPadding = (int)itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
        imageIcon.setPadding(valPadding,0,0,0);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored preferences are cleared before the new position is written.
                SecurityCheckupItemPositionPref.with(context).clearAll();
                SecurityCheckupItemPositionPref.with(context).setSecurityCheckupPosition(position);
                securityCheckupMenuScreenView.onWeakPasswordItemClick(authenticator);

            }
        });

    }
}
