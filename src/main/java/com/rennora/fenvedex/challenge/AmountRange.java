/*
 * Tests whether an amount lies in a range that excludes min and includes max.
 */
package com.rennora.fenvedex.challenge;

class AmountRange {
	private int min;
	private int max;
	
	AmountRange(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	boolean isInRange(int amount) {
		if ((amount > min) && (amount <= max)) {
			return true;
		} else {
			return false;
		}
	}
}
