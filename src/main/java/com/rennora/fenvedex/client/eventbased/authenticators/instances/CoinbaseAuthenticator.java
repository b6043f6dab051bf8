/*
 * Builds an OTP barcode model via initOTPAuthBarcode, deriving the account from the label and
 * fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class CoinbaseAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label after its first 9 characters, so an 18-character label gives its
        // last 9; labels shorter than 9 throw StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(9), "Coinbase", digits, period, algorithm, counter);
    }
}
