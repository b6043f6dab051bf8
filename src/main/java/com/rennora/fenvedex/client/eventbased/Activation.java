/*
 * Derives activation secrets from a server-issued activation code and a jar key. With the first
 * constructor, activate() decrypts the 8-byte code in four rounds and checks its two embedded
 * check bytes against an HMAC of the other six. It then builds a random client code carrying its
 * own check bytes, derives counterDelta, secret, tdsKey and backgroundSecret, and returns the
 * encrypted client code as a decimal string. With the second constructor, activateOnline() and
 * syncOnline() recompute these values from a PRNG seeded by an HMAC of the server code. Callers
 * read the results through the getters afterwards.
 */
package com.rennora.fenvedex.client.eventbased;

import com.rennora.fenvedex.client.CryptoEngine;
import com.rennora.fenvedex.client.RecursiveSecureRandom;
import com.rennora.fenvedex.client.crypto.CryptoException;
import com.rennora.fenvedex.client.jv.math.BigInteger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * class for handling activation of application
 */
final class Activation extends SecureClass {

    private final byte[] jarKey;
    /**
     * Null after the first constructor until generateClientSideActivationCode runs; from then on
     * it holds the encrypted bytes, not the plain code.
     */
    private byte[] clientSideActivationCode;
    /**
     * Starts as the 8 decoded bytes, and checkActivationCode replaces it with its decrypted form,
     * which later seeds are derived from.
     */
    private byte[] serverSideActivationCode;
    /**
     * Set to true only by checkActivationCode; a failed check throws instead of setting it false.
     */
    private boolean isValid;
    private byte[] counterDelta;
    private byte[] secret;
    private byte[] tdsKey;
    /**
     * Filled either by generateBackgroundSecret or by the two chained HMAC outputs in
     * activateOnline.
     */
    private byte[] backgroundSecret;

    /**
     * activationCode is expected to be the decimal digit string of the code; it is reduced to
     * exactly 8 bytes here.
     */
    Activation(byte[] jarKey, byte[] activationCode) throws IOException, CryptoException {
        this.jarKey = jarKey;
        serverSideActivationCode = decodeActivationCode(activationCode);
        isValid = false;
    }

    /**
     * Used for the online paths: jarKey is secondpart followed by jarepart, and isValid stays
     * false.
     */
    Activation(byte[] clientid, byte[] secondpart, byte[] sid, byte[] jarepart) {
        clientSideActivationCode = clientid;
        serverSideActivationCode = sid;
        jarKey = new byte[secondpart.length + jarepart.length];
        System.arraycopy(secondpart, 0, jarKey, 0, secondpart.length);
        System.arraycopy(jarepart, 0, jarKey, secondpart.length, jarepart.length);
    }

    /**
     * Starts the activation process
     *
     * @return the client side activation code, or null if the activation code is not valid
     * @throws Exception
     */
    final byte[] activate() throws Exception {
        // A mismatch makes checkActivationCode throw, so execution only reaches the test below
        // with isValid true.
        checkActivationCode();
        if (isValid == true)
            return (generateClientSideActivationCode());
        else
            return null;
    }

    /**
     * Does online activation
     *
     * @return always true
     * @throws Exception
     */
    final boolean activateOnline() throws Exception {
        byte a[] = new byte[128];
        // The seed is an HMAC over the full server code under jarKey, so the same codes and key
        // always yield the same 128 bytes in a.
        RecursiveSecureRandom prng = new RecursiveSecureRandom(CryptoEngine.getHMac(serverSideActivationCode, jarKey, "HMACSHA256", 0, serverSideActivationCode.length));
        prng.nextBytes(a);
        calculateDeltaOnline(a);
        generateSecret(a);
        byte[] temp, temp1, clientbytes;
        // The two HMAC-SHA512 outputs are placed back to back in a 128-byte array, which fits only
        // if each is at most 64 bytes.
        temp = CryptoEngine.getHMac(secret, secret, "HMACSHA512");
        temp1 = CryptoEngine.getHMac(temp, secret, "HMACSHA512");
        clientbytes = new byte[128];
        System.arraycopy(temp, 0, clientbytes, 0, temp.length);
        System.arraycopy(temp1, 0, clientbytes, temp.length, temp1.length);
        backgroundSecret = clientbytes;
        return (true);
    }

