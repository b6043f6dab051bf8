/*
 * Continue and cancel callbacks for a warning dialog, each given the dialog's root view.
 */
package com.fenvedex.saaspass.interfaces;

import android.view.View;

public interface WarningDialogClicks {
	
	public void onContinueClick(final View rootView);
	
	public void onCancelClick(final View rootView);

}
