/*
 * Groups a nested callback pair for a warning dialog's positive and negative buttons.
 */
package com.fenvedex.saaspass.interfaces;

public interface DialogClicks {

	interface WarningDialogClicks {

		void onPositiveButtonClicked();

		void onNegativeButtonClicked();
	}

}