    /**
     * Uses the same seed derivation as activateOnline, but refreshes only counterDelta and leaves
     * the secrets untouched.
     */
    final boolean syncOnline() throws Exception {
        byte a[] = new byte[128];
        RecursiveSecureRandom prng = new RecursiveSecureRandom(CryptoEngine.getHMac(serverSideActivationCode, jarKey, "HMACSHA256", 0, serverSideActivationCode.length));
        prng.nextBytes(a);
        calculateDeltaOnline(a);
        return (true);
    }

    /**
     * Decode the activation code
     *
     * @param activationCode
     * @throws IOException
     * @throws CryptoException
     */
    private final byte[] decodeActivationCode(byte[] activationCode) throws IOException, CryptoException {
        byte[] decodedActivationCode = new byte[8];
        BigInteger b = new BigInteger(new String(activationCode));
        byte[] deq = b.toByteArray();

        // Keeps the low-order 8 bytes, right-aligned. For example, a 3-byte result lands in
        // positions 5 to 7 behind zeros, while a 9-byte result, with a leading sign byte, loses
        // its first byte.
        if (8 > deq.length)
            System.arraycopy(deq, 0, decodedActivationCode, 8 - deq.length, deq.length);
        else
            System.arraycopy(deq, deq.length - 8, decodedActivationCode, 0, 8);

        return decodedActivationCode;
    }

    /**
     * Generate the secret
     *
     * @param a array of 128 bytes of seed material
     * @throws UnsupportedEncodingException
     */
    private final void generateSecret(byte[] a)
            throws UnsupportedEncodingException {
        // The 160-byte seed interleaves bytes 11 to 31 of the HMAC, a[0..30], HMAC bytes 0 to 10
        // and a[31..127]. That is 21 + 31 + 11 + 97 bytes, all of a and all 32 HMAC bytes.
        secret = CryptoEngine.getHMac(clientSideActivationCode, serverSideActivationCode, "HMACSHA256");
        byte[] intermediate = new byte[160];
        System.arraycopy(secret, 11, intermediate, 0, 21);
        System.arraycopy(a, 0, intermediate, 21, 31);
        System.arraycopy(secret, 0, intermediate, 52, 11);
        System.arraycopy(a, 31, intermediate, 63, 97);
        // The second argument is always 0 to 15: a signed shift followed by a mask, so byte 0xE0
        // (-32) gives -1 & 0xf = 15, and 0x60 gives 3.
        RecursiveSecureRandom prng = new RecursiveSecureRandom(intermediate, (short) ((secret[3] >> 5) & 0xf));
        secret = new byte[128];
        prng.nextBytes(secret);
        // tdsKey refers to the same array as secret. generateBackgroundSecret later repoints it,
        // so after generateClientSideActivationCode it is the background secret.
        tdsKey = secret;
    }

    // create the background secret
    private final void generateBackgroundSecret(byte[] a)
            throws UnsupportedEncodingException {
        // Uses the same seed layout and PRNG setup as generateSecret, but with the second PRNG
        // block and its own HMAC result.
        backgroundSecret = CryptoEngine.getHMac(clientSideActivationCode, serverSideActivationCode, "HMACSHA256");
        byte[] intermediate = new byte[160];
        System.arraycopy(backgroundSecret, 11, intermediate, 0, 21);
        System.arraycopy(a, 0, intermediate, 21, 31);
        System.arraycopy(backgroundSecret, 0, intermediate, 52, 11);
        System.arraycopy(a, 31, intermediate, 63, 97);
        RecursiveSecureRandom prng = new RecursiveSecureRandom(intermediate, (short) ((backgroundSecret[3] >> 5) & 0xf));
        backgroundSecret = new byte[128];
        prng.nextBytes(backgroundSecret);
        tdsKey = backgroundSecret;
    }

