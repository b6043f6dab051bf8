/*
 * Builds an OTP barcode model that keeps the caller's service, after cutting the secret short at
 * its first "=" sign.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class PersownaAuthenticator extends MainAuthenticator implements Authenticator {
    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String type, String label, String username, String service, String secret, String digits, String algorithm, String otpauthurl) {
        // Everything from the first "=" onward is dropped, so "ABC=DEF" gives "ABC". A secret
        // without "=" stays whole, and a null secret throws NullPointerException.
        int charpos = secret.indexOf("=");
        if (charpos!=-1) {
            secret = secret.substring(0,charpos);
        }
        return initOTPAuthBarcode(type, label, username, service, secret, digits, algorithm, otpauthurl);
    }
}
