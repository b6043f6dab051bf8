/*
 * Builds an OTP barcode model via initOTPAuthBarcode, deriving the account from the label and
 * fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class GitHubAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account is the label after its first 11 characters, so a 17-character label keeps its
        // last 6; labels under 11 characters throw StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(11), "GitHub", digits, period, algorithm, counter);
    }
}
