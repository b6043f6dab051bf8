/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cutting a fixed-length suffix off the label
 * to get the account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class GaiaOnlineAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account drops the last 11 label characters, so a 15-character label gives its first 4; a
        // label shorter than 11 throws StringIndexOutOfBoundsException, null throws
        // NullPointerException.
        return initOTPAuthBarcode(secret, label, label.substring(0, label.length() - 11), "Gaia Online", digits, period, algorithm, counter);
    }
}
