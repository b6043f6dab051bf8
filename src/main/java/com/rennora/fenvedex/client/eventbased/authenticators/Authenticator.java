/*
 * Declares how an account-specific authenticator turns OTP account parameters, all passed as
 * strings, into an OTPAuthBarcode.
 */
package com.rennora.fenvedex.client.eventbased.authenticators;

import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public interface Authenticator {
    public OTPAuthBarcode getOTPAuthBarcode( String type, String name, String secret, String issuer,
                                             String algorithm, String digits, String period, String otherdata );
}
