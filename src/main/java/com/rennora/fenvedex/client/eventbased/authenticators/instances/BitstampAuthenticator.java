/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cutting a fixed-length suffix off the label
 * to get the account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BitstampAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account keeps all but the last 9 label characters, so a 15-character label yields its
        // first 6; a label shorter than 9 throws StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(0, label.length() - 9), "Bitstamp", digits, period, algorithm, counter);
    }
}
