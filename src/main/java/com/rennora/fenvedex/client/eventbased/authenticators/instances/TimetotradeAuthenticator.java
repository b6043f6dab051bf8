/*
 * Builds an OTP barcode model through the shared builder, keeping the caller's fields but fixing
 * the service name.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class TimetotradeAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // The constant is all lower case and is stored exactly as written, as both service and
        // issuer.
        String otpservice = "timetotrade";
        return initOTPAuthBarcode(type, label, username, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
