/*
 * Builds an OTP barcode model via initOTPAuthBarcode, deriving the account from the label and
 * fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BitcoinDeAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label without its first 11 characters, so a 16-character label leaves 5;
        // labels shorter than 11 throw StringIndexOutOfBoundsException, null throws
        // NullPointerException.
        return initOTPAuthBarcode(secret, label, label.substring(11), "Bitcoin.de", digits, period, algorithm, counter);
    }
}
