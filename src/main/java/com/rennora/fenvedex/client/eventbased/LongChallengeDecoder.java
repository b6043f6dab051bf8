/*
 * Turns a multi-line challenge and a counter into a Base64 response keyed by a shared secret, and
 * reverses that to recover and check the challenge text. generate builds a 128-byte block from a
 * time HMAC mixed with the tail of the challenge HMAC, a length byte, and up to 107 challenge
 * bytes. It runs the block through three counter-derived encrypt rounds with a rotation between
 * them, then inserts five counter-HMAC bytes at a counter-derived position. decode searches the
 * counter and up to nine earlier values for those five bytes. checkChallenge then undoes the
 * rounds and verifies the embedded HMAC tail.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.util.Arrays;
import com.rennora.fenvedex.client.util.encoders.Base64;

import java.io.UnsupportedEncodingException;

class LongChallengeDecoder extends SecureClass {

	private static final int MAX_WINDOW_SIZE = 10;
	private byte[] data;
	private long counter;

	/**
	 * Joins the lines with '\n' and encodes them with the platform default charset. An empty array
	 * fails at data[0].
	 */
	LongChallengeDecoder(String[] data) {
		StringBuffer sb = new StringBuffer();
		int len = data.length;
		sb.append(data[0]);
		for (int i = 1; i < len; i++) {
			sb.append('\n');
			sb.append(data[i]);
		}
		this.data = sb.toString().getBytes();
	}

	LongChallengeDecoder() {
	}

	/**
	 * Generates challenge response
	 * 
	 * @param variant
	 *            not used
	 * @param pwd
	 *            shared secret
	 * @param counter
	 *            counter value
	 * @return challenge response
	 * @throws CryptoException
	 */
	public String generate(int variant, byte[] pwd, long counter)
			throws CryptoException {
		byte[] data = this.data;
		// hmac sha1 for challenge data
		byte[] mac = CryptoEngine.getHMac(data, pwd, "HMACSHA1", 0, Math.min(
				data.length, 107));

		// hmac sha1 of the current time
		byte[] b = CryptoEngine.getHMac(String.valueOf((System
				.currentTimeMillis())).getBytes(), pwd, "HMACSHA1");
		// insert challenge data hash into time hash
		byte[] clear = new byte[128];
		// pos is 0..9 and sets how many trailing bytes of the 20-byte challenge HMAC replace the
		// end of the time HMAC. With pos 3, clear[0..17) is b[3..20) and clear[17..20) is
		// mac[17..20).
		int pos = (mac[19] & 0xff) % MAX_WINDOW_SIZE;
		System.arraycopy(b, pos, clear, 0, b.length - pos);
		System.arraycopy(mac, b.length - pos, clear, b.length - pos, pos);

		// insert length of challenge data
		clear[20] = (byte) (this.data.length);

		// insert challenge data
		System.arraycopy(this.data, 0, clear, 21, Math.min(this.data.length,
				107));

		// calculate offset of the first encryption
		int pos1 = (int) (counter % 78) + 25;

		// hmac sha512 of the counter used for the encryption rounds
		b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(), pwd,
				"HMACSHA512");
		// pos1 lies in 25..102 and pos2 in 8..46. checkChallenge recomputes both from the same
		// counter, so any change here must be mirrored there.
		int pos2 = (int) (counter % 39) + 8;
		byte[] chash = CryptoEngine.encrypt(clear, pwd, pos1, b, 55 - pos2 + 8);
		// shift encrypted region of clear
		System
				.arraycopy(chash, 0, clear, pos1, chash.length
						- pos1);
		// copy the end of the encrypted data to the beginning
		System
				.arraycopy(chash, chash.length - pos1, clear, 0, pos1);

		// encrypt twice more with the same key material
		clear = CryptoEngine.encrypt(CryptoEngine.encrypt(clear, pwd,
				128 - pos1, b, pos2 + 8), pwd, 0, b, pos2 / 2);

		// calculate hash of challenge hmac sha1
		b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(), pwd,
				"HMACSHA1");
		// calculate insert position of encrypted challenge hash
		pos = (b[0] & 0xff) % 127;
		// insert encrypted challenge hash
		byte[] result = new byte[128 + 5];
		// pos is 0..126, and the five bytes b[14..19) are spliced in at pos, giving 133 bytes
		// before Base64 encoding.
		System.arraycopy(clear, 0, result, 0, pos);
		// insert 5 bytes from hash
		System.arraycopy(b, 14, result, pos, 5);
		System.arraycopy(clear, pos, result, pos + 5, clear.length - pos);

		return new String(Base64.encode(result));
	}


	/**
	 * Decrypts and validates challenge response
	 * @param data
	 * @param devicePwd
	 * @param counter
	 * @return
	 * @throws CryptoException
	 */
	String decode(byte[] data, byte[] devicePwd, long counter)
			throws CryptoException {
		// extract encrypted challenge hash

		this.counter = counter;
		
		byte[] encryptedHash = new byte[5];
		byte[] hash = new byte[5];
		// Tries counter, counter-1, and so on down to counter-9, so a response made at a slightly
		// earlier counter still verifies. It returns null rather than use a negative counter.
		for (int i = 0; i < MAX_WINDOW_SIZE; i++) { // check the current and previous counter values
			long _counter = counter - i;
			if (_counter < 0) {
				return null;
			}

			byte[] b = CryptoEngine.getHMac(
					String.valueOf(_counter).getBytes(), devicePwd, "HMACSHA1");
			int pos = (b[0] & 0xff) % 127;
			if (pos < 0) {
				return null;
			}
			System.arraycopy(b, 14, encryptedHash, 0, 5);
			System.arraycopy(data, pos, hash, 0, 5);
			// Matching the five bytes only picks a candidate counter; checkChallenge must still
			// accept the payload.
			if (Arrays.areEqual(encryptedHash, hash)) {
				byte[] payload = checkChallenge(data, pos, _counter, devicePwd);
				if (payload != null) {
					// counter is returned implictly
					this.counter = _counter;
					
					try {
						return new String(payload, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						return new String(payload);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the counter of the last successful decode. If no counter matched, it returns the
	 * value last passed to decode.
	 */
	final long getCounter() {
		return counter;
	}

	/**
	 * Validates challenge response
	 * 
	 * @param data
	 * @param pos
	 * @param counter
	 * @param devicePwd
	 * @return
	 * @throws CryptoException
	 */
	private byte[] checkChallenge(byte[] data, int pos, long counter,
			byte[] devicePwd) throws CryptoException {
		// extract cipher without hash
		byte[] clear = new byte[Math.max(data.length - 5, 128)];
		// Cuts out the five marker bytes at pos and closes the gap. clear is at least 128 bytes
		// long.
		System.arraycopy(data, pos + 5, clear, pos, clear.length - pos);
		System.arraycopy(data, 0, clear, 0, pos);

		int pos2 = (int) (counter % 39) + 8;

		byte[] b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				devicePwd, "HMACSHA512");

		int pos1 = (int) (counter % 78) + 25;
		// undo the last two encryption rounds
		clear = CryptoEngine.decrypt(CryptoEngine.decrypt(clear, devicePwd, 0,
				b, pos2 / 2), devicePwd, 128 - pos1, b, pos2 + 8);

		// rearrange cipher
		byte[] cipher = new byte[clear.length];
		// Inverse of generate's rotation: the first pos1 bytes of clear move to the end of cipher.
		System
				.arraycopy(clear, pos1, cipher, 0, cipher.length
						- pos1);
		System
				.arraycopy(clear, 0, cipher, cipher.length - pos1, pos1);

		// decrypt
		byte[] decrypted = CryptoEngine.decrypt(cipher, devicePwd, pos1, b,
				55 - pos2 + 8);

		// extract challenge data length
		int len = (decrypted[20] & 0xff);

		// extract data
		byte[] payload = new byte[len];
		// len comes from the length byte generate wrote at index 20, read as 0..255.
		System.arraycopy(decrypted, 21, payload, 0, payload.length);

		// calculate hmac sha1 for challenge data
		b = CryptoEngine.getHMac(payload, devicePwd, "HMACSHA1", 0, Math.min(
				len, 107));

		// compare calculated and embedded challenge data hash
		int pos3 = (b[19] & 0xff) % MAX_WINDOW_SIZE;
		// Compares the last pos3 bytes of the recomputed HMAC with block bytes 20-pos3..19, where
		// generate placed them.
		byte[] cHash = new byte[pos3];
		System.arraycopy(b, b.length - pos3, cHash, 0, pos3);
		byte[] cHash1 = new byte[pos3];
		System.arraycopy(decrypted, b.length - pos3, cHash1, 0, pos3);

		if (Arrays.areEqual(cHash, cHash1)) {
			return payload;
		}
		return null;
	}
}
