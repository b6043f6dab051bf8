/*
 * Builds an OTP barcode model via initOTPAuthBarcode, taking the account from the label and fixing
 * the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class AppNetAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label minus its first 8 characters, so a 20-character label yields its
        // last 12; a label shorter than 8 throws StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(8), "App.net", digits, period, algorithm, counter);
    }
}
