/*
 * Fills an OTP barcode model through the shared builder, passing the caller's fields through
 * except the service name, which is constant.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class MongoDBCloudAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // The service argument is discarded, and this constant becomes both service and issuer.
        String otpservice = "MongoDB Cloud";
        return initOTPAuthBarcode(type, label, username, otpservice, secret, digits, algorithm, otpauthurl);
    }
}
