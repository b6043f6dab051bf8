/*
 * Binds one row of the security checkup list that offers to add an authenticator for an account.
 * init loads the account icon on a separate thread, fills in the app name and the account name,
 * and indents the icon by the table header padding. A tap stores the row position in
 * SecurityCheckupItemPositionPref and passes the authenticator to SecurityCheckupMenuScreenView.
 * context must be an Activity for the icon call.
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

public class AddAuthItemViewHolder extends RecyclerView.ViewHolder {

    private Authenticator authenticator;
    private ImageView imageIcon;
    private ImageView imageSorting;
    private TextView text1;
    private TextView text2;
    private View item;
    private Context context;
    private int position;
    private RelativeLayout layout;
    private SecurityCheckupMenuScreenView securityCheckupMenuScreenView;


    public AddAuthItemViewHolder(View itemView, Context context, SecurityCheckupMenuScreenView securityCheckupMenuScreenView) {
        super(itemView);
        this.context = context;
        this.securityCheckupMenuScreenView = securityCheckupMenuScreenView;
        item = itemView.findViewById(R.id.rlItem);
        text1 = itemView.findViewById(R.id.text1);
        text2 = itemView.findViewById(R.id.text2);
        imageIcon = itemView.findViewById(R.id.imgIcon);
        imageSorting = itemView.findViewById(R.id.imgSorting);
        layout = itemView.findViewById(R.id.rlItem);
    }

    public void init(final Authenticator authenticator, final RecyclerView.ViewHolder holder, final int position) {
        this.authenticator = authenticator;
        this.position = position;

        // The icon is loaded off the calling thread; setIconForAccount gets the Activity and the
        // target view, at size 48.
        new Thread(new Runnable() {

            @Override
            public void run() {
                authenticator.setIconForAccount((Activity) context, imageIcon, 48);
            }
        }).start();

        // A non-empty display name is preferred; otherwise the username is shown.
        if (authenticator.getDisplayName() != null && authenticator.getDisplayName().length() > 0)
            text2.setText(authenticator.getDisplayName());
        else
            text2.setText(authenticator.getUsername());

        text1.setText(authenticator.getAppName());

        int left = (int) itemView.getContext().getResources().getDimension(R.dimen.menu_screen_table_header_paddingLeft);
        imageIcon.setPadding(left, 0, 0, 0);

        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is cleared before the new position is written, so only this row's
                // position is stored when the view handles the click.
                SecurityCheckupItemPositionPref.with(context).clearAll();
                SecurityCheckupItemPositionPref.with(context).setSecurityCheckupPosition(position);
                securityCheckupMenuScreenView.onAddAuthenticatorItemClick(authenticator);

            }
        });
    }

}
