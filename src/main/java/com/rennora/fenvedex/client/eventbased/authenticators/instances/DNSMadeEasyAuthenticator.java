/*
 * Builds an OTP barcode model via initOTPAuthBarcode, trimming a fixed-length suffix from the
 * account argument.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class DNSMadeEasyAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // The last 16 account characters are removed, so a 21-character account leaves 5; a null
        // account throws NullPointerException and one under 16 characters throws
        // StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, account.substring(0, account.length() - 16), "DNS Made Easy", digits, period, algorithm, counter);
    }
}