    /*
     * check if we have a valid code
     */
    private final void checkActivationCode() throws Exception {
        byte[] luhn1 = new byte[2];

        // Four decryption rounds under jarKey, with offsets 96, 64, 32 and 0 applied in this
        // order.
        serverSideActivationCode = CryptoEngine.decrypt(serverSideActivationCode, jarKey, 96);
        serverSideActivationCode = CryptoEngine.decrypt(serverSideActivationCode, jarKey, 64);
        serverSideActivationCode = CryptoEngine.decrypt(serverSideActivationCode, jarKey, 32);
        serverSideActivationCode = CryptoEngine.decrypt(serverSideActivationCode, jarKey, 0);

        byte[] temp = new byte[serverSideActivationCode.length];
        System.arraycopy(serverSideActivationCode, 0, temp, 0, temp.length);
        // test is in {2, 4, 6} and test1 in 2 to 7; on a collision test1 moves up by one. For
        // example, temp[0]=0x05 gives test=4, and temp[1]=0x0C gives 4 as well, so test1 becomes
        // 5.
        byte test = (byte) (temp[0] & (byte) 6);
        if (test < 2) test += 2;
        byte test1 = (byte) (temp[1] & (byte) 7);
        if (test1 < 2) test1 += 2;
        if (test1 == test)
            if (test1 > 10)
                test1 = (byte) (test1 - 2);
            else
                test1 = (byte) (test1 + 1);
        // Each check byte is removed by shifting the tail left, test1 first and then test, which
        // reverses the insertion order used when generating. Positions 0 and 1 are never moved
        // because test is at least 2, so the positions can be recomputed from the received bytes.
        luhn1[1] = temp[test1];
        for (int i = test1; i < temp.length - 1; i++) temp[i] = temp[i + 1];
        luhn1[0] = temp[test];
        for (int i = test; i < temp.length - 1; i++) temp[i] = temp[i + 1];

        // The HMAC covers only the first 6 bytes, the payload left after removing the check bytes.
        // Indexes masked with 31 assume an output of at least 32 bytes.
        byte[] t1 = CryptoEngine.getHMac(temp, jarKey, "HMACSHA256", 0, 6);
        byte[] luhn2 = new byte[2];
        byte a = (byte) (t1[0] & 31);
        luhn2[0] = t1[a];

        a = (byte) (t1[1] & 31);
        // If the second index equals the first, the neighbour is taken instead: index+1, or
        // index-2 when the first index is the last position.
        if (a == (byte) (t1[0] & 31))
            if ((t1[0] & 31) < t1.length - 1)
                luhn2[1] = t1[(t1[0] & 31) + 1];
            else
                luhn2[1] = t1[(t1[0] & 31) - 2];
        else luhn2[1] = t1[a];

        // This result overwrites luhn2[0], so the first byte compared comes from t1[2]'s index and
        // not from t1[0]'s.
        a = (byte) (t1[2] & 31);
        if (a == (byte) (t1[0] & 31))
            if ((t1[0] & 31) < t1.length - 3)
                luhn2[0] = t1[(t1[0] & 31) + 1];
            else
                luhn2[0] = t1[(t1[0] & 31) - 2];
        else luhn2[0] = t1[a];

        // Both check bytes must match the ones extracted from the code, otherwise activation
        // aborts with an exception.
        if (luhn2[0] == luhn1[0] && luhn2[1] == luhn1[1]) {
            isValid = true;
        } else throw new Exception("Activation Code is not valid!");

    }

