/*
 * Builds an OTP barcode model via initOTPAuthBarcode, conditionally trimming a trailing marker
 * from the account and fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class FastMailAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // The null check comes first, so a null account passes through as null; a trailing " -" is
        // cut only when present, so "bob -" becomes "bob" and "bob" stays "bob".
        return initOTPAuthBarcode(secret, label, account != null && account.endsWith(" -") ? account.substring(0, account.length() - 2) : account, "FastMail", digits, period, algorithm, counter);
    }
}
