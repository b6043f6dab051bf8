/*
 * Builds an OTP barcode model via initOTPAuthBarcode, trimming a fixed-length suffix from the
 * account argument.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class DirectnicAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // The account loses its last 10 characters, so 15 characters leave the first 5; a null
        // account throws NullPointerException and fewer than 10 characters throw
        // StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, account.substring(0, account.length() - 10), "Directnic", digits, period, algorithm, counter);
    }
}
