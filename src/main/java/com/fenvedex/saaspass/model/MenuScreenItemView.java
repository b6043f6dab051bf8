package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.MenuScreenItemType;

/**
 * Implemented by entries listed on the menu screen. Each one reports the item type it is shown as;
 * for example, EmailAddress returns EMAIL_ITEM.
 */
public interface MenuScreenItemView {
	/**
	 * Getting menu screen view type.
	 * 
	 * @return MenuScreenItemType.
	 */
	public MenuScreenItemType getMenuScreenItemType();
}
