/*
 * Holds the shared builder that the authenticator subclasses call, after adjusting their fields,
 * to fill a fresh OTP barcode model.
 */
package com.rennora.fenvedex.client.eventbased.authenticators.instances;

import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

public class MainAuthenticator {

    /**
     * Returns a new model on each call. Only digits gets a default, with null becoming "6"; any
     * other null argument is stored as given.
     */
    public OTPAuthBarcode initOTPAuthBarcode(String type, String label, String username, String otpservice, String secret, String digits, String algorithm, String otpauthurl) {

        //Set defaults
        if (digits==null) digits="6";

        OTPAuthBarcode otpAuthBarcode = new OTPAuthBarcode();
        otpAuthBarcode.setType(type);
        otpAuthBarcode.setLabel(label);
        otpAuthBarcode.setUsername(username);
        // The same value goes into service and issuer, so a caller sets both by choosing
        // otpservice.
        otpAuthBarcode.setService(otpservice);
        otpAuthBarcode.setIssuer(otpservice);
        otpAuthBarcode.setSecret(secret);
        otpAuthBarcode.setDigits(digits);
        otpAuthBarcode.setAlgorithm(algorithm);
        otpAuthBarcode.setOtpauthurl(otpauthurl);

        return otpAuthBarcode;
    }
}
