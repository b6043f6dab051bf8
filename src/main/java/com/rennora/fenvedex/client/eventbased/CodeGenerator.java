/*
 * Produces counter-based numeric response codes from a shared secret, plus codes bound to signed
 * data and checks of entered challenges. getResponseCode and getTDS choose the 6- or 8-digit path.
 * Each path builds a padded counter string from counter + delta and runs it through
 * generateResponseCode6/8 over HMAC-SHA1. It then adds one digit truncated from an HMAC-SHA1 in
 * front and one from an HMAC-SHA256 behind. counter is the shared state: every generated code
 * advances it, and a matched auth challenge moves it back.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.RecursiveSecureRandom;
import com.rennora.fenvedex.client.crypto.CryptoException;

import java.io.UnsupportedEncodingException;

class CodeGenerator extends SecureClass {
	private static final int MAX_WINDOW_SIZE = 10;

	private int codeType;
	
	private byte[] secret;
	
	private long counter;
	
	/**
	 * Added to counter wherever a counter string is built, so codes use counter + delta while the
	 * stored counter moves by one per code.
	 */
	private int delta;
	
	private String challengeCode;
	
	private int challengeType;
	
	private byte[] dataToSign;
	
	/**
	 * A 256-byte key derived from secret and the signed data; only the data constructor sets it,
	 * so getTDS relies on that constructor.
	 */
	private byte[] dataSecret;
	
	protected CodeGenerator(byte[] secret, long counter, int delta){
         this.secret = secret;
         this.counter = counter ;
         this.delta = delta;
	}
	
	protected CodeGenerator(byte[] secret, long counter, int delta, byte[] data){
	    this(secret, counter, delta);
	    
	    this.dataToSign = data;
	    this.dataSecret = getDataSecret(secret, data);
	}
	
	
	/**
	 * A challengeType of 4 makes checkChallenge also verify the code against recent counters;
	 * other types skip that check.
	 */
	protected CodeGenerator(byte[] secret, long counter, int delta, String challenge, int type){
	    this(secret, counter, delta);
	    
	    this.challengeCode = challenge;
	    this.challengeType = type;
	}
		
	
	protected String getResponseCode(int numDigits) throws UnsupportedEncodingException, CryptoException{
		switch (numDigits) {
		case 6:
			return getResponseCode6(secret);
		case 8:
			return getResponseCode8(secret);
		default: 
			return null;
		}
	}

	
	/**
	 * Builds an inner code from dataSecret, which advances counter, and then folds it again with
	 * the base secret; the 8-digit path yields the six digits of generateResponseCode8, and the
	 * 6-digit path the four of generateResponseCode6.
	 */
	public String getTDS(int numDigits) throws UnsupportedEncodingException, CryptoException{
		switch (numDigits) {
		case 6:
			return getTDS6(dataSecret);
		case 8:
			return getTDS8(dataSecret);
		default:
			return null;
		}		
	}
	
	
	private String getTDS8(byte[] secret) throws CryptoException {
		String responseCode = this.getResponseCode8(secret);
		
		return generateResponseCode8(responseCode, this.secret);
	}
	
	
	private String getTDS6(byte[] secret) throws CryptoException {
		String responseCode = this.getResponseCode6(secret);
		
		return generateResponseCode6(responseCode, this.secret);
	}
	
	
	/**
	 * Example: counter 41 and delta 2 give counterString 000043 and k 43, then a four-digit core
	 * from generateResponseCode6, then one digit prepended and one appended, six digits in all.
	 */
	private String getResponseCode6(byte[] secret) throws CryptoException {
		// number of digits from the counter. only take last 6
		String counterString = String.valueOf((counter + delta) % 1000000L);
		while (counterString.length() < 6){
			counterString = "0" + counterString;
		}
		if (counterString.length() > 6)
			counterString = counterString.substring(counterString.length()-6);
		
		String counterResponse = generateResponseCode6(counterString, secret);
		
		//HMAC-SHA1 over the secret starting at a counter-derived offset (modulo 123)
		int k = (int)(counter + delta) % 123;
		// The counter-derived k is passed together with secret.length - k, and for a non-negative
		// sum k stays in 0..122.
		byte[] mac = CryptoEngine.getHMac(secret, counterString.getBytes(), "HMACSHA1", k, secret.length - k);
		
		//prepend a dynamically truncated digit
		counterResponse = (mac[mac[0]&0xF]&0xFF)%10 + counterResponse;
		
		//HMAC-SHA256 of the SHA-1 MAC
		mac = CryptoEngine.getHMac(counterString.getBytes(), mac, "HMACSHA256");
		//append a dynamically truncated digit
		counterResponse += (mac[mac[0]&0xF]&0xFF)%10;
		
		// Incremented only after the code is built, so the code reflects the value before the
		// increment; getTDS calls arrive here too and advance it the same way.
		counter++;
		
		return counterResponse;	
	}
	
	
	/**
	 * Same steps as getResponseCode6, but the six-digit core from generateResponseCode8 makes the
	 * result eight digits long.
	 */
	private String getResponseCode8(byte[] secret) throws CryptoException {
		// number of digits from the counter. only take last 6
		String counterString = String.valueOf((counter + delta) % 1000000L);
		while (counterString.length() < 6){
			counterString = "0" + counterString;
		}
		if (counterString.length() > 6)
			counterString = counterString.substring(counterString.length()-6);
		
		String counterResponse = generateResponseCode8(counterString, secret);
		
		//HMAC-SHA1 over the secret starting at a counter-derived offset (modulo 123)
		int k = (int)(counter + delta) % 123;
		byte[] mac = CryptoEngine.getHMac(secret, counterString.getBytes(), "HMACSHA1", k, secret.length - k);
		
		//prepend a dynamically truncated digit
		counterResponse = (mac[mac[0]&0xF]&0xFF)%10 + counterResponse;
		
		//HMAC-SHA256 of the SHA-1 MAC
		mac = CryptoEngine.getHMac(counterString.getBytes(), mac, "HMACSHA256");
		//append a dynamically truncated digit
		counterResponse += (mac[mac[0]&0xF]&0xFF)%10;
		
		counter++;
		
		return counterResponse;	
	}
	
	
	/**
	 * Each pass puts the digit from byte i in front and the one from byte i+11 behind, so the
	 * result reads d2 d1 d0 d11 d12 d13.
	 */
	private String generateResponseCode8(String responseCode, byte[] secret) throws CryptoException {
		//HMAC-SHA1 of the response code; digits come from bytes 0-2 and 11-13
		byte[] mac = CryptoEngine.getHMac(responseCode.getBytes(), secret, "HMACSHA1");
		
		String counterResponse = new String();
		
		for (int i = 0; i < 3; i++)
			//unsigned byte value mod 10
			counterResponse = ((mac[i]&0xFF)%10) + counterResponse + ((mac[i+11]&0xFF)%10);

		return counterResponse;
	}
	
	
	/**
	 * After the two passes the result reads d1 d0 d11 d12.
	 */
	private String generateResponseCode6(String responseCode, byte[] secret) throws CryptoException {
		//HMAC-SHA1 of the response code; digits come from bytes 0-1 and 11-12
		byte[] mac = CryptoEngine.getHMac(responseCode.getBytes(), secret, "HMACSHA1");
		
		String counterResponse = new String();
		
		for (int i = 0; i < 2; i++)
			//unsigned byte value mod 10
			counterResponse = ((mac[i]&0xFF)%10) + counterResponse + ((mac[i+11]&0xFF)%10);

		return counterResponse;
	}
	
	
	long getCounter() {
		return counter;
	}
	
	
	/**
	 * a is the low two bits of dataToSign[0] and b is bits 4-5 of dataToSign[3], each in 0..3, so
	 * dataToSign needs at least four bytes; for example 0x07 and 0x2F give a 3 and b 2.
	 */
	private byte[] getDataSecret(byte[] secret, byte[] dataToSign){
		byte[] mac = new byte[256];
		
		short a = (short) (dataToSign[0] & 0x03);
 		short b = (short) ((dataToSign[3] >> 4) & 0x03);
		
		RecursiveSecureRandom sr = new RecursiveSecureRandom(CryptoEngine.getHMac(dataToSign, secret, "HMACSHA256"), b, a);
		sr.nextBytes(mac);
		
		// Overwrites bytes from 128 onward with secret and leaves the rest random; a secret longer
		// than 128 bytes runs past the 256-byte buffer and throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<secret.length; i++){
			mac[i + 128] = secret[i];
		}
		
		return mac;
	}
	
	
	/**
	 * Returns true without checking when challengeType is not 4, yet rekeys the secret for every
	 * type.
	 */
	final boolean checkChallenge() throws CryptoException{
		boolean authed = true;
		if(this.challengeType == 4){
		    authed = checkAuthChallenge();
		}
		
		// Built after checkAuthChallenge so that a matched, rewound counter feeds the rekeying;
		// unlike the code paths, this value is neither reduced mod 1000000 nor padded.
		String counterString = String.valueOf(counter + delta);
		byte[] mac = CryptoEngine.getHMac(this.challengeCode.getBytes(), counterString.getBytes(), "HMACSHA256");
		
		// The new secret is 256 bytes, more than the 128 that getDataSecret can copy, so a second
		// call on the same instance throws.
		secret = getDataSecret(secret, mac);
		
		return authed; 
	}
	
	
	/**
	 * Tries counter, counter - 1, down to counter - 9, and stops early at a negative counter; the
	 * expected layout is a check digit, four digits from generateAuthChallenge, and a final check
	 * digit. Example: counter 500 with a code made at 497 matches at i = 3 and leaves counter at
	 * 497.
	 */
	final boolean checkAuthChallenge() throws CryptoException{
		for(int i=0; i<10; i++){
			if (this.counter - i < 0)
				return false;
			
			String counterString = String.valueOf((counter-i + delta) % 1000000L);
			
			while (counterString.length() < 6){
				counterString = "0" + counterString;
			}
			
			// set modulo value
			int k = (int)(counter-i) % 113;
			
			if(k < 0) 
				return false;
			
			// calculate challenge MAC
			byte[] mac = CryptoEngine.getHMac(secret, counterString.getBytes(), "HMACSHA1", secret.length - k, k);
			
			int index = mac[0]&0xF;
			//first number of challenge must match the auth-response's key number
			if(this.challengeCode.startsWith(String.valueOf((mac[index]&0xFF)%10))){
				// check that the mac has the correct response for the counter key
				mac = CryptoEngine.getHMac(mac, counterString.getBytes(), "HMACSHA256");
				
				index = mac[0]&0xF;
				
	            //last number of challenge must match the auth-response's key number
				if(this.challengeCode.endsWith(String.valueOf((mac[index]&0xFF)%10))){
	
					// check that the correct challenge code has been entered
					String challengeResponse = generateAuthChallenge(counterString, secret);
					// substring(1, 5) needs a challenge of at least five characters; on a match,
					// counter is rewound to the matched value before returning true.
					if (challengeResponse.equals(this.challengeCode.substring(1,5))) {
						this.counter = this.counter-i;
						return true ;
					}
				}   
			}
		}
		
		return false;
	}
	
	
	/**
	 * After the two passes the result reads d4 d3 d13 d14.
	 */
	private String generateAuthChallenge(String responseCode, byte[] secret) throws CryptoException {
		//HMAC-SHA1 of the response code; digits come from bytes 3-4 and 13-14
		byte[] mac = CryptoEngine.getHMac(secret, responseCode.getBytes(), "HMACSHA1");
		
		String counterResponse = new String();
		
		for (int i = 0; i < 2; i++)
			//unsigned byte value mod 10
			counterResponse = ((mac[3 + i]&0xFF)%10) + counterResponse + ((mac[13 + i]&0xFF)%10);


		return counterResponse;
	}
}
