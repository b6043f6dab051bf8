/*
 * Builds an OTP barcode model via initOTPAuthBarcode, trimming a fixed-length suffix from the
 * account and fixing the issuer.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class CiscoMerakiAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Unlike label-based siblings, this trims the account argument: its last 7 characters go,
        // so 10 characters leave 3; a null account throws NullPointerException, fewer than 7
        // characters throw StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, account.substring(0, account.length() - 7), "Cisco Meraki", digits, period, algorithm, counter);
    }
}
