/*
 * Each test builds an authenticator for a path and an issuer, takes as label the text after the
 * later of ':' or '%3A' in the path, and asks for the barcode with a fixed secret, SHA1 and the
 * URL given.
 */
package com.rennora.fenvedex.client.eventbased.authenticators;

import static org.junit.Assert.assertEquals;

import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;

import org.junit.Test;

/**
 * An otpauth barcode turned into its OTPAuthBarcode as FlowTool.parseOTPAuthUrl does it.
 */
public class AuthenticatorFactoryTest {

	private static OTPAuthBarcode parse(String path, String issuer, String url) {
		Authenticator authenticator = new AuthenticatorFactory().getAuthenticator(path, issuer);
		// Math.max picks whichever separator comes later; when there is neither, both indexOf
		// calls give -1, so the label is the whole path, as with the slash form.
		String label = path.substring(Math.max(path.indexOf(":"), path.indexOf("%3A")) + 1).trim();
		return authenticator.getOTPAuthBarcode("totp", path, label, issuer, "JBFHX9CSUMMI2IFV", null, "SHA1", url);
	}

	@Test
	public void gitHubLabelGetsFixedServiceAndAccount() {
		String url = "otpauth://totp/github.com/alice?secret=JBFHX9CSUMMI2IFV";
		OTPAuthBarcode barcode = parse("github.com/alice", null, url);
		assertEquals("GitHub", barcode.getService());
		assertEquals("alice", barcode.getUsername());
		assertEquals("JBFHX9CSUMMI2IFV", barcode.getSecret());
		assertEquals("6", barcode.getDigits());
		assertEquals(url, barcode.getOtpauthurl());
	}

	@Test
	public void unknownIssuerKeepsItsOwnName() {
		OTPAuthBarcode barcode = parse("Example:bob", "Example", "otpauth://totp/Example:bob?secret=JBFHX9CSUMMI2IFV&issuer=Example");
		assertEquals("Example", barcode.getService());
		assertEquals("bob", barcode.getUsername());
	}
}
