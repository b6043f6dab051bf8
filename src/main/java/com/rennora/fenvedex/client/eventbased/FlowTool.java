/*
 * Keeps an authenticator token's secrets on the device and produces codes, MACs and encrypted
 * payloads from them. Everything persistent lives in one blob of twelve length-prefixed records
 * held by FenveDexData. That blob is encrypted with a key derived from preSharedSecret, which the
 * constructor computes from the application id; the per-field keys come either from the PIN or
 * from the shared and background secrets. A correct PIN in checkPinOnType or changePin decrypts
 * the secrets, fills the caller's ckey and bkey arrays with random bytes, and keeps both secrets
 * in memory only as AES-GCM ciphertexts under those arrays. Later calls pass ckey or bkey back:
 * checkCkey and checkBkey recover a secret or return null, and each method that moves a counter
 * rewrites the blob through a saveSecret overload.
 */
package com.rennora.fenvedex.client.eventbased;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.rennora.fenvedex.client.ByteUtils;
import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.CryptoEngine2;
import com.rennora.fenvedex.client.RecursiveSecureRandom;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.crypto.DataLengthException;
import com.rennora.fenvedex.client.crypto.InvalidCipherTextException;
import com.rennora.fenvedex.client.eventbased.authenticators.Authenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.AuthenticatorFactory;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.BarcodeType;
import com.rennora.fenvedex.client.jsonmodel.ILBarcode;
import com.rennora.fenvedex.client.jsonmodel.ILRBarcode;
import com.rennora.fenvedex.client.jsonmodel.ILRBaseBarcode;
import com.rennora.fenvedex.client.jsonmodel.IRBarcode;
import com.rennora.fenvedex.client.jsonmodel.OTPAuthBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;
import com.rennora.fenvedex.client.util.Arrays;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.google.gson.Gson;
import com.fenvedex.saaspass.model.Note;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FlowTool extends SecureClass {

    public static final int SHORT_CHALLENGE = 1;
    public static final int LONG_CHALLENGE = 2;
    public static final int AUTH_CHALLENGE = 4;
    private static final String TOTP = "totp";
    private static final String OTP_SCHEME = "otpauth";
    private static final String SECRET_PARAM = "secret";
    private static final String ISSUER_PARAM = "issuer";
    private static final String DIGITS_PARAM = "digits";
    private static final String ALGORITHM_PARAM = "algorithm";
    /**
     * The MAC counter runs between these bounds. getMAC and jumpMAC restart it at MAC_COUNTER_MIN
     * + 1 (10024) on reaching MAX, while PIN upgrade and activation start it at MAC_COUNTER_MIN
     * (10023).
     */
    private static final int MAC_COUNTER_MAX = 2141321123;
    private static final int MAC_COUNTER_MIN = 10023;
    /**
     * SharedPreferences file name and key that hold the Base64 text of the token id encrypted
     * under preSharedSecret; saveTokenId writes it and getTokenId reads it.
     */
    private static final String PREF_TOKEN_FILE = "PREF_TOKEN_FILE";
    private static final String PREF_TOKEN_ID = "PREF_TOKEN_ID";
    /**
     * getDataToSign appends this after every entry, including the last one.
     */
    private static final char DATASEPARATOR = '\n';
    /**
     * Failed-PIN limit: the attempt that brings the count to this value wipes the stored blob
     * instead of writing the count back.
     */
    private static final int MAXWRONGPINCOUNT = 4;
    private final Context context;
    /**
     * The plaintext client id, username fields, counters and tdsKey are filled by a successful PIN
     * check or activation and stay in memory for the life of the object.
     */
    private byte[] clientid;
    /**
     * Holds plaintext only briefly; most public methods call setSharedSecretsToNull before
     * returning. The lasting copy is encryptedSharedSecret, which only the matching ckey can open.
     */
    private byte[] sharedSecret;
    private byte[] tdsKey;
    /**
     * setDelta builds delta from record 5 and setCounter builds counter from record 6. Both are
     * passed to CodeGenerator and DataCryptoEngine, and counter is written back to record 6 after
     * each code.
     */
    private int delta;
    private long counter;
    /**
     * 128 bytes derived from the application id in readApplicationData. It keys the outer blob,
     * the wrong-PIN count and the stored token id, and it is mixed into every other derived key,
     * so every FlowTool reading the same data must be built with the same application id.
     */
    private byte[] preSharedSecret;
    /**
     * Stored encrypted under preSharedSecret alone (record 7), so it can be read and updated
     * before the PIN is known.
     */
    private int wrongPinCount;
    private byte[] username;
    private byte[] usernameArabic;
    /**
     * Current MAC counter, persisted in record 12 encrypted under the plain background secret.
     */
    private int macCounter;
    /**
     * Second secret. It is the key for record 12 and, together with sharedSecret, derives the
     * record key for fields 4 to 10.
     */
    private byte[] backgroundSharedSecret;
    /**
     * AES-GCM ciphertexts of sharedSecret under ckey and of backgroundSharedSecret under bkey, set
     * only by checkPinOnType and changePin. checkCkey and checkBkey decrypt them to show that a
     * caller holds the keys issued last.
     */
    private byte[] encryptedSharedSecret;
    private byte[] encryptedBackgroundSharedSecret;

    /**
     * Constructor.
     *
     * @param context
     * @param applicationID
     */
    public FlowTool(Context context, String applicationID) {
        // Deriving preSharedSecret here is what makes every later read or write of the stored blob
        // possible. Any exception during that derivation is only logged.
        this.context = context;
        readApplicationData(applicationID);
    }

    /**
     * @return the clientid
     */
    public byte[] getClientid() {
        // Returns the in-memory client id with no key check; like the other getters, it also
        // clears sharedSecret.
        setSharedSecretsToNull();
        return clientid;
    }

    /**
     * Returns clientid only while bkey still decrypts encryptedBackgroundSharedSecret, otherwise
     * null; sharedSecret is cleared either way.
     */
    public byte[] getClientid(byte[] bkey) throws CryptoException {
        setSharedSecretsToNull();
        if (checkBkey(bkey) != null) {
            return clientid;
        } else {
            return null;
        }
    }

    /**
     * Reverses saveTokenId: Base64-decodes the stored text, then CFB-decrypts it with
     * preSharedSecret and the offset argument taken from byte 21. Returns null when no value has
     * been saved yet, for example before activation.
     */
    public byte[] getTokenId() throws CryptoException {
        SharedPreferences preferences = context.getSharedPreferences(PREF_TOKEN_FILE, Context.MODE_PRIVATE);
        String strTokenId = preferences.getString(PREF_TOKEN_ID, null);

        if (strTokenId == null) {
            return null;
        }

        byte[] encryptedTokenId = Base64.decode(strTokenId);
        // preSharedSecret.length - 24 is 104 here. saveTokenId must use the same byte index and
        // bound, or this decryption yields different bytes.
        byte[] tokenId = CryptoEngine.decryptCFB(encryptedTokenId, preSharedSecret, ByteUtils.getModulus(preSharedSecret[21], preSharedSecret.length - 24));
        return tokenId;
    }

    /**
     * Called with the client id after activation and after the legacy upgrade. commit() writes
     * synchronously, so a following getTokenId sees the new value.
     */
    private void saveTokenId(byte[] tokenId) throws CryptoException {

        byte[] encryptedTokenId = CryptoEngine.encryptCFB(tokenId, preSharedSecret, ByteUtils.getModulus(preSharedSecret[21], preSharedSecret.length - 24));
        String strTokenId = new String(Base64.encode(encryptedTokenId));
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(PREF_TOKEN_FILE, Context.MODE_PRIVATE).edit();
        preferencesEditor.putString(PREF_TOKEN_ID, strTokenId);
        preferencesEditor.commit();
    }

    /**
     * @return the clientid hash
     */
    public byte[] getClientidCode(byte[] bkey) throws CryptoException {
        byte[] hash;
        if (checkBkey(bkey) != null) {
            if (sharedSecret == null) {
                return null;
            }
            hash = CryptoEngine.getHMac(clientid, sharedSecret, "HMACSHA512");
        } else {
            setSharedSecretsToNull();
            return null;
        }

        setSharedSecretsToNull();
        return hash;
    }

    /**
     * @return the username
     */
    public byte[] getUsername() {
        setSharedSecretsToNull();
        return username;
    }

    /**
     * @return the username
     */
    public byte[] getUsername(byte[] ckey) throws CryptoException {

        setSharedSecretsToNull();

        if (checkCkey(ckey) != null) {
            return username;
        } else {
            return null;
        }
    }

    /**
     * @return the usernameArabic
     */
    public byte[] getUsernameArabic() {
        setSharedSecretsToNull();
        return usernameArabic;
    }

    /**
     * Returns the plaintext shared secret when ckey decrypts encryptedSharedSecret. A wrong key,
     * an altered ciphertext or any other exception gives null, so callers test for null instead of
     * catching.
     */
    public byte[] checkCkey(byte[] ckey) {
        try {
            return CryptoEngine2.decryptAESWithGcm(encryptedSharedSecret, ckey);
        } catch (Exception invalidCipherText) {
            Log.e("ERROR", "Invalid Key or Invalid Cipher Text");
            return null;
        }
    }

    /**
     * Same as checkCkey, for bkey and the background secret. The bytes it returns are the secret
     * that getMAC, jumpMAC and the bkey user-data methods work with.
     */
    public byte[] checkBkey(byte[] bkey) {
        try {
            return CryptoEngine2.decryptAESWithGcm(encryptedBackgroundSharedSecret, bkey);
        } catch (Exception invalidCipherText) {
            Log.e("ERROR", "Invalid Key or Invalid Cipher Text");
            return null;
        }
    }

    /**
     * The output is Base64 of the mask followed by the encrypted data, so a receiver can split at
     * the mask length. The 96 bytes from generateRandom are both the input to decryptMask and the
     * key argument of decryptWithMask.
     */
    public String encryptBluetoothMessage(String data) {
        byte[] randomBytes = new byte[96];
        generateRandom(randomBytes);
        byte[] mask = CryptoEngine2.decryptMask(randomBytes);
        // data.getBytes() uses the platform default charset.
        byte[] encryptedData = CryptoEngine2.decryptWithMask(data.getBytes(), randomBytes);
        byte[] result = new byte[mask.length + encryptedData.length];
        System.arraycopy(mask, 0, result, 0, mask.length);
        System.arraycopy(encryptedData, 0, result, mask.length, encryptedData.length);

        return new String(Base64.encode(result));
    }

    /**
     * Delegates to CryptoEngine2; an InvalidCipherTextException is logged and gives null.
     */
    public String encryptSSOMessage(String data) {
        try {
            return CryptoEngine2.encryptSSOMessage(data);
        } catch (InvalidCipherTextException e) {
            Log.e("FenveDex", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Tries the formats in a fixed order: otpauth URL, then a WL barcode under the new key, then
     * under the old key, then the masked JSON format. A valid ckey is required, and any exception
     * ends in null.
     */
    public Barcode getBarcodeInfo(String barcodeContents, byte[] ckey) throws CryptoException {
        ILBarcode ilbarcode;
        IRBarcode irbarcode;
        Barcode barcode = null;
        if (checkCkey(ckey) != null) {
            try {
                ILRBarcode ilrbarcode;
                if (barcodeContents.length() > 10 && barcodeContents.startsWith(OTP_SCHEME + "://")) {
                    return parseOTPAuthUrl(barcodeContents);
                }

                Gson gson = new Gson();

                // Decoded up front; its length decides whether the masked-JSON branch below can
                // apply.
                byte[] barcodeContentsAsBytes = Base64.decode(barcodeContents);
                WLBarcode wlbarcode;
                if (null != (wlbarcode = decryptWLBarcode2(barcodeContents, true))) {
                    return wlbarcode;
                } else if (null != (wlbarcode = decryptWLBarcode2(barcodeContents, false))) {
                    return wlbarcode;
                } else if (barcodeContentsAsBytes.length < 129) {
                    return null;
                } else {
                    // Bytes 0 to 127 feed decryptMask, and the recovered mask decrypts bytes 128
                    // onward, which must be the JSON of an ILRBaseBarcode. Example: 200 decoded
                    // bytes leave a 72-byte ciphertext.
                    byte[] firstPart = new byte[128];
                    byte[] secondPart = new byte[barcodeContentsAsBytes.length - 128];
                    System.arraycopy(barcodeContentsAsBytes, 0, firstPart, 0, 128);
                    System.arraycopy(barcodeContentsAsBytes, 128, secondPart, 0, barcodeContentsAsBytes.length - 128);
                    byte[] mask = CryptoEngine2.decryptMask(firstPart);
                    byte[] decryptedBarcodeContents = CryptoEngine2.decryptWithMask(secondPart, mask);
                    ILRBaseBarcode geternicBarcode = gson.fromJson(new String(decryptedBarcodeContents),
                            ILRBaseBarcode.class);

                    // The type string picks the subclass that receives the copied fields. An
                    // unrecognised type leaves barcode null, so the method returns null.
                    if (BarcodeType.IL.getName().equals(geternicBarcode.getType())) {
                        ilbarcode = new ILBarcode();
                        ilbarcode.setAppKey(geternicBarcode.getAppKey());
                        ilbarcode.setAppName(geternicBarcode.getAppName());
                        ilbarcode.setAppType(geternicBarcode.getAppType());
                        ilbarcode.setDomain(geternicBarcode.getDomain());
                        ilbarcode.setSessionId(geternicBarcode.getSessionId());
                        ilbarcode.setIp(geternicBarcode.getIp());

                        barcode = ilbarcode;
                    } else if (BarcodeType.ILR.getName().equals(geternicBarcode.getType())) {
                        ilrbarcode = new ILRBarcode();
                        ilrbarcode.setAppKey(geternicBarcode.getAppKey());
                        ilrbarcode.setAppName(geternicBarcode.getAppName());
                        ilrbarcode.setAppType(geternicBarcode.getAppType());
                        ilrbarcode.setDomain(geternicBarcode.getDomain());
                        ilrbarcode.setSessionId(geternicBarcode.getSessionId());
                        ilrbarcode.setIp(geternicBarcode.getIp());
                        barcode = ilrbarcode;
                    } else if (BarcodeType.IR.getName().equals(geternicBarcode.getType())) {
                        irbarcode = new IRBarcode();
                        irbarcode.setAppKey(geternicBarcode.getAppKey());
                        irbarcode.setAppName(geternicBarcode.getAppName());
                        irbarcode.setAppType(geternicBarcode.getAppType());
                        irbarcode.setDomain(geternicBarcode.getDomain());
                        irbarcode.setSessionId(geternicBarcode.getSessionId());
                        irbarcode.setIp(geternicBarcode.getIp());
                        barcode = irbarcode;
                    }
                }
            } catch (IllegalStateException ise) {
                return null;
            } catch (Exception e) {
                Log.e("FenveDex", e.getMessage(), e);
                return null;
            }
        } else {
            // Invalid cKey
            return null;
        }
        return barcode;
    }

    /**
     * Works only for otpauth URLs. It computes a TOTP from the URL's secret, digit count and
     * algorithm, using the current time in whole seconds and a 30-second step; any exception is
     * logged and yields null.
     */
    public String generateOTPAuthOTP(String barcodeContents) {
        try {
            if (barcodeContents.length() > 10 && barcodeContents.startsWith(OTP_SCHEME + "://")) {

                OTPAuthBarcode otpAuthBarcode = parseOTPAuthUrl(barcodeContents);
                // The call divides milliseconds by 1000 with integer division; for example 95,500
                // ms becomes 95 seconds.
                long l = System.currentTimeMillis();
                return TOTPAlgorithm.generateTOTP(otpAuthBarcode.getSecret(),
                        (l / 1000), 30, otpAuthBarcode.getDigits(),
                        otpAuthBarcode.getAlgorithm());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("AUTH_OTP", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same as the one-argument version, but returns null unless ckey opens the shared secret. The
     * secret itself plays no part in the OTP.
     */
    public String generateOTPAuthOTP(String barcodeContents, byte[] ckey) throws CryptoException {
        if (checkCkey(ckey) != null) {
            return generateOTPAuthOTP(barcodeContents);
        } else {
            return null;
        }
    }

    /**
     * Reverses the two-layer format of encryptUserData, but derives the key from the secret that
     * ckey opens instead of bkey. It falls back to an older single-layer format and returns null
     * for null input, a wrong ckey or any exception.
     */
    public byte[] decryptUserDataLegacy(byte[] userData, byte[] ckey) {
        byte[] result = null;
        if (userData == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkCkey(ckey);
            if (derivedKey != null) {
                Random random = new Random(System.currentTimeMillis());
                // tokenId only provides a 24-byte buffer; the copy further down overwrites it with
                // the token id read from the end of the outer plaintext.
                long[] longTokenId = {random.nextLong(), random.nextLong(), random.nextLong()};
                byte[] tokenId = longToBytes(longTokenId);


                // Outer key: getHMac(preSharedSecret, secret), then getHMac of that result with
                // preSharedSecret, interleaved byte by byte. Example: a0 a1 … and b0 b1 … give a0
                // b0 a1 b1 …, twice the length of one HMAC.
                byte[] encryption_key = CryptoEngine.getHMac(preSharedSecret, derivedKey, "HMACSHA256");
                byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

                byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
                for (int i = 0; i < fullHashedKey.length / 2; i++) {
                    fullHashedKey[i * 2] = encryption_key[i];
                    fullHashedKey[i * 2 + 1] = encryption_key2[i];
                }

                // Removes the outer layer; the offset argument comes from byte 3 of fullHashedKey,
                // as in encryptUserData.
                byte[] userDataBeforeTokenIdTest = CryptoEngine.decryptCFB(userData, fullHashedKey, ByteUtils.getModulus(fullHashedKey[3], fullHashedKey.length - 24));

                // The plaintext must be longer than the 24-byte token id. Its last 24 bytes are
                // the token id and the rest is the inner ciphertext; for example, 100 bytes split
                // into 76 and 24.
                if (userDataBeforeTokenIdTest.length > tokenId.length) {
                    byte[] userDataEncrypted = new byte[userDataBeforeTokenIdTest.length - tokenId.length];

                    System.arraycopy(userDataBeforeTokenIdTest, 0, userDataEncrypted, 0, userDataEncrypted.length);
                    System.arraycopy(userDataBeforeTokenIdTest, userDataEncrypted.length, tokenId, 0, tokenId.length);

                    // The token id selects a per-message data key, and hash is the tag the inner
                    // plaintext must begin with.
                    byte[] data_encryptionKey = CryptoEngine.getHMac(tokenId, fullHashedKey, "HMACSHA256");
                    byte[] data_encryptionKey2 = CryptoEngine.getHMac(data_encryptionKey, preSharedSecret, "HMACSHA256");

                    byte[] hash = CryptoEngine.getHMac(derivedKey, data_encryptionKey2, "HMACSHA256");
                    setSharedSecretsToNull();
                    byte[] decryptedUserData = CryptoEngine.decryptCFB(userDataEncrypted, data_encryptionKey2, ByteUtils.getModulus(data_encryptionKey2[5], data_encryptionKey2.length - 24));

                    byte[] toBeCheckedTokenId = new byte[hash.length];
                    // Accepts the data only if its first hash.length bytes equal the recomputed
                    // tag; the remaining bytes are the user data.
                    if (decryptedUserData.length >= hash.length) {
                        byte[] toBeCheckedUserData = new byte[decryptedUserData.length - hash.length];
                        System.arraycopy(decryptedUserData, 0, toBeCheckedTokenId, 0, toBeCheckedTokenId.length);
                        System.arraycopy(decryptedUserData, toBeCheckedTokenId.length, toBeCheckedUserData, 0, toBeCheckedUserData.length);
                        if (Arrays.areEqual(toBeCheckedTokenId, hash)) {
                            result = toBeCheckedUserData;
                            setSharedSecretsToNull();
                            return result;
                        }
                    }
                }



                /* Previous method */


                byte[] salt = new byte[64];
                // Fallback for data in the earlier format: the whole input is decrypted as one
                // layer with the same key decryptRecords uses for the stored blob. This runs
                // whenever the two-layer check above does not return.
                System.arraycopy(preSharedSecret, 0, salt, 0, 64);

                byte[] encryptDecryptKey = CryptoEngine.getHMac(preSharedSecret, salt, "HMACSHA256", 64, 64);

                result = CryptoEngine.decryptCFB(userData,
                        encryptDecryptKey, ByteUtils.getModulus(encryptDecryptKey[1] & 0xFF, encryptDecryptKey.length - 24));
            }
            // Every exit clears sharedSecret, including the catch below.
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Identical to decryptUserDataLegacy except that the secret comes from bkey, i.e. the
     * background secret. With the same bkey and preSharedSecret, it is the inverse of
     * encryptUserData.
     */
    public byte[] decryptUserData(byte[] userData, byte[] bkey) {
        byte[] result = null;
        if (userData == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkBkey(bkey);
            if (derivedKey != null) {
                Random random = new Random(System.currentTimeMillis());
                long[] longTokenId = {random.nextLong(), random.nextLong(), random.nextLong()};
                byte[] tokenId = longToBytes(longTokenId);


                byte[] encryption_key = CryptoEngine.getHMac(preSharedSecret, derivedKey, "HMACSHA256");
                byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

                byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
                for (int i = 0; i < fullHashedKey.length / 2; i++) {
                    fullHashedKey[i * 2] = encryption_key[i];
                    fullHashedKey[i * 2 + 1] = encryption_key2[i];
                }

                // Outer layer, offset argument from byte 3 of fullHashedKey; it must match the
                // final encryptCFB in encryptUserData.
                byte[] userDataBeforeTokenIdTest = CryptoEngine.decryptCFB(userData, fullHashedKey, ByteUtils.getModulus(fullHashedKey[3], fullHashedKey.length - 24));

                // Needs more than 24 bytes: the trailing 24 are the token id, and the leading part
                // is the inner ciphertext.
                if (userDataBeforeTokenIdTest.length > tokenId.length) {
                    byte[] userDataEncrypted = new byte[userDataBeforeTokenIdTest.length - tokenId.length];

                    System.arraycopy(userDataBeforeTokenIdTest, 0, userDataEncrypted, 0, userDataEncrypted.length);
                    System.arraycopy(userDataBeforeTokenIdTest, userDataEncrypted.length, tokenId, 0, tokenId.length);

                    byte[] data_encryptionKey = CryptoEngine.getHMac(tokenId, fullHashedKey, "HMACSHA256");
                    byte[] data_encryptionKey2 = CryptoEngine.getHMac(data_encryptionKey, preSharedSecret, "HMACSHA256");

                    // The tag depends on both the background secret and the token id, so a wrong
                    // bkey or a changed token id fails the comparison below.
                    byte[] hash = CryptoEngine.getHMac(derivedKey, data_encryptionKey2, "HMACSHA256");
                    setSharedSecretsToNull();
                    byte[] decryptedUserData = CryptoEngine.decryptCFB(userDataEncrypted, data_encryptionKey2, ByteUtils.getModulus(data_encryptionKey2[5], data_encryptionKey2.length - 24));

                    byte[] toBeCheckedTokenId = new byte[hash.length];
                    if (decryptedUserData.length >= hash.length) {
                        byte[] toBeCheckedUserData = new byte[decryptedUserData.length - hash.length];
                        System.arraycopy(decryptedUserData, 0, toBeCheckedTokenId, 0, toBeCheckedTokenId.length);
                        System.arraycopy(decryptedUserData, toBeCheckedTokenId.length, toBeCheckedUserData, 0, toBeCheckedUserData.length);
                        if (Arrays.areEqual(toBeCheckedTokenId, hash)) {
                            result = toBeCheckedUserData;
                            setSharedSecretsToNull();
                            return result;
                        }
                    }
                }



                /* Previous method */


                byte[] salt = new byte[64];
                // Same single-layer fallback as in decryptUserDataLegacy, using the blob key
                // derived from preSharedSecret.
                System.arraycopy(preSharedSecret, 0, salt, 0, 64);

                byte[] encryptDecryptKey = CryptoEngine.getHMac(preSharedSecret, salt, "HMACSHA256", 64, 64);

                result = CryptoEngine.decryptCFB(userData,
                        encryptDecryptKey, ByteUtils.getModulus(encryptDecryptKey[1] & 0xFF, encryptDecryptKey.length - 24));
            }
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Builds the two-layer format. The inner layer is CFB(tag followed by userData) under a
     * per-message key from a fresh 24-byte token id; the outer layer is CFB(inner followed by
     * tokenId) under the key from the background secret. Returns null for null input or a wrong
     * bkey.
     */
    public byte[] encryptUserData(byte[] userData, byte[] bkey) {
        byte[] result = null;
        if (userData == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkBkey(bkey);
            if (derivedKey != null) {
                // A new SecureRandom token id on every call gives each message its own data key.
                SecureRandom random = new SecureRandom();
                long[] longTokenId = {random.nextLong(), random.nextLong(), random.nextLong()};
                byte[] tokenId = longToBytes(longTokenId);


                byte[] encryption_key = CryptoEngine.getHMac(preSharedSecret, derivedKey, "HMACSHA256");
                byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

                byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
                for (int i = 0; i < fullHashedKey.length / 2; i++) {
                    fullHashedKey[i * 2] = encryption_key[i];
                    fullHashedKey[i * 2 + 1] = encryption_key2[i];
                }

                byte[] data_encryptionKey = CryptoEngine.getHMac(tokenId, fullHashedKey, "HMACSHA256");
                byte[] data_encryptionKey2 = CryptoEngine.getHMac(data_encryptionKey, preSharedSecret, "HMACSHA256");

                // tag = getHMac(background secret, data key); decryptUserData recomputes it to
                // check both the secret and the token id.
                byte[] hash = CryptoEngine.getHMac(derivedKey, data_encryptionKey2, "HMACSHA256");
                setSharedSecretsToNull();
                byte[] userDataWithHashedToken = new byte[hash.length + userData.length];
                System.arraycopy(hash, 0, userDataWithHashedToken, 0, hash.length);
                System.arraycopy(userData, 0, userDataWithHashedToken, hash.length, userData.length);

                // The inner layer takes its offset argument from byte 5 of the data key, the outer
                // layer from byte 3 of fullHashedKey; the decrypting methods use the same indexes.
                byte[] userDataEncrypted = CryptoEngine.encryptCFB(userDataWithHashedToken, data_encryptionKey2, ByteUtils.getModulus(data_encryptionKey2[5], data_encryptionKey2.length - 24));

                byte[] userDataWithTokenId = new byte[userDataEncrypted.length + tokenId.length];
                System.arraycopy(userDataEncrypted, 0, userDataWithTokenId, 0, userDataEncrypted.length);
                // The token id goes after the inner ciphertext, so the reader takes the last 24
                // bytes once the outer layer is removed.
                System.arraycopy(tokenId, 0, userDataWithTokenId, userDataEncrypted.length, tokenId.length);

                result = CryptoEngine.encryptCFB(userDataWithTokenId, fullHashedKey, ByteUtils.getModulus(fullHashedKey[3], fullHashedKey.length - 24));
            }
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Decrypts one locker item with the secret that ckey opens. Returns null on null input, a
     * wrong ckey, a failed tag check or an exception.
     */
    public byte[] decryptLockerData(byte[] userData, byte[] ckey) {
        byte[] result = null;
        if (userData == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkCkey(ckey);
            if (derivedKey != null) {
                result = decryptDataForLocker(userData, derivedKey);
            }
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Decrypts and deserializes each item in list order. A wrong ckey gives null; if any item
     * throws, the catch returns the list holding the notes decoded before it.
     */
    public List<Note> decryptLockerListData(List<byte[]> userDataList, byte[] ckey) {
        List<Note> result = null;
        if (userDataList == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkCkey(ckey);
            if (derivedKey != null) {
                result = new ArrayList<>();

                for (byte[] userData : userDataList) {
                    result.add(Note.deserialize(decryptDataForLocker(userData, derivedKey)));
                }
                setSharedSecretsToNull();
                return result;
            }
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Same layout as encryptUserData, but keyed from the ckey secret and using AES-GCM for both
     * layers; decryptDataForLocker is its inverse.
     */
    public byte[] encryptLockerData(byte[] userData, byte[] ckey) {
        byte[] result = null;
        if (userData == null) {
            return result;
        }

        try {
            byte[] derivedKey = checkCkey(ckey);
            if (derivedKey != null) {
                SecureRandom random = new SecureRandom();
                long[] longTokenId = {random.nextLong(), random.nextLong(), random.nextLong()};
                byte[] tokenId = longToBytes(longTokenId);

                byte[] encryption_key = CryptoEngine.getHMac(preSharedSecret, derivedKey, "HMACSHA256");
                byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

                byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
                for (int i = 0; i < fullHashedKey.length / 2; i++) {
                    fullHashedKey[i * 2] = encryption_key[i];
                    fullHashedKey[i * 2 + 1] = encryption_key2[i];
                }

                byte[] data_encryptionKey = CryptoEngine.getHMac(tokenId, fullHashedKey, "HMACSHA256");
                byte[] data_encryptionKey2 = CryptoEngine.getHMac(data_encryptionKey, preSharedSecret, "HMACSHA256");

                byte[] hash = CryptoEngine.getHMac(derivedKey, data_encryptionKey2, "HMACSHA256");
                setSharedSecretsToNull();
                byte[] userDataWithHashedToken = new byte[hash.length + userData.length];
                System.arraycopy(hash, 0, userDataWithHashedToken, 0, hash.length);
                System.arraycopy(userData, 0, userDataWithHashedToken, hash.length, userData.length);

                byte[] userDataEncrypted = CryptoEngine2.encryptAESWithGcm(userDataWithHashedToken, data_encryptionKey2);

                byte[] userDataWithTokenId = new byte[userDataEncrypted.length + tokenId.length];
                System.arraycopy(userDataEncrypted, 0, userDataWithTokenId, 0, userDataEncrypted.length);
                System.arraycopy(tokenId, 0, userDataWithTokenId, userDataEncrypted.length, tokenId.length);

                result = CryptoEngine2.encryptAESWithGcm(userDataWithTokenId, fullHashedKey);
            }
            setSharedSecretsToNull();
            return result;
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            setSharedSecretsToNull();
            return result;
        }
    }

    long getCounter() {
        return counter;
    }

    /**
     * True once the counted wrong PINs reach four.
     */
    boolean reactivationRequired() {
        return wrongPinCount >= MAXWRONGPINCOUNT;
    }

    int getWrongPinCount() {
        return wrongPinCount;
    }

    /**
     * Advances the MAC counter, builds a 69-byte value and persists the new counter before
     * returning the value in Base64. Without a valid bkey it returns null and leaves the counter
     * unchanged.
     */
    final String getMAC(byte[] bkey) throws CryptoException {
        byte[] bkeydata = checkBkey(bkey);
        if (bkeydata == null) {
            Log.e("FenveDex", "bs is null!");
            return null;
        }
        macCounter += 1;

        // Restarts before the value can reach MAX: the next value handed out is 10024.
        if (macCounter == MAC_COUNTER_MAX) {
            macCounter = MAC_COUNTER_MIN + 1;
        }

        // Layout: byte 0 is the fixed value 101, bytes 1 to 4 hold the counter big-endian, and
        // bytes 5 to 68 receive the HMAC part (5 + 64 = 69). Example: counter 10024 is 0x2728, so
        // bytes 1 to 4 are 00 00 27 28.
        byte[] mac = new byte[69];

        mac[0] = (byte) (101);
        mac[1] = (byte) (macCounter >> 24);
        mac[2] = (byte) (macCounter >> 16);
        mac[3] = (byte) (macCounter >> 8);
        mac[4] = (byte) (macCounter);

        // Computed from mac and the background secret with the extra arguments 1 and 4 before
        // bytes 5 onward are filled. macPart must fit in the 64 bytes after the header.
        byte[] macPart = CryptoEngine.getHMac(mac, bkeydata, "HMACSHA512", 1, 4);

        System.arraycopy(macPart, 0, mac, 5, macPart.length);

        // The counter is persisted before the value is returned, so a restarted app continues from
        // this counter.
        saveSecret(intToByteArray(macCounter), bkeydata);

        return new String(Base64.encode(mac));
    }

    /**
     * Moves the counter ahead by 1000 and persists it, restarting at 10024 once it reaches MAX.
     * Returns false when bkey is invalid.
     */
    final boolean jumpMAC(byte[] bkey) throws CryptoException {
        byte[] bkeydata = checkBkey(bkey);
        if (bkeydata == null) {
            Log.e("FenveDex", "bs is null!");
            return false;
        }
        macCounter += 999 + 1;

        // Uses >= because a 1000-step jump can pass over MAX. Example: 2141320500 + 1000 =
        // 2141321500, which is at least MAX, so the counter becomes 10024.
        if (macCounter >= MAC_COUNTER_MAX) {
            macCounter = MAC_COUNTER_MIN + 1;
        }

        saveSecret(intToByteArray(macCounter), bkeydata);

        return true;
    }

    /**
     * Produces a 6-digit code from the ckey secret, counter and delta. It is a plain response code
     * when data is null, otherwise a signature over the uppercased, newline-joined data; the
     * counter CodeGenerator ends with is stored in record 6.
     */
    String getCode(String[] data, byte[] ckey2, byte[] bkey2) throws CryptoException {
        byte[] ckey = checkCkey(ckey2);
        String result = null;
        if (ckey != null) {
            try {
                CodeGenerator cgt;
                if (data == null) {
                    cgt = new CodeGenerator(ckey, counter, delta);
                    result = cgt.getResponseCode(6);
                } else {
                    cgt = new CodeGenerator(ckey, counter, delta, getDataToSign(data));
                    result = cgt.getTDS(6);
                }
                counter = cgt.getCounter();
                // checkBkey(bkey2) is needed as well, because the record key for the counter is
                // derived from both secrets.
                saveSecret(getBytes(counter), ckey, checkBkey(bkey2));
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
            setSharedSecretsToNull();
            return result;
        } else {
            setSharedSecretsToNull();
            return result;
        }
    }

    /**
     * Answers a challenge with a 6-digit code built from tdsKey, counter and delta; type is handed
     * to CodeGenerator along with the challenge. A rejected challenge returns null before the
     * counter changes.
     */
    String getResponseCode(String challengeString, int type, byte[] ckey2, byte[] bkey2) throws CryptoException {
        String result = null;
        if (challengeString == null) return result;
        try {
            CodeGenerator lct = new CodeGenerator(tdsKey, counter, delta, challengeString,
                    type);
            if (!lct.checkChallenge()) {
                return null;
            }

            result = lct.getResponseCode(6);
            counter = lct.getCounter();
            saveSecret(getBytes(counter), checkCkey(ckey2), checkBkey(bkey2));
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        setSharedSecretsToNull();
        return result;
    }

    /**
     * Decodes a compressed challenge with tdsKey and the current counter. Only a successful decode
     * advances and persists the counter.
     */
    String decodeLongChallenge(byte[] compressedChallenge, byte[] ckey2, byte[] bkey2) throws CryptoException, UnsupportedEncodingException {
        String result = null;
        if (compressedChallenge == null) return result;
        LongChallengeDecoder lcd = new LongChallengeDecoder();
        result = lcd.decode(compressedChallenge, tdsKey, counter);
        if (result == null) return result;
        counter = lcd.getCounter();
        saveSecret(getBytes(counter), checkCkey(ckey2), checkBkey(bkey2));
        return result;
    }

    /**
     * Short challenges are decoded with the sharedSecret field instead of tdsKey. On success, the
     * decoder's counter is stored as in decodeLongChallenge.
     */
    String[] decodeShortChallenge(String hex, byte[] ckey2, byte[] bkey2) throws CryptoException {
        String[] result = null;
        if (hex == null) return result;
        ShortChallengeDecoder scd = new ShortChallengeDecoder();
        result = scd.decode(hex, sharedSecret, counter);
        if (result == null) return result;
        counter = scd.getCounter();
        saveSecret(getBytes(counter), checkCkey(ckey2), checkBkey(bkey2));
        return result;
    }

    /**
     * Encrypts with sharedSecret, counter and delta; the counter is neither advanced nor saved
     * here.
     */
    byte[] encryptData(byte[] data) throws UnsupportedEncodingException, CryptoException {
        DataCryptoEngine dce = new DataCryptoEngine(data);
        return dce.encrypt(sharedSecret, counter, delta);
    }

    /**
     * Decrypts, then adopts the decoder's counter, persists it to record 6 and clears
     * sharedSecret.
     */
    byte[] decryptData(byte[] data, byte[] ckey2, byte[] bkey2) throws UnsupportedEncodingException, CryptoException {
        DataCryptoEngine dce = new DataCryptoEngine();
        byte[] result = dce.decryptData(data, sharedSecret, counter, delta);
        counter = dce.getCounter();
        saveSecret(getBytes(counter), checkCkey(ckey2), checkBkey(bkey2));
        setSharedSecretsToNull();
        return result;
    }

    /**
     * Checks a PIN against the older ten-record layout, in which every field after record 2 except
     * record 7 was encrypted with the PIN key. On success it decrypts all fields, creates a
     * background secret and rewrites the blob in the twelve-record layout through saveSecret. On
     * failure it counts the attempt and rewrites the ten-record layout. It never sets the ckey and
     * bkey ciphertexts.
     */
    boolean checkPinOnTypeAndUpgrade(String pin) throws CryptoException {
        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] deltaCounterEnc = parseRecord(dec_array, 5);
        byte[] counterEnc = parseRecord(dec_array, 6);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        // The wrong-PIN count is stored as decimal text under preSharedSecret, with the offset
        // argument from byte 17, so it can be read before the PIN is verified.
        wrongPinCount = Integer.parseInt(new String(CryptoEngine.decryptCFB(wrongPinCountEnc, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24))));
        // PIN check: record 2 must equal getHMac(getHMac(salt, pin), preSharedSecret), the same
        // value saveSecret stores. Both byte arrays are compared after conversion to String.
        if (new String(pinCheck).equals(
                new String(CryptoEngine.getHMac(CryptoEngine.getHMac(salt, pin.getBytes(), "HMACSHA256"), preSharedSecret, "HMACSHA256")))) {
            // Old scheme: one key built from the PIN hash and the PIN decrypts every field, unlike
            // the split into a PIN key and a record key in checkPinOnType.
            byte[] encryption_key = CryptoEngine.getHMac(pinCheck, pin.getBytes(), "HMACSHA256");
            byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

            byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
            for (int i = 0; i < fullHashedKey.length / 2; i++) {
                fullHashedKey[i * 2] = encryption_key[i];
                fullHashedKey[i * 2 + 1] = encryption_key2[i];
            }

            sharedSecret = CryptoEngine.decryptCFB(sharedSecretEnc,
                    fullHashedKey, 0);
            tdsKey = CryptoEngine.decryptCFB(tdsKeyEnc,
                    fullHashedKey, 0);
            byte[] deltaCounterDec = CryptoEngine.decryptCFB(deltaCounterEnc,
                    fullHashedKey, ByteUtils.getModulus(fullHashedKey[9], fullHashedKey.length - 24));
            setDelta(deltaCounterDec);
            byte[] counterDec = CryptoEngine.decryptCFB(counterEnc, fullHashedKey, ByteUtils.getModulus(fullHashedKey[11], fullHashedKey.length - 24));
            setCounter(counterDec);

            byte[] clientidDec = CryptoEngine.decryptCFB(clientidEnc, fullHashedKey, ByteUtils.getModulus(fullHashedKey[15], fullHashedKey.length - 24));
            clientid = clientidDec;

            byte[] usernameDec = CryptoEngine.decryptCFB(usernameEnc, fullHashedKey, ByteUtils.getModulus(fullHashedKey[19], fullHashedKey.length - 24));
            username = usernameDec;

            byte[] usernameArabicDec = CryptoEngine.decryptCFB(usernameArabicEnc, fullHashedKey, ByteUtils.getModulus(fullHashedKey[34], fullHashedKey.length - 24));
            usernameArabic = usernameArabicDec;

            // Set before saveSecret, which writes the current wrongPinCount field as record 7;
            // macCounter likewise starts at 10023 for the new record 12.
            wrongPinCount = 0;

            macCounter = MAC_COUNTER_MIN;

            /* create background shared secret */

            encryption_key = CryptoEngine.getHMac(sharedSecret, sharedSecret, "HMACSHA512");
            encryption_key2 = CryptoEngine.getHMac(encryption_key, sharedSecret, "HMACSHA512");

            // The background secret joins the two HMAC-SHA512 results end to end (not
            // interleaved). Both come only from the shared secret, and it then keys record 12 and
            // helps derive the record key.
            backgroundSharedSecret = new byte[encryption_key.length + encryption_key2.length];
            System.arraycopy(encryption_key, 0, backgroundSharedSecret, 0, encryption_key.length);
            System.arraycopy(encryption_key2, 0, backgroundSharedSecret, encryption_key.length, encryption_key2.length);

            saveSecret(pin, sharedSecret, tdsKey, deltaCounterDec, counterDec, clientidDec,
                    usernameDec, usernameArabicDec, backgroundSharedSecret, intToByteArray(macCounter));

            // Stores the decrypted client id as the token id, as onlineactivate does with tds.
            saveTokenId(clientid);

            return true;
        } else {
            // Failed attempt: counts 1 to 3 are written back, and reaching 4 deletes the blob and
            // the files named sp and PREF_TOKEN_FILE. Example: a stored count of 3 plus this
            // failure gives 4, so the data is wiped.
            wrongPinCount++;
            if (wrongPinCount < MAXWRONGPINCOUNT) {
                byte[] wrongPinCountToWrite = String.valueOf(wrongPinCount).getBytes();
                wrongPinCountToWrite = CryptoEngine.encryptCFB(wrongPinCountToWrite, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24));
                // Written in the ten-record layout, so the next call still finds the legacy
                // format.
                writeRecordsLegacy(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                        deltaCounterEnc, counterEnc, wrongPinCountToWrite, clientidEnc, usernameEnc, usernameArabicEnc);
            } else {
                FenveDexData.getInstance(context).setSharedSecret(null);
                context.deleteFile("sp");
                context.deleteFile(PREF_TOKEN_FILE);
            }
            sharedSecret = null;
            return false;
        }
    }

    /**
     * Main unlock. It verifies the PIN against record 2, decrypts the twelve-record blob into the
     * fields, fills the caller's ckey and bkey (each at least 128 bytes long) with new random
     * bytes, and stores both secrets as AES-GCM ciphertexts under them. A wrong PIN returns false
     * after the count is updated or the data is wiped.
     */
    boolean checkPinOnType(String pin, byte[] ckey, byte[] bkey) throws CryptoException {
        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] deltaCounterEnc = parseRecord(dec_array, 5);
        byte[] counterEnc = parseRecord(dec_array, 6);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        byte[] backgroundSecretEnc = parseRecord(dec_array, 11);
        byte[] macCounterEnc = parseRecord(dec_array, 12);
        wrongPinCount = Integer.parseInt(new String(CryptoEngine.decryptCFB(wrongPinCountEnc, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24))));
        if (new String(pinCheck).equals(
                new String(CryptoEngine.getHMac(CryptoEngine.getHMac(salt, pin.getBytes(), "HMACSHA256"), preSharedSecret, "HMACSHA256")))) {

            // Order matters: the PIN key opens only the shared and background secrets, and the
            // record key for fields 4 to 10 is derived from those two.
            byte[] encryptionKeyForPin = getEncryptionKeyFromPin(pin, pinCheck);

            sharedSecret = CryptoEngine.decryptCFB(sharedSecretEnc,
                    encryptionKeyForPin, 0);
            backgroundSharedSecret = CryptoEngine.decryptCFB(backgroundSecretEnc,
                    encryptionKeyForPin, 0);
            byte[] encryptionKeyForRecords = getEncryptionKeyFromSharedSecret(sharedSecret, backgroundSharedSecret);
            tdsKey = CryptoEngine.decryptCFB(tdsKeyEnc,
                    encryptionKeyForRecords, 0);
            byte[] deltaCounterDec = CryptoEngine.decryptCFB(deltaCounterEnc,
                    encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[9], encryptionKeyForRecords.length - 24));
            setDelta(deltaCounterDec);
            byte[] counterDec = CryptoEngine.decryptCFB(counterEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[11], encryptionKeyForRecords.length - 24));
            setCounter(counterDec);

            byte[] clientidDec = CryptoEngine.decryptCFB(clientidEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[15], encryptionKeyForRecords.length - 24));
            clientid = clientidDec;

            byte[] usernameDec = CryptoEngine.decryptCFB(usernameEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[19], encryptionKeyForRecords.length - 24));
            username = usernameDec;

            byte[] usernameArabicDec = CryptoEngine.decryptCFB(usernameArabicEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[34], encryptionKeyForRecords.length - 24));
            usernameArabic = usernameArabicDec;

            // Record 12 is encrypted under the plain background secret, not the record key, with
            // the offset argument from byte 11.
            macCounter = byteArrayToInt(CryptoEngine.decryptCFB(macCounterEnc, backgroundSharedSecret, ByteUtils.getModulus(backgroundSharedSecret[11], backgroundSharedSecret.length - 24)));

            wrongPinCount = 0;

            // Fresh random ckey and bkey on each unlock. Once the new ciphertexts are stored, keys
            // issued earlier no longer open them.
            byte[] random = SecureRandomUtil.getRandomBytes(128);
            System.arraycopy(random, 0, ckey, 0, 128);
            random = SecureRandomUtil.getRandomBytes(128);
            System.arraycopy(random, 0, bkey, 0, 128);

            // A failure here is only printed, leaving the ciphertexts that were there before.
            try {
                encryptedSharedSecret = CryptoEngine2.encryptAESWithGcm(sharedSecret, ckey);
                encryptedBackgroundSharedSecret = CryptoEngine2.encryptAESWithGcm(backgroundSharedSecret, bkey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On success only record 7 changes, reset to 0; every other record is written back
            // exactly as read.
            byte[] wrongPinCountToWrite = String.valueOf(wrongPinCount).getBytes();
            wrongPinCountToWrite = CryptoEngine.encryptCFB(wrongPinCountToWrite, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24));
            writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                    deltaCounterEnc, counterEnc, wrongPinCountToWrite, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecretEnc, macCounterEnc);

            return true;
        } else {
            wrongPinCount++;
            if (wrongPinCount < MAXWRONGPINCOUNT) {
                byte[] wrongPinCountToWrite = String.valueOf(wrongPinCount).getBytes();
                wrongPinCountToWrite = CryptoEngine.encryptCFB(wrongPinCountToWrite, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24));
                writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                        deltaCounterEnc, counterEnc, wrongPinCountToWrite, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecretEnc, macCounterEnc);
            } else {
                FenveDexData.getInstance(context).setSharedSecret(null);
                context.deleteFile("sp");
                context.deleteFile(PREF_TOKEN_FILE);
            }
            setSharedSecretsToNull();
            return false;
        }
    }

    /**
     * Verifies the old PIN, decrypts every field and re-encrypts them all through saveSecret with
     * newPin, which also picks a new salt. It then issues fresh ckey and bkey as checkPinOnType
     * does; a wrong old PIN follows the same counting and wipe rules.
     */
    boolean changePin(String newPin, String pin, byte[] ckey, byte[] bkey) throws CryptoException {
        setSharedSecretsToNull();

        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] deltaCounterEnc = parseRecord(dec_array, 5);
        byte[] counterEnc = parseRecord(dec_array, 6);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        byte[] backgroundSecretEnc = parseRecord(dec_array, 11);
        byte[] macCounterEnc = parseRecord(dec_array, 12);
        wrongPinCount = Integer.parseInt(new String(CryptoEngine.decryptCFB(wrongPinCountEnc, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24))));
        if (new String(pinCheck).equals(
                new String(CryptoEngine.getHMac(CryptoEngine.getHMac(salt, pin.getBytes(), "HMACSHA256"), preSharedSecret, "HMACSHA256")))) {

            byte[] encryptionKeyForPin = getEncryptionKeyFromPin(pin, pinCheck);

            sharedSecret = CryptoEngine.decryptCFB(sharedSecretEnc,
                    encryptionKeyForPin, 0);
            backgroundSharedSecret = CryptoEngine.decryptCFB(backgroundSecretEnc,
                    encryptionKeyForPin, 0);

            byte[] encryptionKeyForRecords = getEncryptionKeyFromSharedSecret(sharedSecret, backgroundSharedSecret);

            tdsKey = CryptoEngine.decryptCFB(tdsKeyEnc,
                    encryptionKeyForRecords, 0);

            byte[] deltaCounterDec = CryptoEngine.decryptCFB(deltaCounterEnc,
                    encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[9], encryptionKeyForRecords.length - 24));
            byte[] counterDec = CryptoEngine.decryptCFB(counterEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[11], encryptionKeyForRecords.length - 24));
            byte[] clientidDec = CryptoEngine.decryptCFB(clientidEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[15], encryptionKeyForRecords.length - 24));
            byte[] usernameDec = CryptoEngine.decryptCFB(usernameEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[19], encryptionKeyForRecords.length - 24));
            byte[] usernameArabicDec = CryptoEngine.decryptCFB(usernameArabicEnc, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[34], encryptionKeyForRecords.length - 24));
            byte[] macCounterDec = CryptoEngine.decryptCFB(macCounterEnc, backgroundSharedSecret, ByteUtils.getModulus(backgroundSharedSecret[11], backgroundSharedSecret.length - 24));

            // saveSecret writes the wrongPinCount field, which here still holds the count just
            // read from record 7, so earlier failed attempts carry over into the new blob.
            saveSecret(newPin, sharedSecret, tdsKey, deltaCounterDec, counterDec, clientidDec,
                    usernameDec, usernameArabicDec, backgroundSharedSecret, macCounterDec);

            byte[] random = SecureRandomUtil.getRandomBytes(128);
            System.arraycopy(random, 0, ckey, 0, 128);
            random = SecureRandomUtil.getRandomBytes(128);
            System.arraycopy(random, 0, bkey, 0, 128);

            try {
                encryptedSharedSecret = CryptoEngine2.encryptAESWithGcm(sharedSecret, ckey);
                encryptedBackgroundSharedSecret = CryptoEngine2.encryptAESWithGcm(backgroundSharedSecret, bkey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setSharedSecretsToNull();
            return true;
        } else {
            wrongPinCount++;
            if (wrongPinCount < MAXWRONGPINCOUNT) {
                byte[] wrongPinCountToWrite = String.valueOf(wrongPinCount).getBytes();
                wrongPinCountToWrite = CryptoEngine.encryptCFB(wrongPinCountToWrite, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24));
                writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                        deltaCounterEnc, counterEnc, wrongPinCountToWrite, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecretEnc, macCounterEnc);
            } else {
                FenveDexData.getInstance(context).setSharedSecret(null);
                context.deleteFile("sp");
                context.deleteFile(PREF_TOKEN_FILE);
            }
            setSharedSecretsToNull();
            return false;
        }
    }

    /**
     * Classifies scanned text into a map with "type" and, where known, "data". Lengths 6, 8 and 12
     * give types 1, 2 and 3 with the text itself as data, and longer text starting with "0" is
     * decrypted; anything else keeps type 0. Example: "123456" gives type 1.
     */
    Map<String, Object> detectBarcode(String barcode, String clientid) throws CryptoException {
        Map<String, Object> result = new HashMap<>();
        result.put("type", 0);

        if (barcode == null) {
            return result;
        }

        new String(Base64.decode(barcode.getBytes()));

        switch (barcode.length()) {
            case 6:
                result.put("type", 1);
                result.put("data", barcode);
                return result;
            case 8:
                result.put("type", 2);
                result.put("data", barcode);
                return result;
            case 12:
                result.put("type", 3);
                result.put("data", barcode);
                return result;
            default:
                try {
                    // Layout: "0", then 172 Base64 characters (indexes 1 to 172) holding the
                    // RSA-encrypted AES key, then the Base64 AES ciphertext. The first decrypted
                    // byte becomes the type and the rest becomes the UTF-8 data.
                    if ("0".equalsIgnoreCase(barcode.substring(0, 1))) {
                        // RSA
                        byte[] keyEnc = Base64.decode(barcode.substring(1, 173));
                        String modulus = "119172748490361082507575769820870917298403199174897258290447607554381375376126787409798207573428347120240511137721672596705901412332455866975969251334326144113177270422259193562056734232054797060672553719220860439191575827751599616562158537080791984318741047021807637285557558065406628704202797429901327476583";

                        byte[] key = CryptoEngine2.decryptRSA(keyEnc, modulus);

                        byte[] dataEnc = Base64.decode(barcode.substring(173));
                        byte[] data = CryptoEngine2.decryptAES(dataEnc, key);

                        byte barcodeType = data[0];
                        String barcodeData = new String(data, 1, data.length - 1, "UTF-8");

                        result.put("type", (int) barcodeType);
                        result.put("data", barcodeData);
                        return result;
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("FenveDex", e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    Log.e("FenveDex", e.getMessage(), e);
                } catch (StringIndexOutOfBoundsException e) {
                    Log.e("FenveDex", e.getMessage(), e);
                }
        }
        return result;
    }

    /**
     * Activation state is simply whether a stored blob exists.
     */
    boolean isActivated() {
        return FenveDexData.getInstance(context).getSharedSecret() != null;
    }

    /**
     * Runs online activation with the four key arrays. On success it writes a fresh twelve-record
     * blob protected by pin: counter 0, tds as client id, and the activation's secret, key, delta
     * and background secret. It also saves tds as the token id.
     */
    boolean onlineactivate(byte[] tdsK, byte[] tdsK2, byte[] mk, byte[] mk2,
                           String pin, byte[] tds, byte[] usernameBytes, byte[] usernameArabicBytes)
            throws Exception {
        Activation act = new Activation(tdsK, tdsK2, mk, mk2);
        boolean activationResult = act.activateOnline();
        if (activationResult) {
            // Reset before saveSecret, so record 7 starts at 0.
            wrongPinCount = 0;

            macCounter = MAC_COUNTER_MIN;

            saveSecret(pin, act.getSecret(),
                    act.getTdsKey(), act.getCounterDelta(), new byte[]{0}, tds, usernameBytes, usernameArabicBytes, act.getBackgroundSecret(),
                    intToByteArray(macCounter));

            saveTokenId(tds);

        }
        return activationResult;
    }

    /**
     * Needs a valid ckey and a non-null sharedSecret field, otherwise returns false. After a
     * successful sync it writes the Activation's delta and the in-memory counter to records 5 and
     * 6.
     */
    boolean onlineSync(byte[] n3, byte[] n4, byte[] ckey, byte[] bkey) throws Exception {
        byte[] ckeyData = checkCkey(ckey);
        if (ckeyData != null) {
            if (sharedSecret == null) {
                return false;
            }
        }else {
            return false;
        }
        Activation act = new Activation(n3, n3, n4, n4);
        boolean activationResult = act.syncOnline();
        if (activationResult) {
            saveSecret(act.getCounterDelta(), getBytes(counter), ckeyData, checkBkey(bkey));
        }
        setSharedSecretsToNull();
        return activationResult;
    }

    /**
     * Fills requestBytes in place. Two SecureRandom longs become 8-byte little-endian seeds, and
     * their HMAC-SHA256 seeds a RecursiveSecureRandom that produces the bytes.
     */
    void generateRandom(byte[] requestBytes) {
        long tmp;
        SecureRandom seedGenerator = new SecureRandom();
        tmp = seedGenerator.nextLong();
        byte[] seed1 = new byte[8];
        for (int j = 0; j < 8; j++) {
            seed1[j] = (byte) (tmp >>> (j * 8));
        }

        tmp = seedGenerator.nextLong();
        byte[] seed2 = new byte[8];
        for (int j = 0; j < 8; j++) {
            seed2[j] = (byte) (tmp >>> (j * 8));
        }
            /*
             * Derive the generator seed by hashing both of the seeds
             */
        byte[] hash = CryptoEngine.getHMac(seed1, seed2, "HMACSHA256");
        RecursiveSecureRandom random = new RecursiveSecureRandom(hash);
        random.nextBytes(requestBytes);
    }

    /**
     * Helper methods
     */

    private void setSharedSecretsToNull() {
        // Clears only sharedSecret; backgroundSharedSecret, tdsKey and the ckey/bkey ciphertexts
        // stay in memory.
        sharedSecret = null;
    }

    /**
     * Writes all twelve records from plaintext values: a new 24-byte salt and PIN hash, both
     * secrets under the PIN key, fields 4 to 10 under the record key, record 7 under
     * preSharedSecret from the wrongPinCount field, and record 12 under the background secret.
     * Each field uses the same key byte index that the matching decryption in checkPinOnType uses.
     */
    private void saveSecret(String pin, byte[] sharedSecret2, byte[] tdsKey2, byte[] deltaCounter,
                            byte[] counter2, byte[] clientid2, byte[] username2, byte[] usernameArabic2, byte[] backgroundSecret, byte[] macCounterBytes)
            throws CryptoException {
        SecureRandom random = new SecureRandom();
        long[] longSalt = {random.nextLong(), random.nextLong(), random.nextLong()};
        // longToBytes interleaves three random longs into 24 bytes of salt.
        byte[] salt = longToBytes(longSalt);

        // checkPinOnType recomputes this pinHash from the salt and the entered PIN, and it is also
        // the input to the PIN key.
        byte[] pinToHash = CryptoEngine.getHMac(salt, pin.getBytes(), "HMACSHA256");

        byte[] pinHash = CryptoEngine.getHMac(pinToHash, preSharedSecret, "HMACSHA256");

        byte[] encryptionKeyForPin = getEncryptionKeyFromPin(pin, pinHash);

        byte[] encryptionKeyForRecords = getEncryptionKeyFromSharedSecret(sharedSecret2, backgroundSecret);

        byte[] sharedSecretEnc = CryptoEngine.encryptCFB(sharedSecret2,
                encryptionKeyForPin, 0);

        byte[] backgroundSecretEnc = CryptoEngine.encryptCFB(backgroundSecret,
                encryptionKeyForPin, 0);

        byte[] tdsKeyEnc = CryptoEngine.encryptCFB(tdsKey2,
                encryptionKeyForRecords, 0);

        byte[] deltaCounterEnc = CryptoEngine.encryptCFB(deltaCounter,
                encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[9], encryptionKeyForRecords.length - 24));

        byte[] counterEnc = CryptoEngine.encryptCFB(counter2, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[11], encryptionKeyForRecords.length - 24));

        byte[] clientidEnc = CryptoEngine.encryptCFB(clientid2, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[15], encryptionKeyForRecords.length - 24));

        byte[] usernameEnc = CryptoEngine.encryptCFB(username2, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[19], encryptionKeyForRecords.length - 24));

        byte[] usernameArabicEnc = CryptoEngine.encryptCFB(usernameArabic2, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[34], encryptionKeyForRecords.length - 24));

        byte[] wrongPinCountToWrite = String.valueOf(wrongPinCount).getBytes();
        wrongPinCountToWrite = CryptoEngine.encryptCFB(wrongPinCountToWrite, preSharedSecret, ByteUtils.getModulus(preSharedSecret[17], preSharedSecret.length - 24));

        byte[] macCounterEnc = CryptoEngine.encryptCFB(macCounterBytes, backgroundSecret, ByteUtils.getModulus(backgroundSecret[11], backgroundSecret.length - 24));

        writeRecords(salt, pinHash, sharedSecretEnc, tdsKeyEnc,
                deltaCounterEnc, counterEnc, wrongPinCountToWrite, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecretEnc, macCounterEnc);
    }

    /**
     * Record key: getHMac(getHMac(bg, ss), bg), then getHMac of that with preSharedSecret,
     * interleaved byte by byte. The same pair always yields the same key, which is why counter
     * updates need both the ckey and bkey secrets.
     */
    private byte[] getEncryptionKeyFromSharedSecret(byte[] aSharedSecret, byte[] backgroundSharedSecret) {
        byte[] encryption_key = CryptoEngine.getHMac(CryptoEngine.getHMac(backgroundSharedSecret, aSharedSecret, "HMACSHA256"), backgroundSharedSecret, "HMACSHA256");
        byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

        byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
        for (int i = 0; i < fullHashedKey.length / 2; i++) {
            fullHashedKey[i * 2] = encryption_key[i];
            fullHashedKey[i * 2 + 1] = encryption_key2[i];
        }
        return fullHashedKey;
    }

    /**
     * PIN key: getHMac(pinHash, pin) and getHMac of that with preSharedSecret, interleaved.
     * pinHash depends on the salt, so the new salt chosen in saveSecret also changes this key.
     */
    private byte[] getEncryptionKeyFromPin(String pin, byte[] pinHash) {
        byte[] encryption_key = CryptoEngine.getHMac(pinHash, pin.getBytes(), "HMACSHA256");
        byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

        byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
        for (int i = 0; i < fullHashedKey.length / 2; i++) {
            fullHashedKey[i * 2] = encryption_key[i];
            fullHashedKey[i * 2 + 1] = encryption_key2[i];
        }
        return fullHashedKey;
    }

    /**
     * Replaces only record 12 with the counter bytes encrypted under the given secret (offset
     * argument from byte 11) and rewrites the other eleven unchanged. The stored blob must already
     * have twelve records.
     */
    private void saveSecret(byte[] macCounter, byte[] bkey) throws CryptoException {
        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] deltaCounterEnc = parseRecord(dec_array, 5);
        byte[] counterEnc = parseRecord(dec_array, 6);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        byte[] backgroundSecret = parseRecord(dec_array, 11);
        // Here bkey is the plaintext background secret returned by checkBkey, not the caller's
        // 128-byte key.
        byte[] macCounterEnc = CryptoEngine.encryptCFB(macCounter, bkey, ByteUtils.getModulus(bkey[11], bkey.length - 24));
        writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                deltaCounterEnc, counterEnc, wrongPinCountEnc, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecret, macCounterEnc);
    }

    /**
     * Replaces only record 6 with the counter encrypted under the record key of the given pair;
     * the old record 6 is never read.
     */
    private void saveSecret(byte[] counterBytes, byte[] aSharedSecret, byte[] backgoundSharedSecret) throws CryptoException {

        byte[] encryptionKeyForRecords = getEncryptionKeyFromSharedSecret(aSharedSecret, backgoundSharedSecret);

        byte[] counterEnc = CryptoEngine.encryptCFB(counterBytes, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[11], encryptionKeyForRecords.length - 24));

        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] deltaCounterEnc = parseRecord(dec_array, 5);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        byte[] backgroundSecret = parseRecord(dec_array, 11);
        byte[] macCounterEnc = parseRecord(dec_array, 12);
        writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                deltaCounterEnc, counterEnc, wrongPinCountEnc, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecret, macCounterEnc);

    }

    /**
     * Replaces records 5 and 6 together, with offset arguments from bytes 9 and 11 of the record
     * key; onlineSync uses it.
     */
    private void saveSecret(byte[] deltaCounterBytes, byte[] counterBytes, byte[] aSharedSecret, byte[] backgoundSharedSecret) throws CryptoException {

        byte[] encryptionKeyForRecords = getEncryptionKeyFromSharedSecret(aSharedSecret, backgoundSharedSecret);

        byte[] counterEnc = CryptoEngine.encryptCFB(counterBytes, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[11], encryptionKeyForRecords.length - 24));

        byte[] deltaCounterEnc = CryptoEngine.encryptCFB(deltaCounterBytes, encryptionKeyForRecords, ByteUtils.getModulus(encryptionKeyForRecords[9], encryptionKeyForRecords.length - 24));

        byte[] dec_array = FenveDexData.getInstance(context).getSharedSecret();
        dec_array = decryptRecords(dec_array);
        byte[] salt = parseRecord(dec_array, 1);
        byte[] pinCheck = parseRecord(dec_array, 2);
        byte[] sharedSecretEnc = parseRecord(dec_array, 3);
        byte[] tdsKeyEnc = parseRecord(dec_array, 4);
        byte[] wrongPinCountEnc = parseRecord(dec_array, 7);
        byte[] clientidEnc = parseRecord(dec_array, 8);
        byte[] usernameEnc = parseRecord(dec_array, 9);
        byte[] usernameArabicEnc = parseRecord(dec_array, 10);
        byte[] backgroundSecret = parseRecord(dec_array, 11);
        byte[] macCounterEnc = parseRecord(dec_array, 12);
        writeRecords(salt, pinCheck, sharedSecretEnc, tdsKeyEnc,
                deltaCounterEnc, counterEnc, wrongPinCountEnc, clientidEnc, usernameEnc, usernameArabicEnc, backgroundSecret, macCounterEnc);

    }

    /**
     * Concatenates the twelve fields as length-prefixed records in a fixed order, encrypts the
     * whole with the blob key, and stores and saves it through FenveDexData. parseRecord indexes 1
     * to 12 follow this order.
     */
    private void writeRecords(byte[] salt, byte[] pinHash, byte[] sharedSecret,
                              byte[] tdsKey, byte[] deltaCounter, byte[] counter, byte[] wrongPinCount, byte[] clientid,
                              byte[] username, byte[] usernameArabic, byte[] backgroundSecret, byte[] macCounter) throws CryptoException {
        byte[] ownTokenIDData = addToRecord(null, salt);
        ownTokenIDData = addToRecord(ownTokenIDData, pinHash);
        ownTokenIDData = addToRecord(ownTokenIDData, sharedSecret);
        ownTokenIDData = addToRecord(ownTokenIDData, tdsKey);
        ownTokenIDData = addToRecord(ownTokenIDData, deltaCounter);
        ownTokenIDData = addToRecord(ownTokenIDData, counter);
        ownTokenIDData = addToRecord(ownTokenIDData, wrongPinCount);
        ownTokenIDData = addToRecord(ownTokenIDData, clientid);
        ownTokenIDData = addToRecord(ownTokenIDData, username);
        ownTokenIDData = addToRecord(ownTokenIDData, usernameArabic);
        ownTokenIDData = addToRecord(ownTokenIDData, backgroundSecret);
        ownTokenIDData = addToRecord(ownTokenIDData, macCounter);

        // Blob key: getHMac over preSharedSecret with its first 64 bytes as salt and the extra
        // arguments 64 and 64. decryptRecords and the user-data fallback derive the same key.
        byte[] salt2 = new byte[64];
        System.arraycopy(preSharedSecret, 0, salt2, 0, 64);

        byte[] encryptDecryptKey2 = CryptoEngine.getHMac(preSharedSecret, salt2, "HMACSHA256", 64, 64);

        ownTokenIDData = CryptoEngine.encryptCFB(ownTokenIDData, encryptDecryptKey2, ByteUtils.getModulus(encryptDecryptKey2[1], encryptDecryptKey2.length - 24));

        FenveDexData.getInstance(context).setSharedSecret(ownTokenIDData);
        FenveDexData.save(context);
    }

    /**
     * Same as writeRecords but stops after record 10, keeping the layout that
     * checkPinOnTypeAndUpgrade reads.
     */
    private void writeRecordsLegacy(byte[] salt, byte[] pinHash, byte[] sharedSecret,
                                    byte[] tdsKey, byte[] deltaCounter, byte[] counter, byte[] wrongPinCount, byte[] clientid,
                                    byte[] username, byte[] usernameArabic) throws CryptoException {
        byte[] ownTokenIDData = addToRecord(null, salt);
        ownTokenIDData = addToRecord(ownTokenIDData, pinHash);
        ownTokenIDData = addToRecord(ownTokenIDData, sharedSecret);
        ownTokenIDData = addToRecord(ownTokenIDData, tdsKey);
        ownTokenIDData = addToRecord(ownTokenIDData, deltaCounter);
        ownTokenIDData = addToRecord(ownTokenIDData, counter);
        ownTokenIDData = addToRecord(ownTokenIDData, wrongPinCount);
        ownTokenIDData = addToRecord(ownTokenIDData, clientid);
        ownTokenIDData = addToRecord(ownTokenIDData, username);
        ownTokenIDData = addToRecord(ownTokenIDData, usernameArabic);

        byte[] salt2 = new byte[64];
        System.arraycopy(preSharedSecret, 0, salt2, 0, 64);

        byte[] encryptDecryptKey2 = CryptoEngine.getHMac(preSharedSecret, salt2, "HMACSHA256", 64, 64);

        ownTokenIDData = CryptoEngine.encryptCFB(ownTokenIDData, encryptDecryptKey2, ByteUtils.getModulus(encryptDecryptKey2[1], encryptDecryptKey2.length - 24));

        FenveDexData.getInstance(context).setSharedSecret(ownTokenIDData);
        FenveDexData.save(context);
    }

    /**
     * Appends one record as a length byte followed by its bytes; a null blob starts a new one.
     * Records must be at most 255 bytes, because the length is cast to a byte and parseRecord
     * reads it back as 0 to 255. Example: appending {7, 8} to {1, 5} gives {1, 5, 2, 7, 8}.
     */
    private static byte[] addToRecord(byte[] fileRecord, byte[] record) {
        byte[] result = new byte[record.length + 1];
        result[0] = (byte) record.length;
        System.arraycopy(record, 0, result, 1, record.length);
        if (fileRecord == null) return result;
        byte[] fileRecordOrg = fileRecord;
        fileRecord = new byte[fileRecordOrg.length + result.length];
        System.arraycopy(fileRecordOrg, 0, fileRecord, 0, fileRecordOrg.length);
        System.arraycopy(result, 0, fileRecord, fileRecordOrg.length, result.length);
        return fileRecord;
    }

    /**
     * Removes the outer layer from the stored blob with the blob key; the offset argument here
     * reads byte 1 as an unsigned value.
     */
    private byte[] decryptRecords(byte[] returnedData) throws CryptoException {
        byte[] salt = new byte[64];
        System.arraycopy(preSharedSecret, 0, salt, 0, 64);

        byte[] decryptKey = CryptoEngine.getHMac(preSharedSecret, salt, "HMACSHA256", 64, 64);

        return CryptoEngine.decryptCFB(returnedData, decryptKey, ByteUtils.getModulus(decryptKey[1] & 0xFF, decryptKey.length - 24));
    }

    /**
     * Walks the length-prefixed records and returns the idx-th one, counting from 1. It returns
     * null when the blob has fewer records, as records 11 and 12 do in the ten-record layout.
     * Example: {2, a, b, 1, c} gives {a, b} for 1, {c} for 2 and null for 3.
     */
    private static byte[] parseRecord(byte[] source, int idx) {
        byte[] ownTokenDataDecrypted = source;
        int ptr = 0;
        int recordCnt = 0;
        while (ptr < ownTokenDataDecrypted.length) {
            int len = ownTokenDataDecrypted[ptr] & 0xFF;
            ptr++;
            byte[] result = new byte[len];
            System.arraycopy(ownTokenDataDecrypted, ptr, result, 0, len);
            ptr += len;
            recordCnt++;
            if (recordCnt == idx) {
                return result;
            }
        }
        return null;
    }

    /**
     * Big-endian 8 bytes, which setCounter reads back. Example: 258 gives 00 00 00 00 00 00 01 02.
     */
    private byte[] getBytes(long l) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte) (l >>> (i * 8));
        }
        return bytes;
    }

    /**
     * Each entry is followed by a newline, and the whole string is uppercased before UTF-8
     * encoding. Example: {"ab", "c"} gives AB, newline, C, newline.
     */
    private byte[] getDataToSign(String[] data) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
            sb.append(DATASEPARATOR);
        }
        return sb.toString().toUpperCase().getBytes("UTF-8");
    }

    /**
     * Parses the plaintext of a WL barcode: exactly 40 characters, prefix WL:, a 19-character
     * block, a colon, the app key and another colon. The block holds a 6-character session id, one
     * flag character and 12 Base64 characters for the computer id.
     */
    private WLBarcode decryptWLBarcode(String barcodeContents) {

        if (barcodeContents.length() != 40)
            return null;

        if (!barcodeContents.startsWith("WL:")) // Just to be sure it is a
            // proper thing
            return null;

        // The second colon only has to exist; any text after it is ignored.
        int po1 = barcodeContents.indexOf(':', 3);
        int po2 = barcodeContents.indexOf(':', po1 + 1);

        if (po1 < 0 || po2 < 0) {
            return null;
        }

        String cryptedhalf = barcodeContents.substring(3, po1);
        String key = barcodeContents.substring(po1 + 1, po2);

        if (cryptedhalf == null || cryptedhalf.length() != 19) {
            return null;
        }

        String session = cryptedhalf.substring(0, 6);
        char flags = cryptedhalf.charAt(6);
        // bytesToLong places the decoded bytes in the high-order end of a big-endian long.
        long cpuID = bytesToLong(Base64.decode(cryptedhalf.substring(7)));

        WLBarcode wlb = new WLBarcode();
        wlb.setSessionId(session);
        wlb.setFlags(flags);
        wlb.setComputerId(cpuID);
        wlb.setAppKey(key);
        return wlb;
    }

    /**
     * Recovers a WL barcode from exactly 77 characters. It removes a marker character at a
     * position chosen by the first character, RSA-decrypts the rest with the key selected by
     * newKey, peels two more layers and checks a fixed trailer before handing off to
     * decryptWLBarcode. Returns null on any mismatch or exception.
     */
    private WLBarcode decryptWLBarcode2(String barcodeContents, boolean newKey) throws InvalidCipherTextException {
        if (barcodeContents == null || barcodeContents.length() == 0) {
            return null;
        }
        
        if (barcodeContents.length() != 77) {
            // invalid code length
            return null;
        }

        try {
            // pos is 1 to 72: the first character's code modulo 72, plus 1. Example: 'A' (65)
            // gives pos 66; the character there must be 'W' and is cut out, leaving 76 Base64
            // characters.
            int pos = barcodeContents.charAt(0) % (barcodeContents.length() - 5) + 1;
            String strippedContents = barcodeContents.substring(0, pos) + barcodeContents.substring(pos + 1);

            if (barcodeContents.charAt(pos) != 'W') {
                // Barcode not for WL
                return null;
            }

            byte[] keyEnc = CryptoEngine2.decryptRSAforWL(Base64.decode(strippedContents), newKey);

            // Shorter RSA output is left-padded with zero bytes to 54, so the 7-byte split below
            // always lands at the same place.
            if (keyEnc.length < 54) {
                byte[] tmpKeyEnc = new byte[54];
                System.arraycopy(keyEnc, 0, tmpKeyEnc, tmpKeyEnc.length - keyEnc.length, keyEnc.length);
                keyEnc = tmpKeyEnc;
            }

            byte[] keyEnc1 = new byte[7];
            byte[] keyEnc2 = new byte[keyEnc.length - 7];
            System.arraycopy(keyEnc, 0, keyEnc1, 0, 7);
            System.arraycopy(keyEnc, 7, keyEnc2, 0, keyEnc.length - 7);

            // The first 7 bytes are decrypted using the remaining bytes as key; an HMAC-SHA512 of
            // that result then decrypts the remaining bytes.
            byte[] key1dec = CryptoEngine.decrypt(keyEnc1, keyEnc2, 0);
            byte[] md512 = CryptoEngine.getHMac(key1dec, key1dec, "HMACSHA512");
            byte[] val = CryptoEngine.decrypt(keyEnc2, md512, 0);

            // The decrypted value must end with the fixed trailer bytes; everything before them is
            // the WL plaintext.
            int pos2 = val.length - Base64.decode("UTVQTmlUVw==").length;
            byte[] data = new byte[pos2];
            byte[] tdsC = new byte[Base64.decode("UTVQTmlUVw==").length];
            System.arraycopy(val, 0, data, 0, pos2);
            System.arraycopy(val, pos2, tdsC, 0, tdsC.length);
            int match = 0;

            // Compares every byte instead of stopping at the first difference; any difference
            // rejects the barcode.
            for (int i = 0; i != Base64.decode("UTVQTmlUVw==").length; i++) {
                if (Base64.decode("UTVQTmlUVw==")[i] != tdsC[i]) {
                    match = 1;
                }
            }
            if (match != 0) {
                return null;
            }

            return decryptWLBarcode(new String(data));
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
            return null;
        }
    }

    /**
     * preSharedSecret is the first 64 bytes of getHMac(getHMac(id, id), id, HMACSHA512) followed
     * by the first 64 bytes of the same construction applied to that result. It depends only on
     * the application id, so it is identical on every run.
     */
    private void readApplicationData(String applicationID) {
        try {
            preSharedSecret = new byte[128];
            byte[] encryption_key = CryptoEngine.getHMac(CryptoEngine.getHMac(applicationID.getBytes(), applicationID
					.getBytes(), "HMACSHA256"), applicationID.getBytes(), "HMACSHA512");
            byte[] encryption_key2 = CryptoEngine.getHMac(CryptoEngine.getHMac(encryption_key, encryption_key,
                    "HMACSHA256"), applicationID.getBytes(), "HMACSHA512");
            System.arraycopy(encryption_key, 0, preSharedSecret, 0, 64);
            System.arraycopy(encryption_key2, 0, preSharedSecret, 64, 64);
        } catch (DataLengthException | IllegalStateException e) {
            Log.e("FenveDex", e.getMessage(), e);
        } catch (Exception e) {
            Log.e("FenveDex", e.getMessage(), e);
        }
    }

    private synchronized OTPAuthBarcode parseOTPAuthUrl(String barcodeContent) {
        Uri originalURI = Uri.parse(barcodeContent);
        String scheme = originalURI.getScheme().toLowerCase();
        String path = originalURI.getPath();
        String authority = originalURI.getAuthority();
        if (!OTP_SCHEME.equals(scheme))
            return null;


        // The authority must be exactly totp; comparison is case-sensitive, so any other value is
        // rejected.
        if (authority == null || !authority.equals(TOTP))
            return null;


        if (path == null || path.length() <= 1)
            return null;

        path = path.substring(1);

        String secret = originalURI.getQueryParameter(SECRET_PARAM);
        String issuer = originalURI.getQueryParameter(ISSUER_PARAM);
        String digits = originalURI.getQueryParameter(DIGITS_PARAM);
        String algorithm = originalURI.getQueryParameter(ALGORITHM_PARAM);
        // The label starts after whichever separator index is larger, a literal colon or an
        // encoded %3A. Example: path Issuer:alice gives label alice; with no separator both
        // indexes are -1 and the whole path is the label.
        int firstColon = path.indexOf(":");
        int firstColEncoded = path.indexOf("%3A");
        int startOfLabel = Math.max(firstColon, firstColEncoded);
        String label = path.substring(startOfLabel + 1).trim();

        AuthenticatorFactory af = new AuthenticatorFactory();
        // The factory sees issuer before the fallback below fills it from the path.
        Authenticator authenticator = af.getAuthenticator(path, issuer);

        // Without an issuer parameter, the issuer is the text before the separator. With no
        // separator, substring(0, -1) throws and issuer stays null.
        if (issuer == null) {
            try {

                int issuerEnd = firstColon;
                if (firstColEncoded >= firstColon) {
                    issuerEnd = firstColEncoded;
                }
                issuer = new String(path.substring(0, issuerEnd));
            } catch (StringIndexOutOfBoundsException ignored) {
            }
        }

        OTPAuthBarcode otpAuthBarcode = authenticator.getOTPAuthBarcode(TOTP, path, label, issuer, secret, digits, algorithm, barcodeContent);

        // Accepted secret characters: letters in either case, digits 0 to 7, space, '-' and '='.
        String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567 -=";
        if (otpAuthBarcode.getSecret() == null || otpAuthBarcode.getSecret().length() < 8)
            return null;

        for (int i = 0; i < otpAuthBarcode.getSecret().length(); i++) {
            if (base32Chars.indexOf(otpAuthBarcode.getSecret().charAt(i)) == -1)
                return null;
        }

        return otpAuthBarcode;
    }


    /**
     * Inverse of encryptLockerData. It opens the outer AES-GCM layer with the key derived from
     * derivedKey, takes the last 24 bytes as the token id, derives the data key and opens the
     * inner layer. It returns the bytes after the leading tag only when the tag matches, otherwise
     * null.
     */
    private byte[] decryptDataForLocker(byte[] userData, byte[] derivedKey) throws Exception {
        Random random = new Random(System.currentTimeMillis());
        long[] longTokenId = {random.nextLong(), random.nextLong(), random.nextLong()};
        byte[] tokenId = longToBytes(longTokenId);


        byte[] encryption_key = CryptoEngine.getHMac(preSharedSecret, derivedKey, "HMACSHA256");
        byte[] encryption_key2 = CryptoEngine.getHMac(encryption_key, preSharedSecret, "HMACSHA256");

        byte[] fullHashedKey = new byte[encryption_key.length + encryption_key2.length];
        for (int i = 0; i < fullHashedKey.length / 2; i++) {
            fullHashedKey[i * 2] = encryption_key[i];
            fullHashedKey[i * 2 + 1] = encryption_key2[i];
        }

        byte[] userDataBeforeTokenIdTest = CryptoEngine2.decryptAESWithGcm(userData, fullHashedKey);

        if (userDataBeforeTokenIdTest.length > tokenId.length) {
            byte[] userDataEncrypted = new byte[userDataBeforeTokenIdTest.length - tokenId.length];

            System.arraycopy(userDataBeforeTokenIdTest, 0, userDataEncrypted, 0, userDataEncrypted.length);
            System.arraycopy(userDataBeforeTokenIdTest, userDataEncrypted.length, tokenId, 0, tokenId.length);

            byte[] data_encryptionKey = CryptoEngine.getHMac(tokenId, fullHashedKey, "HMACSHA256");
            byte[] data_encryptionKey2 = CryptoEngine.getHMac(data_encryptionKey, preSharedSecret, "HMACSHA256");

            byte[] hash = CryptoEngine.getHMac(derivedKey, data_encryptionKey2, "HMACSHA256");
            byte[] decryptedUserData = CryptoEngine2.decryptAESWithGcm(userDataEncrypted, data_encryptionKey2);

            byte[] toBeCheckedTokenId = new byte[hash.length];
            if (decryptedUserData.length >= hash.length) {
                byte[] toBeCheckedUserData = new byte[decryptedUserData.length - hash.length];
                System.arraycopy(decryptedUserData, 0, toBeCheckedTokenId, 0, toBeCheckedTokenId.length);
                System.arraycopy(decryptedUserData, toBeCheckedTokenId.length, toBeCheckedUserData, 0, toBeCheckedUserData.length);
                if (Arrays.areEqual(toBeCheckedTokenId, hash)) {
                    return toBeCheckedUserData;
                }
            }
        }

        return null;
    }

    /**
     * Interleaves three longs, each least significant byte first: byte 3i+k is byte i of x[k].
     * Example: {1, 2, 3} gives 1, 2, 3 followed by 21 zeros; x needs at least three elements.
     */
    private byte[] longToBytes(long[] x) {
        byte[] bytes = new byte[24];
        for (int i = 0; i < 8; i++) {
            bytes[i * 3] = (byte) (x[0] >>> (8 * i));
            bytes[i * 3 + 1] = (byte) (x[1] >>> (8 * i));
            bytes[i * 3 + 2] = (byte) (x[2] >>> (8 * i));
        }
        return bytes;
    }

    /**
     * Big-endian read of up to 8 bytes placed at the start of the buffer. More than 8 bytes
     * overflow the buffer; for example, {1} gives 0x0100000000000000.
     */
    private long bytesToLong(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        byteBuffer.put(bytes);
        return byteBuffer.getLong(0);
    }

    /**
     * Big-endian read of 4 bytes that keeps only the low 2 bits of the first two. Example: FF FF
     * 01 02 gives 3·16777216 + 3·65536 + 258 = 50528514.
     */
    private void setDelta(byte[] deltaCounter) {
        delta = (deltaCounter[0] & 0x3) * 256 * 256 * 256 + (deltaCounter[1] & 0x3) * 256 * 256 + (deltaCounter[2] & 0xFF) * 256 + (deltaCounter[3] & 0xFF);
    }

    /**
     * Big-endian, the inverse of intToByteArray; for example, 00 00 27 28 gives 10024.
     */
    private int byteArrayToInt(byte[] b) {
        // b.length = 4
        return (b[0] & 0xFF) * 256 * 256 * 256 + (b[1] & 0xFF) * 256 * 256 + (b[2] & 0xFF) * 256 + (b[3] & 0xFF);
    }

    private byte[] intToByteArray(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) ((n >> 24) & 0xFF);
        b[1] = (byte) ((n >> 16) & 0xFF);
        b[2] = (byte) ((n >> 8) & 0xFF);
        b[3] = (byte) ((n) & 0xFF);
        return b;
    }

    /**
     * Folds up to the first 8 bytes big-endian. Example: {1, 2} gives 258, and the single byte {0}
     * written by onlineactivate gives 0.
     */
    private void setCounter(byte[] counter) {
        this.counter = 0;
        for (int i = 0; i < Math.min(counter.length, (Long.SIZE / Byte.SIZE)); i++) {
            this.counter = this.counter << 8 ^ (counter[i] & 0xFF);
        }
    }

    /**
     * TOTP from the ckey secret, using the time in seconds, a 40-second step and 6 digits; alg
     * selects the algorithm. Key or algorithm errors yield an empty string.
     */
    public String getGenericTotpCode(byte[] ckey, int alg) {
        byte[] secret = checkCkey(ckey);
        // timeStamp
        long l = System.currentTimeMillis();
        try {
            return TOTPAlgorithm.generateTOTPWithCounter(secret, (l / 1000), 40, "6", alg);
        } catch (InvalidKeyException e) {
            Log.e("ERROR", "Invalid Key Exception on getGenericTotpCode()");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.e("ERROR", "No such algorithm on getGenericTotpCode()");
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The key is the 64-byte SHA-512 digest of the key text, and data is Base64 of the CFB
     * ciphertext. Returns an empty string on failure.
     */
    public static String decryptBluetoothParameters(String data, String key) {
        byte[] dataInBytes = Base64.decode(data);
        byte[] keyInBytes = key.getBytes();

        try {
            byte[] decryptedBytes = CryptoEngine.decryptCFB_AES(dataInBytes, MessageDigest.getInstance("SHA-512").digest(keyInBytes));
            String decryptedText = new String(decryptedBytes, "UTF-8");
            return decryptedText;
        } catch (CryptoException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Counterpart of decryptBluetoothParameters: UTF-8 data, SHA-512 digest of the UTF-8 key,
     * Base64 output, and an empty string on failure.
     */
    public static String encryptBluetoothParameters(String data, String key) {
        byte[] encryptedBytes;
        try {
            byte[] dataInBytes = data.getBytes("UTF-8");
            byte[] keyInBytes = key.getBytes("UTF-8");
            encryptedBytes = CryptoEngine.encryptCFB_AES(dataInBytes, MessageDigest.getInstance("SHA-512").digest(keyInBytes));
        } catch (CryptoException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        return new String(Base64.encode(encryptedBytes));
    }

}
