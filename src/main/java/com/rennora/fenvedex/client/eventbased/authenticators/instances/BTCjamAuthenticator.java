/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cleaning a literal prefix from the account
 * and fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BTCjamAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // String.replace removes every occurrence of the literal "BTCJam-", not only a leading
        // one, so "BTCJam-bob" becomes "bob"; a null account throws NullPointerException.
        return initOTPAuthBarcode(secret, label, account.replace("BTCJam-", ""), "BTCJam", digits, period, algorithm, counter);
    }
}
