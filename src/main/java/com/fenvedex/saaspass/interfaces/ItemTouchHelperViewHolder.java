/*
 * View-holder hooks called when an item becomes selected and when that selection is cleared.
 */
package com.fenvedex.saaspass.interfaces;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
