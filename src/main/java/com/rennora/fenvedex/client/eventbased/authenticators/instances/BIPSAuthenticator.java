/*
 * Builds an OTP barcode model via initOTPAuthBarcode, keeping the caller's issuer but dropping the
 * account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BIPSAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Unlike the fixed-issuer siblings, the issuer argument is forwarded as given; account is
        // forced to null, so any account value supplied is lost.
        return initOTPAuthBarcode(secret, label, null, issuer, digits, period, algorithm, counter);
    }
}
