/*
 * Builds an OTP barcode model for one service by handing the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class ANXBTCAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // The issuer argument is ignored; account and label pass through unchanged, so a null
        // account reaches initOTPAuthBarcode as null.
        return initOTPAuthBarcode(secret, label, account, "ANXBTC", digits, period, algorithm, counter);
    }
}
