/*
 * Masks account numbers: encoding keeps the trailing digits, and decoding prepends six asterisks
 * to them.
 */
package com.rennora.fenvedex.challenge;

class AccountDigit extends ChallengePattern {

	static final char TYPE = 'A';
	static final String ASTERISK_FILL = "******";
	
	AccountDigit() {
		super(TYPE);
	}
	
	String getChallengePart(String data) {
		// Takes the last getLength() characters.
		return getChallengePart(data, false);
	}
	
	String getData(int start, String challenge) {
		String result = ASTERISK_FILL + 
			challenge.substring(start, start+getLength());
		return result;
	}

}
