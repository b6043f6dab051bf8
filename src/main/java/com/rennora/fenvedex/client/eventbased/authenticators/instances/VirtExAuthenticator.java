/*
 * Builds an OTP barcode model with a fixed service name and a username cut from the start of the
 * label.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class VirtExAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "VirtEx";
        // Drops the last 25 characters of the label, so a 30-character label yields its first 5.
        // Shorter labels make substring throw.
        return initOTPAuthBarcode(type, label, label.substring(0,label.length() - 25), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
