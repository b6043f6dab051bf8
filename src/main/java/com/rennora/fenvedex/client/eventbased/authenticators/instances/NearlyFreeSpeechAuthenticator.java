/*
 * Builds an OTP barcode model with a fixed service name and a username shortened from its end.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class NearlyFreeSpeechAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "NearlyFreeSpeech";
        // Drops the last 17 characters of the username, so 20 characters leave the first 3. The
        // username must be non-null and at least 17 characters long.
        return initOTPAuthBarcode(type, label, username.substring(0,username.length() - 17), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
