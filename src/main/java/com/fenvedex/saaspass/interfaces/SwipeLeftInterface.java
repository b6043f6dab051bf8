/*
 * Callback fired when a left-to-right swipe gesture is detected.
 */
package com.fenvedex.saaspass.interfaces;

public interface SwipeLeftInterface {
	public void onLeftToRightSwipe();
}
