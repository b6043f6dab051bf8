/*
 * Builds an OTP barcode model through the inherited initOTPAuthBarcode with a fixed issuer string
 * and no account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class AmazonWebServicesAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Both the account and issuer arguments are discarded: account becomes null and issuer the
        // constant, while the other values pass through as given.
        return initOTPAuthBarcode(secret, label, null, "Amazon Web Services", digits, period, algorithm, counter);
    }
}
