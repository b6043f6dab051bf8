/*
 * Parameterless callback invoked when a toast is shown.
 */
package com.fenvedex.saaspass.interfaces;

public interface ToastInterface {
    void onToastShow();
}
