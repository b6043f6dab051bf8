/*
 * Static helpers that wrap RSA, ElGamal and AES, building a fresh engine on each call. The RSA
 * helpers run a raw block operation on the whole input, with keys passed in or built from decimal
 * string constants. The OAEP variant rejects empty input or input over 210 bytes before any
 * padding. The AES helpers use either CBC with PKCS7 padding and a fixed counting IV, or GCM,
 * where one array of at least 32 bytes supplies both the key and the nonce. encryptSSOMessage
 * chains OAEP encryption, Base32 encoding and lower-casing. CBC decryption and both GCM paths
 * report failure by returning null rather than throwing.
 */
package com.rennora.fenvedex.client;

import com.rennora.fenvedex.client.crypto.AsymmetricBlockCipher;
import com.rennora.fenvedex.client.crypto.BufferedBlockCipher;
import com.rennora.fenvedex.client.crypto.DataLengthException;
import com.rennora.fenvedex.client.crypto.Digest;
import com.rennora.fenvedex.client.crypto.InvalidCipherTextException;
import com.rennora.fenvedex.client.crypto.encodings.OAEPEncoding;
import com.rennora.fenvedex.client.crypto.engines.AESFastEngine;
import com.rennora.fenvedex.client.crypto.engines.ElGamalEngine;
import com.rennora.fenvedex.client.crypto.engines.RSAEngine;
import com.rennora.fenvedex.client.crypto.modes.CBCBlockCipher;
import com.rennora.fenvedex.client.crypto.modes.GCMBlockCipher;
import com.rennora.fenvedex.client.crypto.paddings.PKCS7Padding;
import com.rennora.fenvedex.client.crypto.paddings.PaddedBufferedBlockCipher;
import com.rennora.fenvedex.client.crypto.params.ElGamalKeyParameters;
import com.rennora.fenvedex.client.crypto.params.KeyParameter;
import com.rennora.fenvedex.client.crypto.params.ParametersWithIV;
import com.rennora.fenvedex.client.crypto.params.RSAKeyParameters;
import com.rennora.fenvedex.client.jv.math.BigInteger;
import com.rennora.fenvedex.client.util.encoders.Base32EncoderRfc;

import java.util.Locale;

public class CryptoEngine2 {
	public static byte[] encryptRSA(byte[] data, RSAKeyParameters rsakp) {
		byte[] rslt;

		RSAEngine rsa = new RSAEngine();
		rsa.init(true, rsakp);
		// Processes the whole input as one block with no padding, so data must fit within the
		// key's modulus.
		rslt = rsa.processBlock(data, 0, data.length);
		return rslt;
		
	}

	
	public static byte[] decryptRSA(byte[] data, String privateexp) {
		byte[] rslt;

		BigInteger M = new BigInteger("18446744073709551617");
		BigInteger d = new BigInteger(privateexp);

		RSAKeyParameters rsakp = new RSAKeyParameters(false, d, M);
		RSAEngine rsa = new RSAEngine();
		rsa.init(false, rsakp);
		rslt = rsa.processBlock(data, 0, data.length);		
		return rslt;
	}

	// the modulus is picked by the flag, the exponent is always 65537
	public static byte[] decryptRSAforWL(byte[] data, boolean negtop2patch) {
		byte[] rslt;

		BigInteger M;
		if (negtop2patch) {
			M = new BigInteger("1564220328602095625001607838724353066106767798700483605284715126977823091755108686895436782716033066167020404332527042616189737599123");
		}
		else {
			M = new BigInteger("2006658340463188472102112728965124752593916905313952627385340536191008202909607844909479617762275905242136777981687259948961565729743");
		}

		BigInteger e = new BigInteger("65537");

		RSAKeyParameters rsakp = new RSAKeyParameters(false, M, e);
		RSAEngine rsa = new RSAEngine();
		rsa.init(false, rsakp);
		rslt = rsa.processBlock(data, 0, data.length);
		return rslt;
		
	}

	/**
	 * Raw RSA with the fixed modulus M and exponent E, returning the block result with no padding
	 * removed.
	 */
	public static byte[] decryptMask(byte[] data) {
		byte[] rslt;

		BigInteger M = new BigInteger("99576351874344966199907384254190191622264236691343320266942011944987820360001093302145939504098287109162920121726275557746385592496448692865462962170855032055888347055767621331052758123230666018174401520570586652870047803867532156399367265368347284198443514074384724922047088303003036106706937757548185319311");

		BigInteger E = new BigInteger("31976808938446972057418708642989105");

		RSAKeyParameters rsakp = new RSAKeyParameters(false, M, E);
		RSAEngine rsa = new RSAEngine();
		rsa.init(false, rsakp);
		rslt = rsa.processBlock(data, 0, data.length);
		return rslt;
		
	}

	public static byte[] decryptWithMask(byte[] data, byte[] mask) {
		// XORs data with mask; applying the same mask again restores the input.
		byte[] rslt = xOR(data, mask);
		return rslt;
	}

