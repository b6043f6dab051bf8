/*
 * Wraps Base32 of the same package, and encode passes straight through to it.
 */
package com.rennora.fenvedex.client.util.encoders;

/**
 * RFC 4648 Base32. Secrets typed in or scanned from an otpauth URI come without the '=' padding, which
 * BouncyCastle's Base32 needs, so decode pads them first.
 */
public final class Base32EncoderRfc {

	private Base32EncoderRfc() {
	}

	public static byte[] encode(byte[] data) {
		return Base32.encode(data);
	}

	public static byte[] decode(byte[] data) {
		StringBuilder padded = new StringBuilder(new String(data));
		// Pads to a multiple of 8 characters: a 7-character secret gets one '=', a 16-character
		// one gets none.
		while (padded.length() % 8 != 0) {
			padded.append('=');
		}
		return Base32.decode(padded.toString());
	}
}
