/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cutting a fixed-length suffix off the label
 * to get the account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class CexIOAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account drops the last 7 label characters, so a 12-character label leaves its first 5; a
        // label shorter than 7 throws StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(0, label.length() - 7), "CEX.IO", digits, period, algorithm, counter);
    }
}
