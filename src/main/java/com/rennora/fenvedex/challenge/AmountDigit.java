/*
 * Carries the leading digits of an amount into the challenge and copies them back out unchanged.
 */
package com.rennora.fenvedex.challenge;

class AmountDigit extends ChallengePattern {

	static final char TYPE = 'D';
	
	AmountDigit() {
		super(TYPE);
	}
	
	String getChallengePart(String data) {
		return getChallengePart(data, true);
	}

	String getData(int start, String challenge) {
		return challenge.substring(start, start+getLength());
	}

}
