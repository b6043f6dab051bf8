/*
 * Builds an OTP barcode model by forwarding the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BitiumAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Only the issuer is overridden; secret, label, account and the code parameters reach
        // initOTPAuthBarcode exactly as the caller supplied them, nulls included.
        return initOTPAuthBarcode(secret, label, account, "Bitium", digits, period, algorithm, counter);
    }
}
