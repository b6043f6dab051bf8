/*
 * Builds an OTP barcode model via initOTPAuthBarcode, deriving the account from the label and
 * fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class DigitalOceanAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label minus its first 14 characters, so a 20-character label keeps its
        // last 6; labels shorter than 14 throw StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(14), "DigitalOcean", digits, period, algorithm, counter);
    }
}
