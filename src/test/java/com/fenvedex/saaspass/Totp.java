/*
 * Computes time-based one-time codes without using the app, so tests can check the codes the app
 * shows. at builds one code from a step counter, recent returns the current and previous steps'
 * codes, and base32 unpacks the secret into key bytes.
 */
package com.fenvedex.saaspass;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** RFC 6238 TOTP (HMAC-SHA1, 30 s, 6 digits) of a Base32 secret, worked out apart from the app, for the tests. */
final class Totp {

	private Totp() {
	}

	/** The codes of the current and the last 30-second step (a code shown a moment ago may be the last one). */
	static java.util.List<String> recent(String base32Secret) throws Exception {
		long step = System.currentTimeMillis() / 1000 / 30;
		return java.util.Arrays.asList(at(base32Secret, step), at(base32Secret, step - 1));
	}

	static String at(String base32Secret, long counter) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
		byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
		// The low four bits of the last hash byte pick where four bytes are read, e.g. a last byte
		// of 0x5A reads bytes 10 to 13. Masking the top bit keeps the value positive before it is
		// reduced modulo one million, and %06d pads it, e.g. 42 becomes "000042".
		int offset = hash[hash.length - 1] & 0xf;
		int code = ((hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16 | (hash[offset + 2] & 0xff) << 8
				| (hash[offset + 3] & 0xff)) % 1000000;
		return String.format("%06d", code);
	}

	private static byte[] base32(String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (char c : text.toUpperCase().toCharArray()) {
			// Each character adds five bits, and a byte is written once eight have gathered, so 16
			// characters give 10 bytes. Leftover bits under eight are dropped. Bits shifted out of
			// the int don't matter, because only the low bits are read.
			buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
			bits += 5;
			if (bits >= 8) {
				out.write(buffer >> (bits - 8) & 0xff);
				bits -= 8;
			}
		}
		return out.toByteArray();
	}
}
