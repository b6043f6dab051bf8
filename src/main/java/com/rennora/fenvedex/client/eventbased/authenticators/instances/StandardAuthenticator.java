package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

/**
 * The purpose of this authenticator is to do nothing different.
 * To replicate the existing expectation that service names are exactly the same as issuer attributes.
 */
public class StandardAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // Every argument passes through unchanged, so the issuer equals the caller's service, and
        // digits still defaults to "6" when null.
        return initOTPAuthBarcode(type, label, username, service, secret, digits, algorithm, otpauthurl);
    }
}
