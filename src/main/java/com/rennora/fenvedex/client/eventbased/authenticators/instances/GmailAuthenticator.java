/*
 * Builds an OTP barcode model through the shared builder, passing the caller's fields through
 * unchanged except for the service name, which is fixed.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class GmailAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // The incoming service argument is ignored, and this constant becomes both the service and
        // the issuer.
        String otpservice = "Gmail";
        return initOTPAuthBarcode(type, label, username, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