	/**
	 * The mask repeats cyclically: for a 5-byte input and a 2-byte mask, the mask indices are
	 * 0,1,0,1,0. An empty mask with non-empty input throws ArithmeticException from i % 0, and the
	 * output always has a.length bytes.
	 */
	private static byte[] xOR(byte[] a, byte[] mask) {
		byte[] c = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			c[i] = (byte) (a[i] ^ mask[i % mask.length]);
		}
		return c;
	}

    public static byte[] 
    encryptElGamal(byte[] data, ElGamalKeyParameters elgamalpar)
    {
            byte[] ord_encr;
		
		ElGamalEngine rsa = new ElGamalEngine();
		rsa.init(true, elgamalpar);
		// Encrypts the whole data array as one ElGamal block.
		ord_encr = rsa.processBlock(data, 0, data.length);
            return ord_encr;
    }

    public static byte[] decryptAES(byte[] data, byte[] sessionkey) {
            //Decryption
            AESFastEngine rsa = new AESFastEngine();
            KeyParameter kp = new KeyParameter(sessionkey);

            // The IV is always the bytes 0,1,...,15, so encryptAES and decryptAES must build it
            // identically to interoperate.
            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                    iv[i] = (byte)i;
            }

            ParametersWithIV pwiv = new ParametersWithIV(kp, iv);
            CBCBlockCipher cbc = new CBCBlockCipher(rsa);
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbc, padding);

            cipher.init(false, pwiv);

            // getOutputSize gives an upper bound for decryption; the real plaintext length is only
            // known after doFinal strips the padding.
            byte[] buf = new byte[cipher.getOutputSize(data.length)];
            int len;

            try {
                    int offset = cipher.processBytes(data, 0, data.length, buf, 0);
                    // len adds the bytes from processBytes and doFinal. For a 32-byte ciphertext
                    // of a 16-byte message, PKCS7 removes a full padding block and len is 16.
                    len = offset + cipher.doFinal(buf, offset);
            } catch (DataLengthException e) {
                    e.printStackTrace();
                    // A wrong key or corrupt ciphertext usually surfaces here or below as a
                    // padding failure, and callers receive null instead of an exception.
                    return null;
            } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return null;
            } catch (InvalidCipherTextException e) {
                    e.printStackTrace();
                    return null;
            }
            // Copies into an exact-size array so padding bytes are not returned.
            byte[] out = new byte[len];
            System.arraycopy(buf, 0, out, 0, len);
            return out;
    }

    public static byte[] encryptAES(byte[] data, byte[] sessionkey) {
            AESFastEngine rsa = new AESFastEngine();

            KeyParameter kp = new KeyParameter(sessionkey);

            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++) {
                    iv[i] = (byte)i;
            }

            ParametersWithIV pwiv = new ParametersWithIV(kp, iv);
            CBCBlockCipher cbc = new CBCBlockCipher(rsa);
            PKCS7Padding padding = new PKCS7Padding();
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cbc, padding);

            cipher.init(true, pwiv);

            // With PKCS7, the output is always rounded up to a whole 16-byte block, plus one full
            // block when the input is already aligned: 20 bytes gives 32, and 16 gives 32.
            byte[] buf = new byte[cipher.getOutputSize(data.length)];
            // processBytes is outside the try block, so its exceptions propagate. The catches
            // below only print, and buf is still returned.
            int offset = cipher.processBytes(data, 0, data.length, buf, 0);

            try {
                    cipher.doFinal(buf, offset);
            } catch (DataLengthException e) {
                    e.printStackTrace();
            } catch (IllegalStateException e) {
                    e.printStackTrace();
            } catch (InvalidCipherTextException e) {
                    e.printStackTrace();
            }

            return buf;
    }
    public static byte[] encryptRC2(byte[] data) {
           byte[] rc2Msg = data;
    
           
           return rc2Msg;
        }
    public static byte[] encryptIDEA(byte[] data) {
           byte[] ideaMsg = data;
          
           return ideaMsg;
    }
    public static byte[] encryptDES(byte[] data) {
           byte[] desMsg = data;
          
           return desMsg;       
        }
    public static byte[] encryptTDES(byte[] data) {
           byte[] tdesMsg = data;
         
           return tdesMsg;       
        }
    public static byte[] encryptRSAwithOAEP(byte[] message, RSAKeyParameters pubkey) throws InvalidCipherTextException {
    return encryptRSAwithOAEP(message, pubkey, null);
}
     public static byte[] encryptRSAwithOAEP(byte[] message, RSAKeyParameters pubkey, Digest digest) throws InvalidCipherTextException{
       
        // Null and empty input are both rejected with the same exception before any key use.
        if(message==null || message.length==0) {
            throw new InvalidCipherTextException("data too short (zero)");
        }
        // The 210-byte limit is fixed and independent of the key size, so a 211-byte message fails
        // here even if the key could hold it.
        if(message.length > 210){
             throw new InvalidCipherTextException("data too long");
        }
        byte[] output = null;
        RSAEngine engine = new RSAEngine();
        AsymmetricBlockCipher encode;
        // A null digest selects OAEPEncoding's single-argument constructor and its default digest.
        if (digest!=null){
            encode = new OAEPEncoding(engine, digest);
        }else {
        encode = new OAEPEncoding(engine);
        }
        encode.init(true, pubkey);
        int length =message.length;
        try {
            output = encode.processBlock(message, 0, length);
        } catch (InvalidCipherTextException e) {
            throw e;                
        }
        return output;        
    }

    public static byte[] asBytes(String source) {
        // Decodes two hex characters per byte. "0aFF" gives {0x0A, (byte)0xFF}, a trailing odd
        // character is ignored, and a non-hex pair throws NumberFormatException from
        // Integer.parseInt.
        byte[] result = new byte[source.length() / 2];
        for (int i = 0; i < source.length() / 2; ++i) {
        result[i] = (byte) (Integer.parseInt(source.substring(i * 2, i * 2 + 2), 16) & 0x00FF);
        }
        return result;
    }
    public static String encryptSSOMessage(String message) throws InvalidCipherTextException {
      
       String encryptedMessage = null;
       // Returns null for both null and empty input rather than throwing.
       if (message==null || message.length()==0 ){
           return encryptedMessage;
       }
       RSAKeyParameters k = new RSAKeyParameters(false, new BigInteger("26669890435177638424343759791411103429445809579964578307587743194632938453332933741872785821785178505057138327330705595050514778194496017272851997820883465034415587569979604621168281597825862775530026138439943247146514234409420585897558489797598523700763132639192041676230794798453471797189840161557039026879471880500551920836306774504800312034584124959979090149257388828573983270933290091294731983812788796062577901696098309879726182863669225796897507964237744631365368745379677849443933653490994983012046127924857829099264865494591866599733973560815150469638430911547875792445543861403772612134083728764895295700973"), new BigInteger("65537"));
       // getBytes() uses the platform default charset, so non-ASCII text can encode differently on
       // different systems.
       byte[] encryptedbyte = encryptRSAwithOAEP(message.getBytes(),k);
       encryptedMessage = new String(Base32EncoderRfc.encode(encryptedbyte));
       // Locale.ENGLISH keeps the lower-casing independent of the default locale; in a Turkish
       // locale, for example, "I" would not map to "i".
       return encryptedMessage.toLowerCase(Locale.ENGLISH);
      }
    	/**
    	 * 
    	 * encrypt data with use AES with GCM
    	 * 
    	 * @param data
    	 * @param sessionkey
    	 * @throws Exception 
    	 */
     public static byte[] encryptAESWithGcm(byte[] data, byte[] sessionkey) throws Exception
     {
    	 // Bytes 0-15 of sessionkey are the AES key and bytes 16-31 are the nonce; anything past
    	 // 32 bytes is ignored. data is not checked, so null data fails at data.length.
    	 if(sessionkey == null || sessionkey.length < 32) throw new Exception("Invalid key");
         AESFastEngine rsa = new AESFastEngine();

         KeyParameter kp = new KeyParameter(sessionkey, 0, 16);

         ParametersWithIV pwiv = new ParametersWithIV(kp, sessionkey, 16, 16);
         GCMBlockCipher cipher = new GCMBlockCipher(rsa);

         cipher.init(true, pwiv);

         // For GCM encryption, getOutputSize reserves room for the authentication tag appended by
         // doFinal.
         byte[] buf = new byte[cipher.getOutputSize(data.length)];
         try {
			int offset = cipher.processBytes(data, 0, data.length, buf, 0);
		
			cipher.doFinal(buf, offset);
         } catch (DataLengthException e) {
            return null;
         } catch (InvalidCipherTextException e) {
            return null;
         }
        
         return buf;
     }
    /**
     * 
     * decrypt data with use AES in GCM mode
     * 
     * @param data
     * @param sessionkey
     * @throws Exception 
     */
     
     public static byte[] decryptAESWithGcm(byte[] data, byte[] sessionkey) throws Exception
     {
       if(data == null) throw new Exception("Invalid Data");
          // Uses the same key and nonce layout as encryptAESWithGcm, so both must receive the same
          // sessionkey.
          if(sessionkey == null || sessionkey.length < 32) throw new Exception("Invalid key");

         AESFastEngine rsa = new AESFastEngine();

         KeyParameter kp = new KeyParameter(sessionkey, 0, 16);

         ParametersWithIV pwiv = new ParametersWithIV(kp, sessionkey, 16, 16);
         GCMBlockCipher cipher = new GCMBlockCipher(rsa);

         cipher.init(false, pwiv);

         byte[] buf = new byte[cipher.getOutputSize(data.length )];

         try {
           int offset = cipher.processBytes(data, 0, data.length, buf, 0);
          cipher.doFinal(buf, offset);
         } catch (DataLengthException e) {
             return null;
         } catch (InvalidCipherTextException e) {
             // A tag mismatch from a wrong key, wrong nonce or altered data surfaces here and
             // yields null.
             return null;
         }
         
         return buf;
     }
   
}
