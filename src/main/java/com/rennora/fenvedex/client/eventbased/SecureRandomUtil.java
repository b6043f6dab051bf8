/*
 * Builds random strings over fixed alphabets and random byte arrays, all from one shared
 * SecureRandom. Each string method turns its alphabet into a char array and appends length
 * characters. Each character is chosen independently by an index from nextInt of the alphabet
 * size.
 */
package com.rennora.fenvedex.client.eventbased;

import java.security.SecureRandom;

public class SecureRandomUtil {
    private static final String ALLCAPS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALLSMALLLETTERS =
            "abcdefghijklmnopqrstuvwxyz";
    private static final String NUMBERS =
            "0123456789";
    private static final String SMALLLETTERSANDNUMBERS =
            "a0bc12de3f4g5h0i7j8kl9mn6opqrstuvwxyz";
    private static final String CAPSANDNUMBERS =
            "A0BC1DE2F3GHI4JKL5MN6O7PQR8STU9VWXYZ";
    private static final String ALLLETTERS =
            "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
    private static final String ALPHANUMERICS =
            "Aa0Bb1CcDd2EeFf3GgHh4Ii5J6jKkLlM7mNnO8oPpQqRrSsTtUu9VvWwXxYyZz";
    /**
     * The single generator used by every method of the class.
     */
    private static SecureRandom secureRandom
            = new SecureRandom();

    /**
     * A length of zero or less gives an empty string. Length 4, for example, draws four indexes,
     * each in 0..25.
     */
    public static String getRandomStringUppercase(int length) {
        char[] chars = ALLCAPS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    public static String getRandomStringLowercase(int length) {
        char[] chars = ALLSMALLLETTERS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    /**
     * Leading zeros can occur, so a result used as a number should be kept as text to preserve its
     * length.
     */
    public static String getRandomStringNumbers(int length) {
        char[] chars = NUMBERS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    public static String getRandomStringLowercaseAndNumbers(int length) {
        char[] chars = SMALLLETTERSANDNUMBERS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    public static String getRandomStringUppercaseAndNumbers(int length) {
        char[] chars = CAPSANDNUMBERS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    public static String getRandomStringAllLetters(int length) {
        char[] chars = ALLLETTERS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    /**
     * The alphabet holds 62 characters: 26 letters in each case plus ten digits.
     */
    public static String getRandomStringAlphanumerics(int length) {
        char[] chars = ALPHANUMERICS.toCharArray();
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++) {
            sb.append(chars[secureRandom.nextInt(chars.length)]);
        }
        return sb.toString();
    }
    
    /**
     * A fixed 16-byte array, filled entirely by the generator.
     */
    public static byte[] getRandomBytes () {
        byte[] iv = new byte[16];
        secureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * A negative numBytes throws NegativeArraySizeException; zero returns an empty array.
     */
    public static byte[] getRandomBytes (int numBytes) {
        byte[] iv = new byte[numBytes];
        secureRandom.nextBytes(iv);
        return iv;
    }
}
