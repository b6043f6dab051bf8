/*
 * Stand-in for BouncyCastle's J2ME java.security.SecureRandom, which the app calls relocated as
 * com.rennora.fenvedex.client.jv.security.SecureRandom. As there, its output is a SHA-1 digest generator's:
 * the same seed gives the same bytes (RecursiveSecureRandomOld relies on it).
 */
package org.bouncycastle.jv.security;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

public class SecureRandom extends java.util.Random {

	private DigestRandomGenerator generator;

	public SecureRandom() {
		this(null);
		setSeed(System.currentTimeMillis());
		setSeed(System.nanoTime());
	}

	public SecureRandom(byte[] seed) {
		super(0);
		generator = new DigestRandomGenerator(new SHA1Digest());
		if (seed != null) {
			setSeed(seed);
		}
	}

	public void setSeed(byte[] seed) {
		generator.addSeedMaterial(seed);
	}

	@Override
	public void setSeed(long seed) {
		// java.util.Random's constructor calls this before the generator exists
		if (generator != null) {
			generator.addSeedMaterial(seed);
		}
	}

	@Override
	public void nextBytes(byte[] bytes) {
		generator.nextBytes(bytes);
	}

	@Override
	protected int next(int bits) {
		byte[] bytes = new byte[4];
		generator.nextBytes(bytes);
		int result = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
		return result >>> (32 - bits);
	}
}
