/*
 * Binds one row of the security-checkup duplicate-password list. init copies the DuplicatePassword
 * into a fresh Authenticator and fills in the icon, the names, the group background and the
 * divider. A tap stores the row position in SecurityCheckupItemPositionPref and hands the copy,
 * with a code computed at bind time, to SecurityCheckupMenuScreenView. The context must be an
 * Activity, because the icon loader casts it.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupItemPositionPref;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.DuplicatePassword;

public class DuplicatePasswordItemViewHolder extends RecyclerView.ViewHolder {

    private SecurityCheckupMenuScreenView securityCheckupMenuScreenView;
    private View item;
    private View view;
    private ImageView imageIcon;
    private ImageView imageSorting;
    private TextView text1;
    private TextView text2;
    private Context context;
    private int position;
    private RelativeLayout layout;
    /**
     * Holds the bound DuplicatePassword. Inside init, a local Authenticator with the same name
     * hides this field, and the click listener uses that local.
     */
    private DuplicatePassword authenticator;

    public DuplicatePasswordItemViewHolder(View itemView, Context context, SecurityCheckupMenuScreenView securityCheckupMenuScreenView) {
        super(itemView);
        this.context = context;
        this.securityCheckupMenuScreenView = securityCheckupMenuScreenView;
        item = itemView.findViewById(R.id.rlItem);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        text2 = (TextView) itemView.findViewById(R.id.text2);
        imageIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        imageSorting = (ImageView) itemView.findViewById(R.id.imgSorting);
        // The same R.id.rlItem view as item, kept under a RelativeLayout type so the background
        // can be set on it.
        layout = (RelativeLayout) itemView.findViewById(R.id.rlItem);
        view = itemView.findViewById(R.id.view);
    }

    public void init(final DuplicatePassword duplicatePassword, RecyclerView.ViewHolder holder, int position) {
        authenticator = duplicatePassword;
        this.position = position;
        // The copy carries the key and password, both read and written with the context, so the
        // click callback receives an Authenticator rather than the DuplicatePassword.
        final Authenticator authenticator = new Authenticator();
        authenticator.setAllowAutoLogin(duplicatePassword.getAllowAutoLogin());
        authenticator.setAccountType(duplicatePassword.getAccountType());
        authenticator.setAppName(duplicatePassword.getAppName());
        authenticator.setAuthId(duplicatePassword.getAuthId());
        authenticator.setComputerClientId(duplicatePassword.getComputerClientId());
        authenticator.setComputerName(duplicatePassword.getComputerName());
        authenticator.setComType(duplicatePassword.getComType());
        authenticator.setDisplayName(duplicatePassword.getDisplayName());
        authenticator.setIsMerged(duplicatePassword.getIsMerged());
        authenticator.setKey(duplicatePassword.getKey(context));
        authenticator.setPassword(context, duplicatePassword.getPassword());
        authenticator.setServiceUrl(duplicatePassword.getServiceUrl());
        authenticator.setSsoEnabled(duplicatePassword.getSsoEnabled());
        authenticator.setStorePasswordOnServer(duplicatePassword.getStorePasswordOnServer());
        authenticator.setUsername(duplicatePassword.getUsername());
        // The icon is loaded on a new background thread, so the image may appear after the rest of
        // the row is bound.
        new Thread(new Runnable() {
            @Override
            public void run() {
                duplicatePassword.setIconForAccount((Activity) context, imageIcon, 48);
            }
        }).start();
        // A null or empty display name falls back to the username.
        if (duplicatePassword.getDisplayName() != null && duplicatePassword.getDisplayName().length() > 0) {
            text2.setText(duplicatePassword.getDisplayName());
        } else {
            text2.setText(duplicatePassword.getUsername());
        }
        text1.setText(duplicatePassword.getAppName());
        int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
        imageIcon.setPadding(padding, 0, 0, 0);
        // Unlike the computer-login rows, the code is computed once at bind time, and that same
        // value is sent on every tap. It is null when Engine has no ckey.
        final String otp = getOTP(duplicatePassword.getKey(context));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored position is cleared before the new one is written, so exactly one
                // saved position remains before the callback runs.
                SecurityCheckupItemPositionPref.with(context).clearAll();
                SecurityCheckupItemPositionPref.with(context).setSecurityCheckupPosition(position);
                securityCheckupMenuScreenView.onDuplicatePasswordItemClick(authenticator, otp);
            }
        });
        // Groups alternate shading by parity. For example, groups 0, 1 and 2 get the
        // security_checkup_group_ colour, white, and the group colour again.
        if (duplicatePassword.getSecurityCheckupGroup() % 2 == 0) {
            layout.setBackgroundResource(R.color.security_checkup_group_);
        } else {
            layout.setBackgroundResource(R.color.white);
        }
        if (duplicatePassword.isSecurityCheckupDivider()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private String getOTP(String key) {
        if (Engine.getInstance().getCkey() != null) {
            byte[] ckey = Engine.getInstance().getCkey();
            return FenveDexService.getInstance(context.getApplicationContext()).generateOTPAuthOTP(key, ckey);
        } else {
            return null;
        }
    }
}
