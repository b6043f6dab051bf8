/*
 * Static helpers that show a toast through ToastDialog.showToast. Each getInstance shows the toast
 * at once and returns nothing. The type is SUCCESSFUL unless the caller passes one.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;

import com.fenvedex.saaspass.interfaces.ToastInterface;

public class SuccessDialog extends ToastDialog {

    public SuccessDialog(Activity availableActivity) {
        super(availableActivity);
    }

    public static void getInstance(Activity availableActivity, String title) {
        showToast(availableActivity, title, ToastType.SUCCESSFUL);
    }

    public static void getInstance(Activity availableActivity, String title, ToastDialog.ToastType type) {
        showToast(availableActivity, title, type);
    }

    /**
     * Passes the ToastInterface through to showToast along with the SUCCESSFUL type.
     */
    public static void getInstance(Activity availableActivity, String title, ToastInterface toastInterface) {
        showToast(availableActivity, title, toastInterface, ToastType.SUCCESSFUL);
    }

}
