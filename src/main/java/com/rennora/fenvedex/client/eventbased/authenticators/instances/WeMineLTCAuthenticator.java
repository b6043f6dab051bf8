/*
 * Builds an OTP barcode model in which the label supplies both service and issuer, and no username
 * is set.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

//Uses the label as the service name
public class WeMineLTCAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        String otpservice = label;
        // The username is always null, and the caller's username and service arguments go unused.
        return initOTPAuthBarcode(type, label, null, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
