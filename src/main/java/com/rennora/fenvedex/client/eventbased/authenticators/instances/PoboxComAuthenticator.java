/*
 * Builds an OTP barcode model with a fixed service name and a username trimmed from its start.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class PoboxComAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "Pobox.com";
        // Drops the first 10 characters of the username, so 15 characters leave the last 5.
        // Usernames shorter than 10 characters, or null, throw.
        return initOTPAuthBarcode(type, label, username.substring(10,username.length()), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
