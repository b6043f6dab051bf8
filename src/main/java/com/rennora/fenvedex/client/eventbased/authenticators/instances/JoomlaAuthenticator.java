/*
 * Builds an OTP barcode model with a fixed service name, taking the username from the label.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class JoomlaAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "Joomla";
        // The label is passed twice, as label and as username, so the caller's username argument
        // is ignored.
        return initOTPAuthBarcode(type, label, label, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
