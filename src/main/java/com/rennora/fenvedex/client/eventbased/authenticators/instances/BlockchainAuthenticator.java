/*
 * Builds an OTP barcode model via initOTPAuthBarcode, cutting a fixed-length suffix off the label
 * to form the account.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class BlockchainAuthenticator extends MainAuthenticator implements Authenticator {


    @Override
    public OTPAuthBarcode getOTPAuthBarcode(String secret, String label, String account, String issuer, String digits, String period, String algorithm, String counter) {
        // Account keeps all but the last 16 label characters: a 20-character label gives its first
        // 4, exactly 16 gives an empty string, and fewer throws StringIndexOutOfBoundsException.
        return initOTPAuthBarcode(secret, label, label.substring(0, label.length() - 16), "Blockchain", digits, period, algorithm, counter);
    }
}
