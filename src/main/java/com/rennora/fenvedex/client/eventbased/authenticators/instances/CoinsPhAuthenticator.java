/*
 * Builds an OTP barcode model by forwarding the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class CoinsPhAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account and label pass through unmodified and the issuer argument is ignored, so two
        // callers differing only in issuer get identical input to initOTPAuthBarcode.
        return initOTPAuthBarcode(secret, label, account, "Coins.ph", digits, period, algorithm, counter);
    }
}
