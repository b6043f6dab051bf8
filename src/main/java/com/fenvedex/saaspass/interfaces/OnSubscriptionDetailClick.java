/*
 * Single no-argument click callback for a subscription detail item.
 */
package com.fenvedex.saaspass.interfaces;

public interface OnSubscriptionDetailClick {

    void OnItemClick();

}
