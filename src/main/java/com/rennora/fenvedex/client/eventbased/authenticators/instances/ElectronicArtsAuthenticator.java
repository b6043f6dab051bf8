/*
 * Builds an OTP barcode model by forwarding the caller's values to the inherited
 * initOTPAuthBarcode with a fixed issuer string.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class ElectronicArtsAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Secret, label, account and the digits, period, algorithm and counter strings reach
        // initOTPAuthBarcode unchanged; only the issuer is fixed here.
        return initOTPAuthBarcode(secret, label, account, "Electronic Arts", digits, period, algorithm, counter);
    }
}
