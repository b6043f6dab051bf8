/*
 * Static helpers for HMAC and for symmetric encryption with AES or triple-DES in 8-bit CFB mode.
 * Each call builds a fresh cipher, so no state is shared between calls. The public encrypt and
 * decrypt overloads all funnel into encryptAES or decryptAES; when no IV array is passed, they
 * read the IV from the key array, starting 16 bytes before its end. The CFB_AES pair takes the key
 * from the front and the IV from the tail of one array. Output buffers are sized by getOutputSize
 * on the whole input array, not on the processed slice.
 */
package com.rennora.fenvedex.client;

import com.rennora.fenvedex.client.crypto.BufferedBlockCipher;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.crypto.Digest;
import com.rennora.fenvedex.client.crypto.digests.SHA1Digest;
import com.rennora.fenvedex.client.crypto.digests.SHA256Digest;
import com.rennora.fenvedex.client.crypto.digests.SHA512Digest;
import com.rennora.fenvedex.client.crypto.engines.AESEngine;
import com.rennora.fenvedex.client.crypto.engines.AESFastEngine;
import com.rennora.fenvedex.client.crypto.engines.DESedeEngine;
import com.rennora.fenvedex.client.crypto.macs.HMac;
import com.rennora.fenvedex.client.crypto.modes.CFBBlockCipher;
import com.rennora.fenvedex.client.crypto.params.KeyParameter;
import com.rennora.fenvedex.client.crypto.params.ParametersWithIV;

public class CryptoEngine {
	public static final String HMACSHA1="HMACSHA1";
	public static final String HMACSHA256="HMACSHA256";
	public static final String HMACSHA512="HMACSHA512";
	private static final int AES=2;
	private static final int DESede=1;
	private static final int ENGINE=2;
	private static final int AES_KEY_LENGTH=16;
	private static final int DESede_KEY_LENGTH=24;
	
	/**
	 * Computes the MAC over all of abyte0, with abyte1 as the key.
	 */
	public static final byte[] getHMac(byte[] abyte0, byte[] abyte1,String hmactype){
		return getHMac(abyte0, abyte1, hmactype, 0, abyte0.length);
	}
	
