/*
 * Produces 6- and 8-digit counter codes. A padded counter plus HMAC-SHA256 check digits is turned
 * into an integer, its bits are scrambled with two keyed CryptoEngine.encrypt passes, and the
 * result is printed as a number. getResponseCode sends the base secret through getResponseCode6/8
 * into generateResponseCode6/8. getTDS does the same with dataSecret, a 256-byte key built from
 * dataToSign, and then scrambles once more with the base secret. Only the 8-digit scrambler
 * advances counter.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.RecursiveSecureRandom;
import com.rennora.fenvedex.client.crypto.CryptoException;

import java.io.UnsupportedEncodingException;

class CodeGeneratorOld extends SecureClass {
	private int codeType;
	
	private byte[] secret;
	
	private long counter;
	
	private int delta;
	
	private byte[] dataToSign;
	
	private byte[] dataSecret;
	
	protected CodeGeneratorOld(byte[] secret, long counter, int delta){
         this.secret = secret;
         this.counter = counter ;
         this.delta = delta;
	}
	
	protected CodeGeneratorOld(byte[] secret, long counter, int delta, byte[] data){
	    this(secret, counter, delta);
	    
	    this.dataToSign = data;
	    // dataToSign is assigned first because getDataSecret reads the field rather than a
	    // parameter.
	    this.dataSecret = getDataSecret(secret);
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
	 * Five counter digits plus one HMAC-SHA256 digit make the six-digit input; for example,
	 * counter + delta of 1234567 gives 34567, and then 34567 followed by that digit.
	 */
	private String getResponseCode6(byte[] secret) throws CryptoException {
		// last 5 digits of the counter
		String counterString = String.valueOf((counter + delta) % 100000L);
		if(counterString.length() < 5) {
			while(counterString.length() < 5) {
				counterString = "0" + counterString;
			}
		} else if(counterString.length() > 6)
			counterString = counterString.substring(counterString.length()-6);
		byte[] mac = CryptoEngine.getHMac(counterString.getBytes(), secret, "HMACSHA256");
		counterString = counterString + (((mac[mac[0]&0xF]&0xFF)%10));
		
		return generateResponseCode6(counterString, secret);	
	}
	
	/**
	 * Six padded counter digits, a digit from an HMAC-SHA256 over them, and then a digit from a
	 * second HMAC-SHA256 over the seven digits and that first MAC give eight digits.
	 */
	private String getResponseCode8(byte[] secret) throws CryptoException {
		// number of digits from the counter. only take last 6
		String counterString = String.valueOf((counter + delta) % 1000000L);
		while (counterString.length() < 6){
			counterString = "0" + counterString;
		}
		if (counterString.length() > 6)
			counterString = counterString.substring(counterString.length()-6);
		
		byte[] mac = CryptoEngine.getHMac(counterString.getBytes(), secret, "HMACSHA256");
		
		counterString = counterString + (((mac[mac[0]&0xF]&0xFF)%10));
		
		// calculate response code MAC
		mac = CryptoEngine.getHMac(counterString.getBytes(), mac, "HMACSHA256");
		
		// Add 8th digit
		counterString = counterString + (((mac[mac[0]&0xF]&0xFF)%10));
		
		return generateResponseCode8(counterString, secret);	
	}
	
	private String generateResponseCode8(String responseCode, byte[] secret) throws CryptoException {
		// An eight-digit value is below 2^27, so buffer holds it little-endian with only three
		// bits in buffer[3].
		int rc = Integer.parseInt(responseCode);
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (rc);
		buffer[1] = (byte) (rc >>> 8);
		buffer[2] = (byte) (rc >>> 16);
		buffer[3] = (byte) (rc >>> 24);
		// Pass protection
		byte[] e = CryptoEngine.encrypt(buffer, 3, secret, Math.abs(secret[5])/2);
		// The shuffle spreads the 24 encrypted bits across the bytes and keeps the low three bits
		// of buffer[3], so the value stays 27 bits wide.
		buffer[0] = (byte) (((e[0]&0xFF) >>> 5));
		buffer[1] = (byte) (((e[1]&0xFF) << 3) | ((e[2]&0xFF) >>> 5));
		buffer[2] = (byte) (((e[0]&0xFF) << 3) | ((e[1]&0xFF) >>> 5));
		buffer[3] = (byte) (((e[2]&0xFF) << 3) | (buffer[3]&0xFF & 0x07));
		// Virtual pass protection
		e = CryptoEngine.encrypt(buffer, 1, 3, secret, Math.abs(secret[121])/2);
		buffer[0] = (byte) (((buffer[0]&0xFF) << 5) | ((e[0]&0xFF) >>> 3));
		buffer[1] = (byte) (((e[0]&0xFF) << 5) | ((e[1]&0xFF) >>> 3));
		buffer[2] = (byte) (((e[1]&0xFF) << 5) | ((e[2]&0xFF) >>> 3));
		buffer[3] = (byte) (e[2]&0xFF & 0x07);
		
		// The 27-bit result is at most 134217727; a nine-digit value always starts with 1, which
		// substring(1, 9) drops, and shorter values are zero-padded.
		String counterResponse = String.valueOf((buffer[0]&0xFFL) | (((buffer[1]&0xFFL) << 8)) | (((buffer[2]&0xFFL) << 16))|(((buffer[3]&0xFFL) << 24)));
		
		if (8 < counterResponse.length())
			counterResponse = counterResponse.substring(1, 9);
		else if(counterResponse.length() < 8) {
			int padding = 8 - counterResponse.length();
			for(int i =0; i < padding; i++) {
				counterResponse = "0" + counterResponse;
			}
		}
		
		// Runs once per call, and getTDS8 reaches this method twice, so it advances counter by
		// two.
		counter++;
		
		return counterResponse;	
	}
	
	/**
	 * A six-digit value fits in 20 bits, two full bytes plus the low nibble of buffer[2]; neither
	 * this method nor getResponseCode6 changes counter.
	 */
	private String generateResponseCode6(String responseCode, byte[] secret) throws CryptoException {
		int rc = Integer.parseInt(responseCode);
		byte[] buffer = new byte[3];
		buffer[0] = (byte) (rc);
		buffer[1] = (byte) (rc >>> 8);
		buffer[2] = (byte) (rc >>> 16);
		// Pass protection
		byte[] e = CryptoEngine.encrypt(buffer, 2, secret, Math.abs(secret[5])/2);
		buffer[0] = (byte) (((e[0]&0xFF) >>> 4));
		buffer[1] = (byte) (((e[1]&0xFF) << 4) | (buffer[2]&0xFF & 0x0F));
		buffer[2] = (byte) (((e[0]&0xFF) << 4) | ((e[1]&0xFF) >>> 4));
		// Virtual pass protection
		e = CryptoEngine.encrypt(buffer, 1, 2, secret, Math.abs(secret[121])/2);
		buffer[0] = (byte) (((buffer[0]&0xFF) << 4) | (e[0]&0xFF) >>> 4);
		buffer[1] = (byte) (((e[0]&0xFF) << 4) | (e[1]&0xFF) >>> 4);
		buffer[2] = (byte) (e[1]&0xFF & 0x0F);
		
		// The 20-bit result is at most 1048575; a seven-digit value starts with 1 and loses it to
		// substring(1, 7).
		String counterResponse = String.valueOf((buffer[0]&0xFF) | (((buffer[1]&0xFF) << 8)) | (((buffer[2]&0xFF) << 16)));
		
		if (6 < counterResponse.length())
			counterResponse = counterResponse.substring(1, 7);
		else if(counterResponse.length() < 6) {
			while(counterResponse.length() < 6) {
				counterResponse = "0" + counterResponse;
			}
		}
		
		return counterResponse;	
	}
	
	
	long getCounter() {
		return counter;
	}
	
	/**
	 * Writes secret from byte 128 onward into the 256 seeded bytes, so secret may hold at most 128
	 * bytes.
	 */
	private byte[] getDataSecret(byte[] secret){
		byte[] mac = new byte[256];
		
		RecursiveSecureRandom sr = new RecursiveSecureRandom(CryptoEngine.getHMac(dataToSign, secret, "HMACSHA256"));
		sr.nextBytes(mac);
		
		for(int i=0; i<secret.length; i++){
			mac[i + 128] = secret[i];
		}
		
		return mac;
	}
}
