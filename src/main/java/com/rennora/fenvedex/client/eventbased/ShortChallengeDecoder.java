/*
 * Turns a numeric challenge and a counter into an eight-digit response code keyed by a shared
 * secret, and recovers the challenge from such a code. generate packs the challenge number with
 * four hash bits into 24 bits. It applies three three-byte encrypt rounds separated by nibble
 * rotations, then sets a 0..4 checksum as the top byte and prints the number as digits. decode
 * tries the given counter and up to nine earlier ones and filters them by the checksum.
 * checkChallenge undoes the rounds and confirms the hash bits; the counter that matched is kept
 * for getCounter.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.challenge.ChallengePattern;
import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.util.encoders.Hex;

class ShortChallengeDecoder {

	private static final int MAX_WINDOW_SIZE = 10;
	private String data;
	private long counter;

	ShortChallengeDecoder(String[] data) {
		// generate later parses this text as a decimal integer.
		this.data = ChallengePattern.getChallenge(data);
	}

	ShortChallengeDecoder() {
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
		// This HMAC is keyed by the challenge text and then rekeyed by the secret, so the four
		// check bits depend on both.
		byte[] b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				data.getBytes(), "HMACSHA1");
		// calculate challenge hmac sha1 hash
		b = CryptoEngine.getHMac(b, pwd, "HMACSHA1");

		// include data into resulting int
		int bint = Integer.parseInt(data) << 4;
		// include 4 bit from hash
		bint |= b[(b[0] & 0xff) % 19] & 15;
		// The three little-endian bytes keep only bits 0..23, so the challenge must be below 2^20
		// = 1048576. For 123456, bint is 1975296 before the hash bits are or-ed in.
		byte[] code = new byte[3];
		code[0] = (byte) bint;
		code[1] = (byte) (bint >>> 8);
		code[2] = (byte) (bint >>> 16);

		int pos1 = (int) (counter % 78) + 25;
		// hmac sha512 of the counter used for the encryption rounds
		byte[] key = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				pwd, "HMACSHA512");
		// Here pos2 is 8..44, using modulus 37; checkChallenge must use the same modulus.
		int pos2 = (int) (counter % 37) + 8;
		b = CryptoEngine.encrypt(code, pwd, pos1, key, 57 - pos2 + 8);

		// rearrange encrypted nibbles
		int c1 = (b[2] & 0xff) << 4 & 0xff | (b[0] & 0xff) >>> 4 & 0xff;
		// Each output byte joins nibbles from two encrypted bytes. checkChallenge applies the
		// matching inverse after its second decryption.
		int c2 = (b[1] & 0xff) << 4 & 0xff | (b[2] & 0xff) >>> 4 & 0xf;
		int c3 = (b[1] & 0xff) >>> 4 & 0xff | (b[0] & 0xff) << 4 & 0xff;

		code[0] = (byte) c1;
		code[1] = (byte) c2;
		code[2] = (byte) c3;

		b = CryptoEngine.encrypt(code, pwd, 128 - pos1, key, pos2 + 11);

		// rearrange encrypted nibbles
		c1 = (b[2] & 0xff) << 4 & 0xff | (b[0] & 0xff) >>> 4 & 0xff;
		c2 = (b[0] & 0xff) << 4 & 0xff | (b[1] & 0xff) >>> 4 & 0xff;
		c3 = (b[2] & 0xff) >>> 4 & 0xff | (b[1] & 0xff) << 4 & 0xff;

		code[0] = (byte) c1;
		code[1] = (byte) c2;
		code[2] = (byte) c3;

		b = CryptoEngine.encrypt(code, pwd, 0, key, pos2 / 2);

		byte[] mac = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				pwd, "HMACSHA1");
		// Reduces one counter-HMAC byte to a checksum of 0..4. decode uses it as a cheap filter
		// before decrypting.
		int i = mac[(mac[0] & 0xff) % 19];
		// checksum 0-4
		byte checksum = (byte) ((i & 0xff) % 5);

		// With the checksum at most 4, the value is at most 83886079, so it has no more than eight
		// digits. Shorter values are left-padded: 12345 becomes 00012345, and parseInt in decode
		// reads that back as 12345.
		int l = ((int) (b[0] & 0xff) | ((int) (b[1] & 0xff) << 8)
				| ((int) (b[2] & 0xff) << 16) | ((int) checksum << 24));
		String res = String.valueOf(l);
		if (8 < res.length()) {
			res = res.substring(1,9);
		} else if (res.length() < 8) {
			int padding = 8 - res.length();
			for (i = 0; i < padding; i++) {
				res = "0" + res;
			}
		}
		return res;
	}

	public long getCounter() {
		return this.counter;
	}

	String[] decode(String value, byte[] pwd, long counter)
			throws CryptoException {
		this.counter = counter;
		// Non-digit input throws NumberFormatException.
		int l = Integer.parseInt(value);
		byte[] data = new byte[3];
		// The low 24 bits are the encrypted block; the bits above them carry the checksum.
		data[2] = (byte) (l >>> 16 & 0xff);
		data[1] = (byte) (l >>> 8 & 0xff);
		data[0] = (byte) (l & 0xff);

		// extract checksum
		int checksum = (l >>> 24 & 0xff) % 5;

		// Tries counter down to counter-9 and returns null before reaching a negative value.
		for (int i = 0; i < MAX_WINDOW_SIZE; i++) { // check the current and previous counter values

			long c = counter - i;
			if (c < 0) {
				return null;
			}
			byte[] b = CryptoEngine.getHMac(String.valueOf(c).getBytes(), pwd,
					"HMACSHA1");

			// verify checksum
			int pos = (b[0] & 0xff) % 19;
			if (pos < 0) {
				return null;
			}
			// A wrong counter still passes this filter about one time in five, so checkChallenge
			// makes the final decision.
			if ((b[pos] & 0xff) % 5 != checksum) {
				continue;
			}
			String payload = checkChallenge(data, c, pwd);
			if (payload != null) {
				// Records the matched counter so getCounter reports it.
				this.counter = c;
				return ChallengePattern.decodeChallenge(new String(payload));
			}

		}
		return null;
	}

	private String checkChallenge(byte[] data, long counter, byte[] pwd)
			throws CryptoException {
		int pos1 = (int) (counter % 78) + 25;

		byte[] b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				pwd, "HMACSHA512");

		int pos2 = (int) (counter % 37) + 8;

		// Undoes generate's rounds in reverse order: the pos2/2 round first, then 128-pos1, then
		// pos1.
		byte[] clear = CryptoEngine.decrypt(data, pwd, 0, b, pos2 / 2);

		// reposition encrypted nibbles
		int c1 = (clear[0] & 0xff) << 4 & 0xff
				| (clear[1] & 0xff) >>> 4 & 0xff;
		int c2 = (clear[1] & 0xff) << 4 & 0xff
				| (clear[2] & 0xff) >>> 4 & 0xff;
		int c3 = (clear[2] & 0xff) << 4 & 0xff
				| (clear[0] & 0xff) >>> 4 & 0xff;

		byte[] code = new byte[3];
		code[0] = (byte) c1;
		code[1] = (byte) c2;
		code[2] = (byte) c3;

		clear = CryptoEngine.decrypt(
				code,
				pwd,
				128 - pos1,
				b,
				pos2 + 11);

		// reposition encrypted nibbles
		c1 = (clear[0] & 0xff) << 4 & 0xff
				| (clear[2] & 0xff) >>> 4 & 0xff;
		c2 = (clear[2] & 0xff) << 4 & 0xff
				| (clear[1] & 0xff) >>> 4 & 0xff;
		c3 = (clear[1] & 0xff) << 4 & 0xff
				| (clear[0] & 0xff) >>> 4 & 0xff;

		code[0] = (byte) c1;
		code[1] = (byte) c2;
		code[2] = (byte) c3;

		clear = CryptoEngine.decrypt(code, pwd, pos1, b, 57 - pos2 + 8);

		// extract data
		int l = ((int) (clear[0] & 0xff) | ((int) (clear[1] & 0xff) << 8)
				| ((int) (clear[2] & 0xff) << 16));
		// Dividing by 16 drops the four hash bits. String.valueOf loses leading zeros, so the hash
		// below matches generate's only when the challenge text had none.
		String res = String.valueOf(l / 16);

		// calculate challenge hmac sha1 hash
		b = CryptoEngine.getHMac(String.valueOf(counter).getBytes(),
				res.getBytes(), "HMACSHA1");

		// check challenge hash
		b = CryptoEngine.getHMac(b, pwd, "HMACSHA1");

		// Only four bits are compared, so a wrong candidate still passes about one time in
		// sixteen.
		if ((((int) b[(int) (b[0] & 0xff) % 19]) & 15) == (l & 15)) {
			return res;
		}
		return null;
	}

	public static void main(String[] args) {
		String[] d = { "123456", "788998-280" };

		byte[] k = Hex.decode("12fc7412672849deaab84755c016cebef414966a70ae9593e4d3d9e7161728cc36651d288f582db914240928fe45ca027a780ea611e709a4931d9e2b97bca30a0a6f38a45c68bb06cfbce1a994558a484724a278fbee8a6588d65a66a7b9d561e28d734b5b7d55864ab5f0f0247b415affb972675134699ecb2c04ce3f39bdcc");

		ShortChallengeDecoder sc = new ShortChallengeDecoder(d);

		try {
			// Generating at counter 80 and decoding at 86 exercises the look-back window, which
			// reaches 80 on its seventh candidate. The decoded result is discarded.
			sc.decode(sc.generate(0, k, 80), k, 86);
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}
}
