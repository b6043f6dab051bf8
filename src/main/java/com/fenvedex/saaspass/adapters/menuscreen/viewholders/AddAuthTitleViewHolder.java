/*
 * Holds the header views of the add-authenticator section for SecurityCheckupMenuScreenView; init
 * has an empty body, so binding this row changes nothing beyond what the layout defines.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenView;

public class AddAuthTitleViewHolder extends RecyclerView.ViewHolder {

    private View item;
    private SecurityCheckupMenuScreenView screenView;
    private Context context;
    private TextView txtHeader;

    public AddAuthTitleViewHolder(View itemView, SecurityCheckupMenuScreenView screenView, Context context) {
        super(itemView);
        this.screenView = screenView;
        this.context = context;
        item = itemView.findViewById(R.id.header);
        txtHeader = itemView.findViewById(R.id.txt_header);
    }

    public void init(){}

}
