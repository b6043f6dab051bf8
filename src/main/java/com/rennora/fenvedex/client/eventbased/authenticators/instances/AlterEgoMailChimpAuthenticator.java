/*
 * Builds an OTP barcode model through the inherited initOTPAuthBarcode, using a fixed issuer
 * string and no account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class AlterEgoMailChimpAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is passed as null whatever the caller gives, and the issuer argument is
        // replaced, so only secret, label and the code parameters come from input.
        return initOTPAuthBarcode(secret, label, null, "AlterEgo/MailChimp", digits, period, algorithm, counter);
    }
}
