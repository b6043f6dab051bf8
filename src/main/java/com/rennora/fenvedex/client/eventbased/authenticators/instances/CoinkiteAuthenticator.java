/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cutting a fixed-length suffix off the label
 * to get the account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class CoinkiteAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account keeps all but the last 12 label characters, so a 17-character label yields its
        // first 5; a label under 12 characters throws StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(0, label.length() - 12), "Coinkite", digits, period, algorithm, counter);
    }
}
