/*
 * Stand-in for BouncyCastle's J2ME java.math.BigInteger, which the engine calls relocated as
 * com.rennora.fenvedex.client.jv.math.BigInteger (this module's shade relocates org.bouncycastle there).
 * On the JVM the platform class does the work.
 */
package org.bouncycastle.jv.math;

public class BigInteger extends java.math.BigInteger {

	public BigInteger(String val) {
		super(val);
	}

	public BigInteger(int signum, byte[] magnitude) {
		super(signum, magnitude);
	}
}
