/*
 * Binds one pass manager entry in a reorderable list. init shows the app name and the display
 * name, falling back to the username, and starts loading the account icon on a new thread. It also
 * arms the sorting handle so that a press starts a drag through the supplied listener. The item
 * count comes from Engine once, at construction, and decides whether the handle is shown. When the
 * drag ends, onItemClear compares the position saved by init with the position Engine holds and
 * stores in Engine whether the entry was reordered.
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
import com.fenvedex.saaspass.model.Authenticator;

public class ReorderPassManagerItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private TextView text1, text2;
    private ImageView imageIcon, imageSorting;
    /**
     * position is the adapter position handed to init; sizePassManager is the pass manager count
     * taken when the holder was built.
     */
    private int position,sizePassManager;
    private Context context;
    private Authenticator authenticator;
    private View item;

    public ReorderPassManagerItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        item = itemView.findViewById(R.id.rlItem);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        text2 = (TextView) itemView.findViewById(R.id.text2);
        imageIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        imageSorting = (ImageView) itemView.findViewById(R.id.imgSorting);
        // Read once here; init does not re-read it, so a rebound holder keeps the count from its
        // construction.
        sizePassManager = Engine.getInstance().getPassManager().size();
    }

    public void init(final Authenticator authenticator, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder,int position) {
        this.authenticator = authenticator;
        this.position=position;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The icon is requested at size 48 on its own thread so init returns without
                // waiting; the context is cast to Activity, so the holder must be built with an
                // Activity.
                authenticator.setIconForAccount((Activity) context, imageIcon, 48);
            }
        }).start();
        // A null or empty display name falls back to the username, e.g. a display name of "" puts
        // the username in text2.
        if (authenticator.getDisplayName() != null && authenticator.getDisplayName().length() > 0 ) {
            text2.setText(authenticator.getDisplayName());
        } else {
            text2.setText(authenticator.getUsername());
        }
        text1.setText(authenticator.getAppName());

        // The handle appears only with two or more entries, since a single entry has nothing to
        // swap with.
        if (sizePassManager > 1) {
            imageSorting.setVisibility(View.VISIBLE);
        } else {
            imageSorting.setVisibility(View.GONE);
        }

        imageSorting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag, so touching the handle begins dragging at
                // once; returning false leaves the touch unconsumed.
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
        // Color 0 is fully transparent, clearing any highlight left on the row.
        item.setBackgroundColor(0);

        // A differing position sets the reordered flag to true and a match sets it to false, so
        // each drag end overwrites the previous value.
        if(Engine.getInstance().getPassManagerItemPosition()!=position){

            Engine.getInstance().setIsPassManagerItemReordered(true);
        }else {
            Engine.getInstance().setIsPassManagerItemReordered(false);
        }
    }
}