	/**
	 * Only the exact strings HMACSHA1 and HMACSHA256 select those digests. Any other value,
	 * including null or a different case such as "hmacsha1", falls to SHA-512 with a 64-byte
	 * result. The result array length matches each digest's output size: 20, 32 or 64 bytes.
	 */
	public static final byte[] getHMac(byte[] abyte0, byte[] abyte1,String hmactype, int offset, int length){
		byte[] hmac;
		Digest digest;
		if (HMACSHA1.equals(hmactype)) {
			hmac = new byte[20];
			digest = new SHA1Digest();
		} else if (HMACSHA256.equals(hmactype)) {
			hmac = new byte[32];
			digest = new SHA256Digest();
		} else {
			hmac = new byte[64];
			digest = new SHA512Digest();
		}
		HMac hmac3 = new HMac(digest);
		 hmac3.init(new KeyParameter(abyte1));
		 hmac3.reset();
		 hmac3.update(abyte0, offset, length);
		 hmac3.doFinal(hmac, 0);
		 return hmac;
	}
	private static byte[] encrypt3DES(byte[] input, int iOffset, int iLength, byte[] key, int keyOffset, byte[] iv, int ivOffset) throws CryptoException {
		BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new DESedeEngine(), 8));
		// The key is always 24 bytes read from keyOffset, so key must hold at least keyOffset+24
		// bytes. The IV length is the cipher's block size, read from iv at ivOffset.
		cipher3.init(true, new ParametersWithIV(new KeyParameter(key,keyOffset,DESede_KEY_LENGTH),iv,ivOffset,cipher3.getBlockSize()));
		// The buffer is sized from input.length, not iLength, so when only a slice is processed
		// the returned array can be longer than the bytes written into it.
		byte[] buf = new byte[cipher3.getOutputSize(input.length)];
		try{
			int outOff=cipher3.processBytes(input,iOffset,iLength,buf,0);
			cipher3.doFinal(buf,outOff);
			return buf;
		}catch(CryptoException e){
			throw e;
		}
	}
	
	public static final byte[] decrypt3DES(byte out[],int outOff, int outLen,byte key[],int keyOffset,byte iv[],int ivOffset) throws CryptoException {
		try{
			BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new DESedeEngine(), 8));
			// Mirrors encrypt3DES with the same 24-byte key and IV layout; both sides must agree
			// on keyOffset and ivOffset.
			cipher3.init(false, new ParametersWithIV(new KeyParameter(key,keyOffset,DESede_KEY_LENGTH),iv,ivOffset,cipher3.getBlockSize()));
			byte[] buf = new byte[cipher3.getOutputSize(out.length)];
			int offset =cipher3.processBytes(out,outOff,outLen,buf,0);
			cipher3.doFinal(buf,offset);
			return buf;
		}catch(CryptoException e){
			throw e;	
		}catch(IllegalArgumentException e2){
			throw e2;
		}
		
	}
	public static final byte[] decryptCFB(byte out[], byte key[],int keyOffset) throws CryptoException {
		try{
			System.currentTimeMillis();
			BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESFastEngine(), 8));
			// Only a 16-byte key from keyOffset is passed, with no IV parameter, unlike the other
			// AES paths.
			cipher3.init(false, new KeyParameter(key,keyOffset,AES_KEY_LENGTH));
			byte[] buf = new byte[cipher3.getOutputSize(out.length)];
			// Always processes the whole array from index 0.
			int offset =cipher3.processBytes(out,0,out.length,buf,0);
			cipher3.doFinal(buf,offset);
			return buf;
		}catch(CryptoException e){
			throw e;	
		}catch(IllegalArgumentException e2){
			throw e2;
		}
	}
	public static final byte[] encryptCFB(byte input[], byte key[],int keyOffset) throws CryptoException {
		BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESFastEngine(), 8));
		cipher3.init(true, new KeyParameter(key,keyOffset,AES_KEY_LENGTH));
		byte[] buf = new byte[cipher3.getOutputSize(input.length)];
		try{
			int offset =cipher3.processBytes(input,0,input.length,buf,0);
			cipher3.doFinal(buf,offset);
			return buf;
		}catch(CryptoException e){
			throw e;
		}
	}
	private static byte[] encryptAES(byte[] input, int iOffset, int iLength, byte[] key, int keyOffset, byte[] iv, int ivOffset) throws CryptoException {
		BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESEngine(), 8));
		// The IV length is the cipher's block size times 16, read from iv at ivOffset.
		cipher3.init(true, new ParametersWithIV(new KeyParameter(key,keyOffset,AES_KEY_LENGTH),iv,ivOffset,cipher3.getBlockSize()*16));
		// As in encrypt3DES, the buffer follows input.length rather than iLength.
		byte[] buf = new byte[cipher3.getOutputSize(input.length)];
		try{
			int offset =cipher3.processBytes(input,iOffset,iLength,buf,0);
			cipher3.doFinal(buf,offset);
			return buf;
		}catch(CryptoException e){
			throw e;
		}
	}
	private static byte[] decryptAES(byte out[],int outOff, int outLen,byte key[],int keyOffset,byte iv[],int ivOffset) throws CryptoException {
		try{
			BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESEngine(), 8));
			cipher3.init(false, new ParametersWithIV(new KeyParameter(key,keyOffset,AES_KEY_LENGTH),iv,ivOffset,cipher3.getBlockSize()*16));
			// The buffer is sized from out.length even when outLen covers only part of it.
			byte[] buf = new byte[cipher3.getOutputSize(out.length)];
			int offset =cipher3.processBytes(out,outOff,outLen,buf,0);
			cipher3.doFinal(buf,offset);
			return buf;
		}catch(CryptoException e){
			throw e;	
		}catch(IllegalArgumentException e2){
			throw e2;
		}
	}
	public static byte[] decryptCFB_AES(byte out[], byte key[]) throws CryptoException {
	    try{
	     BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESEngine(), 8));
	     // The key is always the first 16 bytes of key.
	     KeyParameter param=new KeyParameter(key,0,AES_KEY_LENGTH);
	     // The IV is read from the same array, starting 16 bytes before its end. A 32-byte array
	     // therefore gives key bytes 0-15 and an IV from byte 16; a key shorter than 16 bytes
	     // makes the offset negative.
	     ParametersWithIV iv=new ParametersWithIV(param,key,key.length-16,cipher3.getBlockSize());
	     cipher3.init(false,iv);
	     byte[] buf = new byte[cipher3.getOutputSize(out.length)];
	     int offset =cipher3.processBytes(out,0,out.length,buf,0);
	     cipher3.doFinal(buf,offset);
	     return buf;
	    }catch(CryptoException e){
	     throw e; 
	    }catch(IllegalArgumentException e2){
	     throw e2;
	    }
	 }
	public static byte[] encryptCFB_AES(byte input[], byte key[]) throws CryptoException{
	    BufferedBlockCipher cipher3 = new BufferedBlockCipher(new CFBBlockCipher(new AESEngine(), 8));
	     KeyParameter param=new KeyParameter(key,0,AES_KEY_LENGTH);
	     // Uses the same key and IV layout as decryptCFB_AES, so the two are inverses for one key
	     // array.
	     ParametersWithIV iv=new ParametersWithIV(param,key,key.length-16,cipher3.getBlockSize());
	     cipher3.init(true,iv);
	     byte[] buf = new byte[cipher3.getOutputSize(input.length)];
	     try{
	      int offset =cipher3.processBytes(input,0,input.length,buf,0);
	      cipher3.doFinal(buf,offset);
	      return buf;
	     }catch(CryptoException e){
	      throw e; 
	     }
	}
	public static final byte[] encrypt(byte input[], byte key[],int keyOffset) throws CryptoException {
		// The IV comes from the key array at key.length-16. For a 32-byte key with keyOffset 0,
		// the AES key is bytes 0-15 and the IV starts at byte 16.
		return encryptAES(input, 0, input.length, key, keyOffset, key, key.length-16);
	}
	public static final byte[] encrypt(byte input[], byte key[],int keyOffset, byte iv[],int ivOffset) throws CryptoException {
		return encryptAES(input, 0, input.length, key, keyOffset, iv, ivOffset);
	}	
	/**
	 * Encrypts only the first iLength bytes, but the result is sized from the whole input array.
	 */
	public static final byte[] encrypt(byte input[], int iLength,byte key[], int keyOffset) throws CryptoException {
		return encryptAES(input, 0, iLength, key, keyOffset, key, key.length-16);
	}
	/**
	 * Decrypts the whole array with a caller-supplied IV; it pairs with the five-argument encrypt.
	 */
	public static final byte[] decrypt(byte out[],byte key[],int keyOffset,byte iv[],int ivOffset) throws CryptoException {
		return decryptAES(out, 0, out.length, key, keyOffset, iv, ivOffset);
	}
	public static final byte[] encrypt(byte input[],int iOffset, int iLength, byte key[],int keyOffset) throws CryptoException {
		return encryptAES(input, iOffset, iLength, key, keyOffset, key, key.length-16);
	}
	/**
	 * Uses the same key-tail IV as the encrypt overloads, so it decrypts their output when given
	 * the same key and keyOffset.
	 */
	public static final byte[] decrypt(byte out[],int outOff,int outLen,byte key[],int keyOffset) throws CryptoException {
		return decryptAES(out, outOff, outLen, key, keyOffset, key, key.length-16);
	}
	public static final byte[] decrypt(byte out[],byte key[],int keyOffset) throws CryptoException {
		return decryptAES(out, 0, out.length, key, keyOffset, key, key.length-16);
	}	 
}
