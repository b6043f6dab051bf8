/*
 * Binds a menu block of three entries (proximity, push login and Wi-Fi login), each of which
 * forwards taps to its own MenuScreenView handler. The proximity entry is hidden at construction
 * when BLE proximity is not supported.
 */
package com.fenvedex.saaspass.adapters.menuscreen.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.util.BleUtil;

public class ProximityViewHolder extends RecyclerView.ViewHolder {
    private View item;
    private View rlWifiLogin;
    private MenuScreenView menuScreenView;
    public ImageView imgNextItem;
    private View pushLoginView;


    public ProximityViewHolder(@NonNull View itemView, MenuScreenView menuScreenView) {
        super(itemView);
        this.menuScreenView = menuScreenView;
        item = itemView.findViewById(R.id.rlProximity);
        pushLoginView = itemView.findViewById(R.id.rlPushLogin);
        rlWifiLogin = itemView.findViewById(R.id.rlWifiLogin);
        imgNextItem = itemView.findViewById(R.id.imgNextItem);
        // The cast requires the MenuScreenView to also be a Context, otherwise it throws
        // ClassCastException. Visibility is set only here, so init never shows the entry again.
        if(!BleUtil.isProximitySupported((Context) menuScreenView)){
            item.setVisibility(View.GONE);
        }
    }

    public void init() {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onProximityHeaderClick();
            }
        });

        pushLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onPushLoginHeaderClick();
            }
        });

        rlWifiLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuScreenView.onWifiLoginHeaderClick();
            }
        });
    }

}
