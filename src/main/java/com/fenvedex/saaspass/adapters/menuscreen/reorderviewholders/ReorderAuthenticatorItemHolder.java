/*
 * Shows one authenticator row in a drag-to-reorder list and reports to Engine whether a drag moved
 * it. init loads the icon on a new thread, shows the display name or else the username under the
 * app name, shows the drag handle only when Engine holds more than one authenticator, and starts a
 * drag when the handle is pressed. onItemClear, run when a drag ends, compares this row's bound
 * position with Engine's recorded authenticator position and sets Engine's reordered flag.
 */
package com.fenvedex.saaspass.adapters.menuscreen.reorderviewholders;

import android.app.Activity;
import android.content.Context;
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
import com.fenvedex.saaspass.model.Authenticator;

public class ReorderAuthenticatorItemHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder
{

	private TextView text1;
	private TextView text2;
	private ImageView imageIcon;
	private ImageView imageSorting;
	private View item;
	private Authenticator authenticator;
	private int position;
	/**
	 * Authenticator count read once in the constructor and reused for every later bind.
	 */
	private int sizeAuth;
	private Context context;
	
	public ReorderAuthenticatorItemHolder (View view, Context context)
	{
		super(view);
		this.context = context;
		item = view.findViewById(R.id.rlItem);
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		imageIcon = (ImageView) view.findViewById(R.id.imgIcon);
		imageSorting = (ImageView) view.findViewById(R.id.imgSorting);
		
		sizeAuth = Engine.getInstance().getAuthenticators().size();
	}

	public void init (final Authenticator authenticator, final OnStartDragListener mDragStartListener, final RecyclerView.ViewHolder holder
, int position)

			{
		this.authenticator = authenticator;
		this.position = position;

		// The constructor's context is cast to Activity here, so it must be an Activity or the
		// cast throws on this background thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				authenticator.setIconForAccount((Activity)context, imageIcon, 48);

			}
		});
		thread.start();

		// A null or empty display name falls back to the username; e.g. "" shows the username.
		if(authenticator.getDisplayName()!=null&&authenticator.getDisplayName().length()>0)
			text2.setText(authenticator.getDisplayName());
		else
			text2.setText(authenticator.getUsername());
		text1.setText(authenticator.getAppName());

		// One or no authenticator leaves nothing to reorder, so the handle is hidden.
		if (sizeAuth>1)
		{
			imageSorting.setVisibility(View.VISIBLE);
		}
		else
		{
			imageSorting.setVisibility(View.GONE);
		}

		imageSorting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				final int action = MotionEventCompat.getActionMasked(event);

				switch (action) {
					case MotionEvent.ACTION_DOWN:
						mDragStartListener.onStartDrag(holder);
						break;
				}


				// The touch is not consumed; the drag has already been requested on ACTION_DOWN.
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
		item.setBackgroundColor(Color.TRANSPARENT);
		// A drop at the recorded position clears the flag; any other position sets it.
		if (Engine.getInstance().getAuthenticatorItemPosition() != position)
		{
			Engine.getInstance().setIsAithItemReordered(true);
		}
		else 
		{
			Engine.getInstance().setIsAithItemReordered(false);

		}
		
	}
}
