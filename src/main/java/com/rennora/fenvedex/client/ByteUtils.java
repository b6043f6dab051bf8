/*
 * A remainder that is never negative: Java's % keeps the sign of the dividend, so -3 % 8 gives -3,
 * which becomes 5.
 */
package com.rennora.fenvedex.client;

public final class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * The key offset that a key byte selects: value modulo mod, never negative (key bytes are signed).
	 */
	public static int getModulus(int value, int mod) {
		int result = value % mod;
		return result < 0 ? result + mod : result;
	}
}
