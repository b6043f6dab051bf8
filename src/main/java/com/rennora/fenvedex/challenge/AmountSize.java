/*
 * Encodes an amount by its digit count and decodes that count into an all-asterisk string of the
 * same length.
 */
package com.rennora.fenvedex.challenge;

class AmountSize extends ChallengePattern {

	static final char TYPE = 'S';
	private static final char ASTERISK = '*';
	
	AmountSize() {
		super(TYPE);
	}
	
	String getChallengePart(String data, boolean left) {
		return String.valueOf(data.length());
	}

	String getChallengePart(String data) {
		return String.valueOf(data.length());
	}

	String getData(int start, String challenge) {
		String sizeString = 
			challenge.substring(start, start+getLength());
		// A slice "5" yields "*****"; a non-numeric slice makes parseInt throw
		// NumberFormatException.
		int dataSize = Integer.parseInt(sizeString);
		char[] emptyData = new char[dataSize];
		for (int i=0; i < dataSize; ++i) {
			emptyData[i] = ASTERISK;
		}
		return new String(emptyData);
	}

}
