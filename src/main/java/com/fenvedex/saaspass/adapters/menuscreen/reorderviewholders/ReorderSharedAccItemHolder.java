/*
 * Binds one shared account row in a reorderable list. init shows the app name and username and
 * loads the icon on a new thread. It shows the sorting handle only when Engine held more than one
 * shared account at construction, and makes a press on the handle start a drag via the listener.
 * onItemClear later compares the position saved by init with Engine's stored shared account
 * position and sets Engine's reordered flag.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperViewHolder;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.SharedAccounts;

public class ReorderSharedAccItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private TextView text1, text2;
    private ImageView imageIcon, imageSorting;
    private View item;

    private int position,sizeSharedAcc;
    private Context context;
    private SharedAccounts sharedAccounts;

    public ReorderSharedAccItemHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;
        item = itemView.findViewById(R.id.rlItem);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        text2 = (TextView) itemView.findViewById(R.id.text2);
        imageIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        imageSorting = (ImageView) itemView.findViewById(R.id.imgSorting);
        // Count captured once here; init does not re-read it.
        sizeSharedAcc = Engine.getInstance().getSharedAccounts().size();

    }

    public void init(final SharedAccounts sharedAcc, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder,int position) {
        sharedAccounts = sharedAcc;
        this.position=position;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loaded at size 48 off the calling thread; the context is cast to Activity, so
                // the holder must be built with one.
                sharedAcc.setIconForSharedAccount((Activity) context, imageIcon, 48);
            }
        }).start();
        text2.setText(sharedAcc.getUsername());
        text1.setText(sharedAcc.getAppName());

        // Two or more shared accounts are needed for the handle to show.
        if (sizeSharedAcc > 1) {
            imageSorting.setVisibility(View.VISIBLE);
        } else {
            imageSorting.setVisibility(View.GONE);
        }


        imageSorting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag; returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {

        item.setBackgroundColor(0);

        // Differing positions set the flag to true and equal ones set it to false, overwriting any
        // earlier value.
        if(Engine.getInstance().getSharedAccItemPosition()!=position){

            Engine.getInstance().setIsSharedAccItemReordered(true);
        }else {
            Engine.getInstance().setIsSharedAccItemReordered(false);
        }
    }
}
