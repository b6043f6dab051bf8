/*
 * Builds an OTP barcode model via initOTPAuthBarcode, stripping a bracketed tag from the account
 * and fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BitplayAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Every occurrence of "[bitpay] " is removed, e.g. "[bitpay] bob" gives "bob"; the issuer
        // constant is spelled differently from the tag, and a null account throws
        // NullPointerException.
        return initOTPAuthBarcode(secret, label, account.replace("[bitpay] ", ""), "Bitpay", digits, period, algorithm, counter);
    }
}
