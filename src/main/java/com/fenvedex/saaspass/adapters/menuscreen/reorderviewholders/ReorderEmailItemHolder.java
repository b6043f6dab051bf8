/*
 * Shows one email address row in the reorder list and reports to Engine whether a drag moved it.
 * init sets the address, shows the drag handle only when Engine holds more than one email address,
 * and starts a drag when the handle is pressed. onItemClear compares the bound position with
 * Engine's recorded email position and sets Engine's email-reordered flag.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.graphics.Color;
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
import com.fenvedex.saaspass.model.EmailAddress;

public class ReorderEmailItemHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder
{

	private TextView txtEmail;
	private ImageView img;
	private int position;
	/**
	 * Email count read once in the constructor, so later binds reuse the count from creation.
	 */
	private int emailSize;
	
	public ReorderEmailItemHolder (View view)
	{
		super(view);

		txtEmail = (TextView) view.findViewById(R.id.text1);
		img = (ImageView) view.findViewById(R.id.imgSorting);

		emailSize = Engine.getInstance().getEmailAddresses().size();
	}

	public void init (EmailAddress emailAddress, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder
			, int position)

	{
		this.position = position;

		txtEmail.setText(emailAddress.getEmailAddress());
		
		if (emailSize>1)
		{
			img.setVisibility(View.VISIBLE);
		}
		else
		{
            img.setVisibility(View.GONE);
		}

		img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				// Engine is asked to expand the handle's touch area on every touch event, before
				// the action is checked.
				Engine.getInstance().expandClickArea(img,itemView.getContext());

				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mDragStartListener.onStartDrag(holder);
						break;
				}


				// Returning false leaves the touch unconsumed after requesting the drag.
				return false;
			}
		});

	}

	@Override
	public void onItemSelected() 
	{
		
		
	}

	@Override
	public void onItemClear() 
	{
		itemView.setBackgroundColor(Color.TRANSPARENT);
		// A drop at the recorded position clears the flag; e.g. recorded 1 and bound 3 sets it to
		// true.
		if (Engine.getInstance().getEmailItemPosition() != position)
		{
			Engine.getInstance().setIsEmailItemReordered(true);
		}
		else 
		{
			Engine.getInstance().setIsEmailItemReordered(false);

		}
		
	}
}
