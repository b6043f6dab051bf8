/*
 * Checks generateTOTP against known codes at 59 and 1111111109 seconds, with a 30 s step and eight
 * digits, once with null for the default hash and once with each named hash.
 */
package com.rennora.fenvedex.client.eventbased;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The codes of RFC 6238's test vectors, for the Base32 secrets an otpauth barcode carries.
 */
public class TOTPAlgorithmTest {

	@Test
	public void sha1CodeForRfcSecretAndTime() {
		String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
		assertEquals("94287082", TOTPAlgorithm.generateTOTP(secret, 59, 30, "8", null));
		assertEquals("07081804", TOTPAlgorithm.generateTOTP(secret, 1111111109, 30, "8", "SHA1"));
	}

	@Test
	public void sha256CodeForUnpaddedSecret() {
		// 52 Base32 characters: the '====' an otpauth URI leaves out
		String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA";
		assertEquals("46119246", TOTPAlgorithm.generateTOTP(secret, 59, 30, "8", "SHA256"));
		assertEquals("68084774", TOTPAlgorithm.generateTOTP(secret, 1111111109, 30, "8", "SHA256"));
	}
}
