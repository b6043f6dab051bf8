/*
 * Shows one phone number row in the reorder list and reports to Engine whether a drag moved it.
 * init sets the number, shows the drag handle only when Engine holds more than one phone, and
 * starts a drag on a handle press. onItemClear compares the bound position with Engine's recorded
 * phone position and sets Engine's phone-reordered flag.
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
import com.fenvedex.saaspass.model.Phone;

public class ReorderMobileItemHolder extends RecyclerView.ViewHolder  implements ItemTouchHelperViewHolder
{
	private TextView txtPhoneNumber;
	private int position;
	/**
	 * Phone count read once in the constructor and reused on later binds.
	 */
	private int sizePhone;
	
	public ReorderMobileItemHolder (View view)
	{
		super(view);

		txtPhoneNumber = (TextView) view.findViewById(R.id.text1);
		img = (ImageView) view.findViewById(R.id.imgSorting);

		sizePhone = Engine.getInstance().getPhones().size();
	}

	/**
	 * Drag handle; declared below the constructor but assigned inside it.
	 */
	private ImageView img;

	public void init (Phone phone, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder
			, int position)

	{
		this.position = position;

		txtPhoneNumber.setText(phone.getPhoneNumber());

		if (sizePhone>1)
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

				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mDragStartListener.onStartDrag(holder);
						break;
				}


				// The touch is not consumed; the drag was already requested on ACTION_DOWN.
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
		// Equal positions clear the flag and any difference sets it; e.g. recorded 0 and bound 0
		// gives false.
		if (Engine.getInstance().getPhoneItemPosition() != position)
		{
            Engine.getInstance().setIsPhoneItemReordered(true);
		}
		else 
		{
            Engine.getInstance().setIsPhoneItemReordered(false);

		}
		
	}
}
