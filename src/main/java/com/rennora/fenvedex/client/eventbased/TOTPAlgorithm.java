package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.util.Arrays;
import com.rennora.fenvedex.client.util.encoders.Base32EncoderRfc;
import com.rennora.fenvedex.client.util.encoders.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class TOTPAlgorithm {

	/**
	 * Holds 10 to the power of the index. A codeDigits value above 8 runs past the end and throws.
	 */
	private static final int[] DIGITS_POWER
	// 0 1 2 3 4 5 6 7 8
	= { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	private TOTPAlgorithm() {

	}

	private static byte[] hmac_sha1(byte[] keyBytes, byte[] text) {
		return CryptoEngine.getHMac(text, keyBytes, "HMACSHA1" , 0, text.length);
	}

	/**
	 * Only "SHA256" and "SHA512", in any case, select those digests. Any other name, including
	 * "HmacSHA1", uses HMAC-SHA1.
	 */
	private static byte[] hmac_sha(String crypto, byte[] keyBytes, byte[] text) {
		if (crypto.equalsIgnoreCase("SHA256")){
			return CryptoEngine.getHMac(text, keyBytes, "HMACSHA256" , 0, text.length);
		}
		else if (crypto.equalsIgnoreCase("SHA512")){
			return CryptoEngine.getHMac(text, keyBytes, "HMACSHA512" , 0, text.length);
		}
		else{
			return hmac_sha1(keyBytes, text);
		}
	}

	/**
	 * The 0x10 prefix byte stops BigInteger from dropping leading zero bytes, and it is removed
	 * afterwards: "0001" becomes 10 00 01, then 00 01. An odd-length input acts as if it had a
	 * leading zero.
	 */
	private static byte[] hexStr2Bytes(String hex) {
		// Adding one byte to get the right conversion
		byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();

		// Copy all the REAL bytes, not the "first"
		byte[] ret = new byte[bArray.length - 1];
		for (int i = 0; i < ret.length; i++)
			ret[i] = bArray[i + 1];
		return ret;
	}

	private static String generateTOTP(String key, String time, String codeDigits,
			String crypto) {
		int codeDigit = Integer.parseInt(codeDigits);
		// Using the counter
		// First 8 bytes are for the movingFactor
		while (time.length() < 16)
			time = "0" + time;

		// Get the HEX in a Byte[]
		byte[] msg = hexStr2Bytes(time);
		byte[] k = hexStr2Bytes(key);

		byte[] hash = hmac_sha(crypto, k, msg);

		// put selected bytes into result int
		int offset = hash[hash.length - 1] & 0xf;

		// Dynamic truncation: the low nibble of the last hash byte picks 4 bytes, and the 0x7f
		// mask keeps the result a non-negative 31-bit int.
		int binary = ((hash[offset] & 0x7f) << 24) |
				((hash[offset + 1] & 0xff) << 16) |
				((hash[offset + 2] & 0xff) << 8) |
				(hash[offset + 3] & 0xff);

		int otp = binary % DIGITS_POWER[codeDigit];

		String result = Integer.toString(otp);
		while (result.length() < codeDigit) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * T counts whole steps of d: iat 59 with d 30 gives T 1. A d of 0 throws.
	 */
	public static String generateTOTP(String secret, long iat, int d, String codeDigits, String crypto) {
		byte[] decodedKey = Base32EncoderRfc.decode(secret.replace("-", "").getBytes());
		String key = new String(Hex.encode(decodedKey));
		// Using the counter
		// First 8 bytes are for the movingFactor
		long T = (iat - 0) / d;
		byte[] tmpBytes = longToHex (T);
		String time = new String(tmpBytes).toUpperCase();

		while (time.length() < 16)
			time = "0" + time;

		if (crypto == null)
			crypto = "HmacSHA1";

		return generateTOTP(key, time, codeDigits, crypto);
	}

	/**
	 * The counter replaces the first hex digit: counter 3 with T 1 gives 3000000000000001.
	 * Counters above 9 make a longer message.
	 */
	public static String generateTOTPWithCounter(byte[] key, long iat, int d, String codeDigits, int counter) throws InvalidKeyException, NoSuchAlgorithmException {
		if (key == null)
			return null;

		String encodedKey = new String(Hex.encode(key));
		// Using the counter
		// First 8 bytes are for the movingFactor
		long T = (iat - 0) / d;
		byte[] tmpBytes = longToHex (T);
		String time = new String(tmpBytes).toUpperCase();

		while (time.length() < 16)
			time = "0" + time;

		// the counter takes the place of the first hex digit of the time step
		return generateTOTP(encodedKey, counter + time.substring(1), codeDigits, "HmacSHA1");
	}

	/**
	 * Produces 16 lowercase ASCII hex digits, most significant first: 255 gives 00000000000000ff.
	 */
	private static byte[] longToHex(long value) {
		long x = value;

		x &= 0xFFFFFFFFFFFFFFFFL;

		byte[] result = new byte[16];
		Arrays.fill(result, (byte) 0);
		int i = 0;
		while (i < 16)
		{
			/* High nibble of the top byte. */
			byte d = (byte) (x >> 60 & 15);
			byte v;
			if (d > 9)
				v = (byte) (d + 'a' - 10);
			else
				v = (byte) (d + '0');

			x <<= 4;

			byte c1_byte = (byte) v;

			/* Low nibble of the top byte. */
			d = (byte) (x >> 60 & 15);

			if (d > 9)
				v = (byte) (d + 'a' - 10);
			else
				v = (byte) (d + '0');

			x <<= 4;

			byte c2_byte = (byte) v;

			result[i] = (byte) (c1_byte & 0xff);
			result[i+1] = (byte) (c2_byte & 0xff);

			i += 2;
		}
		return result;
	}
}
