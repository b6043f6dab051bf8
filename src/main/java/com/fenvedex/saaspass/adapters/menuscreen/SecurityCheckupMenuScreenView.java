/*
 * Callbacks the security checkup holders raise on item taps; the duplicate-password callback also
 * passes a String.
 */
package com.fenvedex.saaspass.adapters.menuscreen;

import com.fenvedex.saaspass.model.Authenticator;

public interface SecurityCheckupMenuScreenView {
    void onAddAuthenticatorItemClick(Authenticator item);
    void onWeakPasswordItemClick(Authenticator item);
    void onDuplicatePasswordItemClick(Authenticator item1,String item2);
}
