/*
 * Detects a left-to-right horizontal swipe on a view and reports it to the SwipeLeftInterface
 * callback; other swipes are consumed and short movements are passed on, but neither triggers
 * anything.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.fenvedex.saaspass.interfaces.SwipeLeftInterface;

public class SwipeListener implements View.OnTouchListener
{
	private float downY;
	private float upX;
	private float upY;
	View v;
	private float downX;
	/**
	 * Minimum distance in pixels, measured on the dominant axis, for a movement to count as a
	 * swipe.
	 */
	private int min_distance = 100;

	private Activity activity;

	private SwipeLeftInterface swipeLeftInterface;

	public SwipeListener(Activity activity, SwipeLeftInterface swipeLeftInterface) {
		this.activity = activity;
		this.swipeLeftInterface = swipeLeftInterface;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.v = v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Returning true on ACTION_DOWN is needed for the view to keep receiving the later
			// ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			float deltaY = downY - upY;
			if(Math.abs(deltaX)>Math.abs(deltaY))
			{
				// swipe horizontal?
				if(Math.abs(deltaX) > min_distance)
				{
					// deltaX is down minus up, so a finger moving right gives a negative value.
					// For example, down at 50 and up at 200 gives -150, which is past 100, so the
					// callback fires.
					if(deltaX < 0.0f) {swipeLeftInterface.onLeftToRightSwipe(); return true;}
					if(deltaX > 0.0f) {/* do nothing*/; return true;}
				}else{
					return false;
				}

			}else{
				// swipe vertical?
				if(Math.abs(deltaY) > min_distance)
				{
					if(deltaY < 0.0f) {/* do nothing*/; return true;}
					if(deltaY > 0.0f) {/* do nothing*/; return true;}
				}else{
					return false;
				}

			}
			return false;
		}
		return false;
	}

}
