/*
 * Builds an OTP barcode model with a fixed service name, cutting the username out of the middle of
 * the label.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class MtGoxAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "Mt.Gox";
        // Takes the label from index 6 up to the first "-" at or after index 6, so "abcdefjoe-x"
        // gives "joe". Without such a "-", indexOf returns -1 and substring throws.
        return initOTPAuthBarcode(type, label, label.substring(6,label.indexOf("-",6)), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
