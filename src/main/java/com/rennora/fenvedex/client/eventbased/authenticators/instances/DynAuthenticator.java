/*
 * Builds an OTP barcode model by forwarding the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class DynAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Only the issuer is replaced; account, label and secret go through untouched, so any
        // cleanup of the account has to happen before this call.
        return initOTPAuthBarcode(secret, label, account, "Dyn", digits, period, algorithm, counter);
    }
}
