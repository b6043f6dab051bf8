/*
 * Builds an OTP barcode model through the inherited initOTPAuthBarcode with a fixed issuer string
 * and no account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class EclipseMCAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is forced to null and the issuer argument replaced, so whatever account the
        // caller parsed is dropped before initOTPAuthBarcode runs.
        return initOTPAuthBarcode(secret, label, null, "EclipseMC", digits, period, algorithm, counter);
    }
}