    /**
     * Generate a client side Activation Code
     *
     * @return the client side activation code as a zero-padded decimal string of at least 20 chars
     * @throws CryptoException
     */
    private final byte[] generateClientSideActivationCode()
            throws CryptoException, IOException {

        SecureRandom Prng = new SecureRandom();
        // The long is spread over the bytes in little-endian order, so 0x0102030405060708 becomes
        // 08, 07, ..., 01.
        long tmp = Prng.nextLong();
        clientSideActivationCode = new byte[8];

        for (int i = 0; i < clientSideActivationCode.length; i++)
            clientSideActivationCode[i] = (byte) (tmp >>> (i * 8));

        // The check bytes use the same index selection as checkActivationCode, over the first 6
        // random bytes.
        byte[] ClientID_luhn = CryptoEngine.getHMac(clientSideActivationCode, jarKey, "HMACSHA256", 0, 6);

        byte[] luhn = new byte[2];
        byte a = (byte) (ClientID_luhn[0] & 31);
        luhn[0] = ClientID_luhn[a];

        a = (byte) (ClientID_luhn[1] & 31);
        if (a == (byte) (ClientID_luhn[0] & 31))
            if ((ClientID_luhn[0] & 31) < ClientID_luhn.length - 1)
                luhn[1] = ClientID_luhn[(ClientID_luhn[0] & 31) + 1];
            else
                luhn[1] = ClientID_luhn[(ClientID_luhn[0] & 31) - 2];
        else luhn[1] = ClientID_luhn[a];

        a = (byte) (ClientID_luhn[2] & 31);
        if (a == (byte) (ClientID_luhn[0] & 31))
            if ((ClientID_luhn[0] & 31) < ClientID_luhn.length - 3)
                luhn[0] = ClientID_luhn[(ClientID_luhn[0] & 31) + 1];
            else
                luhn[0] = ClientID_luhn[(ClientID_luhn[0] & 31) - 2];
        else luhn[0] = ClientID_luhn[a];

        //place luhn in clientSideActivationCode
        byte test = (byte) (clientSideActivationCode[0] & (byte) 6);
        if (test < 2) test += 2;
        // Inserting at test shifts the tail right and drops the last byte, so the code stays 8
        // bytes: 6 payload bytes plus 2 check bytes.
        for (int i = clientSideActivationCode.length - 1; i > test; i--)
            clientSideActivationCode[i] = clientSideActivationCode[i - 1];
        clientSideActivationCode[test] = luhn[0];
        // Read after the first insertion; byte 1 is unchanged because test is at least 2, matching
        // the order used when checking.
        byte test1 = (byte) (clientSideActivationCode[1] & (byte) 7);
        if (test1 < 2) test1 += 2;
        if (test1 == test)
            if (test1 > 10)
                test1 = (byte) (test1 - 2);
            else
                test1 = (byte) (test1 + 1);
        for (int i = clientSideActivationCode.length - 1; i > test1; i--)
            clientSideActivationCode[i] = clientSideActivationCode[i - 1];
        clientSideActivationCode[test1] = luhn[1];

        // Takes the delta from the plain code, including its check bytes, before encryption.
        calculateDelta();
        byte a1[] = new byte[128];
        byte a2[] = new byte[128];
        // Seeded from the first 6 bytes of the decrypted server code, whereas the online methods
        // use its full length.
        RecursiveSecureRandom prng = new RecursiveSecureRandom(CryptoEngine
                .getHMac(serverSideActivationCode, jarKey, "HMACSHA256", 0, 6));
        // a1 and a2 are consecutive PRNG output, so their order decides which secret each feeds;
        // a1 also keys the encryption below.
        prng.nextBytes(a1);
        prng.nextBytes(a2);
        generateSecret(a1);
        generateBackgroundSecret(a2);
        byte encData[] = clientSideActivationCode;
        encData = CryptoEngine.encrypt(encData, a1, 64);
        encData = CryptoEngine.encrypt(encData, a1, 96);
        encData = CryptoEngine.encrypt(encData, a1, 0);
        encData = CryptoEngine.encrypt(encData, a1, 32);
        clientSideActivationCode = encData;

        // The value is read as unsigned and zero-padded to 20 digits, the width of 2^64-1. For
        // example, 12345 becomes "00000000000000012345", and longer results are not cut.
        BigInteger Tresult = new BigInteger(1, encData);
        String clientSideActivationCodeString = Tresult.toString();
//      pad clientSideActivationCodeString to 20chars
        while (clientSideActivationCodeString.length() < (20)) {
            clientSideActivationCodeString = "0" + clientSideActivationCodeString;
        }
        return (clientSideActivationCodeString.getBytes());
    }

    private void calculateDelta() {
        counterDelta = new byte[4];
        counterDelta[0] = clientSideActivationCode[2];
        counterDelta[1] = clientSideActivationCode[4];
        counterDelta[2] = clientSideActivationCode[7];
        counterDelta[3] = clientSideActivationCode[3];
    }

    /**
     * Requires a to hold at least 104 bytes, because of the fixed indexes 2, 42, 79 and 103.
     */
    private void calculateDeltaOnline(byte[] a) {
        counterDelta = new byte[4];
        counterDelta[0] = a[2];
        counterDelta[1] = a[42];
        counterDelta[2] = a[79];
        counterDelta[3] = a[103];
    }

    /**
     * The getters return the field arrays themselves, so callers share them with this object.
     */
    byte[] getCounterDelta() {
        return counterDelta;
    }

    byte[] getSecret() {
        return secret;
    }

    byte[] getTdsKey() {
        return tdsKey;
    }

    public byte[] getBackgroundSecret() {
        return backgroundSecret;
    }
}
