/*
 * Builds an OTP barcode model with a fixed service name and a username cut from the end of the
 * label.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class LocalBitcoinsAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "LocalBitcoins";
        // Drops the last 14 characters of the label, so a 20-character label yields its first 6.
        // The label needs at least 14 characters or substring throws.
        return initOTPAuthBarcode(type, label, label.substring(0,label.length() - 14), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
