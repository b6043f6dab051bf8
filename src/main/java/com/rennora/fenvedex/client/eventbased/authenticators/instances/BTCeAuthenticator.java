/*
 * Builds an OTP barcode model through the inherited initOTPAuthBarcode with a fixed issuer string
 * and no account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BTCeAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account becomes null and the issuer argument is replaced by the constant, regardless of
        // input; the remaining arguments are forwarded unchanged.
        return initOTPAuthBarcode(secret, label, null, "BTC-e", digits, period, algorithm, counter);
    }
}
