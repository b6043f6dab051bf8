/*
 * Wraps a MenuScreenItemType so the entry can sit in a list of MenuScreenItemView items; the type
 * is fixed once constructed.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.MenuScreenItemType;

public class MenuScreenItem implements MenuScreenItemView {

    private String title;
    private MenuScreenItemType itemType;

    /**
     * itemType is what the interface exposes. title plays no part in it.
     */
    public MenuScreenItem(String title, MenuScreenItemType itemType) {
        this.title = title;
        this.itemType = itemType;
    }

    @Override
    public MenuScreenItemType getMenuScreenItemType() {
        return itemType;
    }

}
