/*
 * Callback receiving the updated list of menu screen items along with the position that changed.
 */
package com.fenvedex.saaspass.interfaces;

import com.fenvedex.saaspass.model.MenuScreenItemView;

import java.util.List;

public interface ListChangedListener {
    void onListChanged(final List<MenuScreenItemView> listCollection, final int position);
}
