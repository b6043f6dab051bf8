/*
 * Seals a byte message under a secret, counter and salt, and opens it again. encrypt prefixes a
 * 20-byte header that mixes time-derived filler with the tail of the message's HMAC-SHA1. It then
 * encrypts twice with counter-derived HMAC-SHA256 keys, rotating between the passes, and inserts a
 * 20-byte counter marker. decryptData finds that marker for one of ten recent counters, and
 * decrypt reverses the steps and checks the header tail. The matched counter is kept for
 * getCounter.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.util.Arrays;

import java.io.UnsupportedEncodingException;

class DataCryptoEngine extends SecureClass {
	private static final int MAX_WINDOW_SIZE = 10;

	/**
	 * Set only by a successful decryptData; otherwise it stays 0, including after encrypt.
	 */
	private long counter;

	private byte[] data;

	DataCryptoEngine(byte[] data) {
		this.data = data;
	}

	/**
	 * Creates CryptoEngine for decrypting data. Counter used will be the
	 * counter used to encrypt the message.
	 */
	DataCryptoEngine() {
	}

	final long getCounter() {
		return counter;
	}

	final byte[] encrypt(byte[] secret, long counter, long salt)
			throws CryptoException, UnsupportedEncodingException {

		// Calculate message checksum and append to data
		byte[] mac = CryptoEngine.getHMac(data, secret, "HMACSHA1");

		byte[] tmac = CryptoEngine.getHMac(String.valueOf(System
				.currentTimeMillis()).getBytes(), secret, "HMACSHA1");

		byte[] sdata = new byte[data.length + 20];

		// n is in 0..9; header bytes 0..19-n come from tmac and the last n from the data MAC, so
		// for example n = 3 puts mac[17..19] at header bytes 17..19.
		int n = mac[19] & 0xFF;
		n = n % 10;
		System.arraycopy(tmac, n, sdata, 0, tmac.length - n);
		System.arraycopy(mac, tmac.length - n, sdata, tmac.length - n, n);

		System.arraycopy(data, 0, sdata, 20, data.length);

		long k = salt % 1000000L;

		// Generate signed binary OTP value
		byte[] otp32 = CryptoEngine.getHMac(secret,	String.valueOf(k + counter).getBytes("UTF-8"), "HMACSHA256");
		// Lies in 25..102 for a non-negative counter; counter 100 gives 47, so the two passes use
		// 97 and 63.
		int offset = (int) (counter % 78) + 25;

		byte[] encryptedMessage = CryptoEngine.encrypt(sdata, otp32, 0, secret, 128 - offset +16);
		// Rotates the ciphertext right by offset, which needs at least offset bytes.
		System.arraycopy(encryptedMessage, 0, sdata, offset, encryptedMessage.length - offset);
		System.arraycopy(encryptedMessage, encryptedMessage.length - offset, sdata, 0, offset);

		otp32 = CryptoEngine.getHMac(secret, String.valueOf(k + counter + 1).getBytes("UTF-8"), "HMACSHA256");

		byte[] otp8 = CryptoEngine.getHMac(String.valueOf(counter).getBytes(), secret, "HMACSHA1");

		encryptedMessage = CryptoEngine.encrypt(sdata, otp32, 0, secret, offset + 16);

		byte[] modMac = new byte[encryptedMessage.length + 20];

		// The marker position is in 0..126, and the 20-byte otp8 is spliced in there, so
		// decryptData can recompute it from the counter alone.
		offset = (otp8[0] & 0xFF) % 127;

		System.arraycopy(encryptedMessage, 0, modMac, 0, offset);
		System.arraycopy(otp8, 0, modMac, offset, otp8.length);
		System.arraycopy(encryptedMessage, offset, modMac, offset
				+ otp8.length, encryptedMessage.length - offset);

		return modMac;
	}

	final byte[] decryptData(byte[] data, byte[] secret, long counter, long salt) throws CryptoException,
			UnsupportedEncodingException {
		byte[] mac128 = new byte[20];
		byte[] extractedMac = new byte[20];
		int offset = 0;
		byte[] message = null;

		// Counters from counter down to counter - 9 are tried, so a message sealed at c opens when
		// the caller passes any value from c to c + 9; salt must equal the sealing salt.
		for (int i = 0; i < MAX_WINDOW_SIZE; i++) {
			byte[] otp8 = CryptoEngine.getHMac(String.valueOf(counter - i).getBytes(), secret, "HMACSHA1");

			offset = (otp8[0] & 0xFF) % 127;

			System.arraycopy(otp8, 0, mac128, 0, 20);

			// data must hold at least offset + 20 bytes here.
			System.arraycopy(data, offset, extractedMac, 0, 20);

			if (Arrays.areEqual(mac128, extractedMac)) {

				message = decrypt(data, offset, counter - i, salt, secret);

				if (message != null) {
					this.counter = counter - i;
					break;
				}
			}
		}

		return message;
	}

	private byte[] decrypt(byte[] data, int offset, long counter, long salt,
			byte[] secret) throws CryptoException,
			UnsupportedEncodingException {

		int length = data.length - 20;
		byte[] decryptMessage = new byte[length];
		// Removes the 20 marker bytes at offset and joins the pieces on either side.
		System.arraycopy(data, offset + 20, decryptMessage, offset, length - offset);
		System.arraycopy(data, 0, decryptMessage, 0, offset);

		// Generate signed binary OTP value
		int vnew = (int) (counter % 78) + 25;

		long k = salt % 1000000L;

		byte[] otp32 = CryptoEngine.getHMac(secret, String.valueOf(1 + k+ counter).getBytes("UTF-8"), "HMACSHA256");

		// Undoes the second encryption pass, keyed from k + counter + 1, before undoing the
		// rotation.
		decryptMessage = CryptoEngine.decrypt(decryptMessage, otp32, 0, secret, vnew +16);

		byte[] encryptedMessage = new byte[decryptMessage.length];
		// Rotates left by vnew, reversing the right rotation in encrypt.
		System.arraycopy(decryptMessage, vnew, encryptedMessage, 0, decryptMessage.length - vnew);
		System.arraycopy(decryptMessage, 0, encryptedMessage, decryptMessage.length - vnew, vnew);

		otp32 = CryptoEngine.getHMac(secret, String.valueOf(k + counter).getBytes("UTF-8"), "HMACSHA256");

		decryptMessage = CryptoEngine.decrypt(encryptedMessage, otp32, 0, secret, 128 - vnew + 16);

		// Separate data and message checksum
		byte[] message = new byte[decryptMessage.length - 20];
		System.arraycopy(decryptMessage, 20, message, 0, decryptMessage.length - 20);

		// Calculate MAC of retrieved data using same MAC algorithm
		byte[] mac = CryptoEngine.getHMac(message, secret, "HMACSHA1", 0,
				message.length);

		int n = mac[19] & 0xFF;
		n = n % 10;

		// Compares the last n bytes of the recomputed MAC with the last n header bytes.
		byte[] extracted = new byte[n];
		System.arraycopy(mac, mac.length - n, extracted, 0, n);
		byte[] denormal = new byte[n];
		System.arraycopy(decryptMessage, mac.length - n, denormal, 0, n);

		// If calculation is successful return message
		if (Arrays.areEqual(extracted, denormal)) {
			return message;
		}

		// Return null to indicate failed verification and decryption
		return null;
	}
}
