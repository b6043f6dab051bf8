/*
 * Fills an OTP barcode model through the shared builder, keeping the caller's fields but replacing
 * the service name with a constant.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class InternetbsNetAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // The constant overrides the service argument, and the builder copies it into both service
        // and issuer.
        String otpservice = "Internetbs.net";
        return initOTPAuthBarcode(type, label, username, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
