/*
 * Builds a short challenge from an amount and an account number, and turns a challenge back into
 * masked values. A fixed pattern string is parsed once at class load into a sequence of pattern
 * objects. Runs of the same type letter merge into one object whose length is the run's length.
 * getChallenge walks that sequence taking slices from the data entries. decodeChallenge walks the
 * same sequence reading each slice back, so the two only agree while they share this static
 * sequence.
 */
package com.rennora.fenvedex.challenge;

import java.util.Vector;

public abstract class ChallengePattern {

	private static String pattern = "DSAAA";
	/**
	 * With "DSAAA" this yields amount digits of length 1, a size of length 1 and account digits of
	 * length 3.
	 */
	private static ChallengePattern[] challengePatterns = parsePattern(pattern);
	// Counted by parsePattern during static initialization.
	private static int decodedChallengeSize;
	private char type;
	private int length;

	ChallengePattern(char type) {
		this.type = type;
		this.length = 1;
	}

	void incrementLength() {
		++length;
	}

	char getType() {
		return type;
	}

	int getLength() {
		return length;
	}

	String getChallengePart(String data, boolean left) {
		if (left) {
			return data.substring(0, getLength());
		} else {
			return data.substring(data.length() - length);
		}
	}

	abstract String getChallengePart(String data);
	
	abstract String getData(int start, String challenge);

	private static ChallengePattern[] parsePattern(String pattern) {
		char[] input = pattern.toCharArray();
		Vector inputVector = new Vector(3);
		for (int i=0; i < input.length; ++i) {
			switch (input[i]) {
			case AccountDigit.TYPE:
				inputVector.addElement(new AccountDigit());
				break;
			case AmountDigit.TYPE:
				inputVector.addElement(new AmountDigit());
				break;
			case AmountSize.TYPE:
				inputVector.addElement(new AmountSize());
				break;
			}
			// When the newly added object has the same type as the one before it, the earlier one
			// grows by one and the new one is dropped, so "AAA" becomes a single object of length
			// 3.
			if ((i != 0) && (((ChallengePattern)inputVector.elementAt(
					inputVector.size()-2)).getType() == 
					((ChallengePattern)inputVector.elementAt(
							inputVector.size()-1)).getType())) {
				((ChallengePattern)inputVector.elementAt(
						inputVector.size()-2)).incrementLength();
				inputVector.removeElementAt(inputVector.size()-1);
			}
		}
		ChallengePattern[] result = new ChallengePattern[inputVector.size()];
		for (int i=0; i < inputVector.size(); ++i) {
			result[i] = (ChallengePattern)inputVector.elementAt(i);
			// Size patterns produce no result entry of their own, so they are not counted.
			if (result[i].getType() != AmountSize.TYPE) {
				++decodedChallengeSize;
			}
		}
		return result;
	}
	
	/**
	 * For data {"12345", "98765432"} the default pattern appends "1", then "5" for the amount's
	 * length, then "432", giving "15432".
	 */
	public static final String getChallenge(String data[]) {
		StringBuffer challenge = new StringBuffer();
		for (int i=0, j=0; i < challengePatterns.length; ++i) {
			if (challengePatterns[i].getType() == AmountSize.TYPE) {
				if (j == 0) {
					challenge.append(challengePatterns[i].
						getChallengePart(data[j]));
				} else {
					// A size right after amount digits measures that same amount, which j has
					// already moved past.
					if (challengePatterns[i-1].getType() ==
						AmountDigit.TYPE) {
						challenge.append(challengePatterns[i].
							getChallengePart(data[j-1]));
					} else {
						challenge.append(challengePatterns[i].
							getChallengePart(data[j]));
					}
				}
			} else {
				if (i == 0) {
					challenge.append(challengePatterns[i].
						getChallengePart(data[j]));
				} else if ((challengePatterns[i].getType() == 
						AmountDigit.TYPE) && (challengePatterns[i-1].
						getType() == AmountSize.TYPE)) {
					// Digits that follow a size are taken from the right end of the entry.
					challenge.append(challengePatterns[i].
							getChallengePart(data[j], false));
				} else {
					challenge.append(challengePatterns[i].
							getChallengePart(data[j]));
				}
				++j;
			}
		}
		return challenge.toString();
	}
	
	/**
	 * Decoding "15432" gives {"1****", "******432"}.
	 */
	public static final String[] decodeChallenge(String challenge) {
		String[] result = new String[decodedChallengeSize];
		int j = 0;
		// k is the read position in the challenge and moves on by each pattern's length.
		for (int i=0, k=0; i < challengePatterns.length; ++i) {
			if (challengePatterns[i].getType() == AmountSize.TYPE) {
				if (i == 0) {
					result[j] = challengePatterns[i].getData(k, challenge); 
				} else {
					if (challengePatterns[i-1].getType() ==
						AmountDigit.TYPE) {
						// Pad the preceding amount digits to the decoded size.
						String rightData = challengePatterns[i].getData(k, 
							challenge);
						result[j-1] = result[j-1] +
							rightData.substring(result[j-1].length());
					} else {
						result[j] = challengePatterns[i].getData(k, 
							challenge);
					}
				}
			} else {
				if (i == 0) {
					result[j] = challengePatterns[i].getData(k, challenge);
				} else if ((challengePatterns[i].getType() == 
						AmountDigit.TYPE) && (challengePatterns[i-1].
						getType() == AmountSize.TYPE)) {
					String rightData = challengePatterns[i].getData(k, 
						challenge);
					// Replaces the trailing asterisks of the size placeholder with the digits read
					// here.
					result[j] =  result[j].substring(0, result[j].length() - 
						rightData.length()) + rightData;
				} else {
					result[j] = challengePatterns[i].getData(k, challenge);
				}
				++j;
			}
			k += challengePatterns[i].getLength();
		}
		return result;
	}

}
