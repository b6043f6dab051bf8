/*
 * Stand-in: the engine's RecursiveSecureRandom uses BouncyCastle's DigestRandomGenerator unimported, from
 * package com.rennora.fenvedex.client (this module's shade relocates org.bouncycastle there). It hands on to
 * BouncyCastle's own generator.
 */
package org.bouncycastle;

import org.bouncycastle.crypto.Digest;

public class DigestRandomGenerator extends org.bouncycastle.crypto.prng.DigestRandomGenerator {

	public DigestRandomGenerator(Digest digest) {
		super(digest);
	}
}
