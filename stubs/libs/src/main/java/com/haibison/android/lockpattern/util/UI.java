/*
 * Stand-in for com.haibison.android.lockpattern.util.UI of android-lockpattern 3.x (not served by
 * any registry). Written from the app's callers (EnterPinActivity).
 */
package com.haibison.android.lockpattern.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

public final class UI {

    private UI() {
    }

    /**
     * A floating (dialog-themed) window on a large or extra-large screen gets a fixed width of
     * 60% of the shorter screen side; any other window is left as it is.
     */
    public static void adjustDialogSizeForLargeScreens(Window window) {
        if (window == null || !window.isFloating()) {
            return;
        }
        Configuration config = window.getContext().getResources().getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size != Configuration.SCREENLAYOUT_SIZE_LARGE && size != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return;
        }
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        int width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.6f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
