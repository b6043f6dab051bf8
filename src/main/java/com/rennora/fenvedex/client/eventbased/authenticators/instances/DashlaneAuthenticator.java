/*
 * Builds an OTP barcode model via initOTPAuthBarcode, deriving the account from the label and
 * fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class DashlaneAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label after its first 9 characters, e.g. 14 characters leave the last 5;
        // a shorter label throws StringIndexOutOfBoundsException, null throws
        // NullPointerException.
        return initOTPAuthBarcode(secret, label, label.substring(9), "Dashlane", digits, period, algorithm, counter);
    }
}
