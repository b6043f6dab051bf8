/*
 * Binds one profile row in a reorderable list. init shows the profile name and picks an icon
 * drawable from the profile type's status code. It shows the sorting handle depending on the
 * profile count read from Engine at construction, and makes a press on the handle start a drag
 * through the supplied listener. When the drag ends, onItemClear compares the position saved by
 * init with the one Engine holds and records in Engine whether the profile was reordered.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.interfaces.ItemTouchHelperViewHolder;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.Profile;

public class ReorderProfileItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private TextView text1;
    private ImageView imageIcon, imageSorting;
    private int position,sizeProfile;
    private View item;

    public ReorderProfileItemHolder(View itemView) {
        super(itemView);

        item = itemView.findViewById(R.id.rlItem);
        text1 = (TextView) itemView.findViewById(R.id.text1);
        imageIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        imageSorting = (ImageView) itemView.findViewById(R.id.imgSorting);
        // Taken once at construction; init does not refresh it.
        sizeProfile = Engine.getInstance().getProfiles().size();
    }

    public void init(Profile profile, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder,int position) {

        this.position=position;
        text1.setText(profile.getProfileName());
        // The handle shows whenever at least one profile exists and is hidden only for an empty
        // list.
        if (sizeProfile >0) {

            imageSorting.setVisibility(View.VISIBLE);
        } else {

            imageSorting.setVisibility(View.GONE);
        }

        // Facebook, then custom or email, then active directory each map to their own drawable;
        // any other status code falls through to the generic icon.
        if (profile.getType().getStatusCode().equals(ProfileSourceEnum.FACEBOOK.getStatusCode())) {

            imageIcon.setImageResource(R.drawable.icon_facebook);

        } else if (profile.getType().getStatusCode().equals(ProfileSourceEnum.CUSTOM.getStatusCode())||profile.getType().getStatusCode().equals(ProfileSourceEnum.EMAIL.getStatusCode())) {

            imageIcon.setImageResource(R.drawable.custom_profile);

        } else if (profile.getType().getStatusCode().equals(ProfileSourceEnum.ACTIVE_DIRECTORY.getStatusCode())){

            imageIcon.setImageResource(R.drawable.active_directory_profile);

        } else {

            imageIcon.setImageResource(R.drawable.other64);
        }

        imageSorting.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag; returning false leaves the touch for other
                // handlers.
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
        // Color 0 is transparent, clearing the row highlight.
        item.setBackgroundColor(0);

        // A differing position sets the profile reordered flag to true and a match sets it to
        // false; the last drag to end decides the value.
        if(Engine.getInstance().getProfileItemPosition()!=position){

            Engine.getInstance().setIsProfileItemReordered(true);
        }else {
            Engine.getInstance().setIsProfileItemReordered(false);
        }
    }
}
