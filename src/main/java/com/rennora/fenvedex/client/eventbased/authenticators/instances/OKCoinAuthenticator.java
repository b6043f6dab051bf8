/*
 * Builds an OTP barcode model with a fixed service name and a username with one literal stripped
 * out.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class OKCoinAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "OKCoin";
        // replace removes every occurrence of the literal anywhere in the username, not only at
        // the start. A null username throws NullPointerException.
        return initOTPAuthBarcode(type, label, username.replace("OKCoin.com-",""), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
