/*
 * Builds an OTP barcode model with a fixed service name and a username with one literal removed.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class TibiaAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = "Tibia";
        // replace removes every occurrence of the literal anywhere in the username, so the literal
        // followed by "bob" gives "bob". A null username throws.
        return initOTPAuthBarcode(type, label, username.replace("Tibia",""), otpservice, secret, digits, algorithm, otpauthurl);
    }
}
