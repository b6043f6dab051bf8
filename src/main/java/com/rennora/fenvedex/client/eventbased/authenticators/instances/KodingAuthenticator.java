/*
 * Builds an OTP barcode model with a fixed service name and a username with one literal stripped
 * out.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class KodingAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "Koding";
        // replace removes every occurrence of the literal, not only a leading one: the literal
        // followed by "bob" gives "bob". A null username throws NullPointerException.
        return initOTPAuthBarcode(type, label, username.replace("Koding-",""), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
