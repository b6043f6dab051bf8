/*
 * Builds an OTP barcode model through the shared builder with a fixed service name and no
 * username.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class HootSuiteAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "HootSuite";
        // The username is always null here, whatever the caller passed, while the other fields
        // pass through unchanged.
        return initOTPAuthBarcode(type, label, null, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
