/*
 * Authenticator variant that always reports itself as the weak-passwords item on the security
 * checkup screen.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;

public class WeakPassword extends Authenticator {

@Override
public SecurityCheckupScreenItemType getSecurityCheckupItemType() {
	return SecurityCheckupScreenItemType.WEAK_PASSWORDS_ITEM;
}
}
