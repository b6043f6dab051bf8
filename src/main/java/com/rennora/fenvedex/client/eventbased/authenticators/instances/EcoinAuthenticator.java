/*
 * Builds an OTP barcode model by forwarding the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class EcoinAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // The issuer parameter is unused and replaced by the constant; the account is forwarded as
        // given, null or not, with no trimming.
        return initOTPAuthBarcode(secret, label, account, "E-coin", digits, period, algorithm, counter);
    }
}
