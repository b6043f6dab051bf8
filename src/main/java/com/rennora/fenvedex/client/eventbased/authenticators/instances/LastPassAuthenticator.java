/*
 * Builds an OTP barcode model with a fixed service name, deriving the username from the label.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class LastPassAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "LastPass";
        // The username is the label without its first nine characters, so a 12-character label
        // keeps its last 3. Labels shorter than 9 characters throw.
        return initOTPAuthBarcode(type, label, label.substring(9), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
