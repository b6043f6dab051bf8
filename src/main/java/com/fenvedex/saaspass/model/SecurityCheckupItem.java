/*
 * Security checkup entry pairing a title with the item type it reports through
 * SecurityCheckupItemView; both values are fixed at construction.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;

public class SecurityCheckupItem implements SecurityCheckupItemView {

    private String title;
    private SecurityCheckupScreenItemType itemType;

    public SecurityCheckupItem(String title, SecurityCheckupScreenItemType itemType) {
        this.title = title;
        this.itemType = itemType;
    }

    @Override
    public SecurityCheckupScreenItemType getSecurityCheckupItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

}
