/*
 * Click callbacks for an expanded list view, one per section such as profile, accounts, phone or
 * password manager, each receiving the int position of the clicked row.
 */
package com.fenvedex.saaspass.interfaces;

public interface ExpandedView {
    void onExpandedProfileClicked(final int position);
    void onExpandedAccountsClicked(final int position);
    void onExpandedPhoneClicked(final int position);
    void onExpandedEmailBtnClicked(final int position);
    void onExpandedAuthClicked(final int position);
    void onExpandedSharedAcc(final int position);
    void onExpandedCompLogin(final int position);
    void onExpandedPassManager(final int position);
}
