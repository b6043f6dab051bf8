/*
 * Creates a 2048-bit RSA key pair, builds a PKCS#10 certification request for it, and writes a
 * certificate with its private key into a PKCS12 file. setUpKeyPair must run first, because
 * generateRequest embeds the pair's public key in the request and signs the request with the
 * pair's private key. storeCertificateToKeystore takes the issued certificate and a private key
 * and writes them together as one entry.
 */
package com.fenvedex.saaspass.certificate;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.security.auth.x500.X500Principal;

public class ClientCSR {
    /**
     * This method generates a new 2048-bit RSA key pair
     *
     * @return private public key pair
     */
    public static PrivatePublicKeyPair<PrivateKey, PublicKey> setUpKeyPair() throws IOException, InvalidKeySpecException,
            NoSuchAlgorithmException, NoSuchProviderException {
        RSAKeyPairGenerator pGen = new RSAKeyPairGenerator();
        SecureRandom random = new SecureRandom();
        // Public exponent 65537, a 2048-bit modulus, and a certainty of 99 for the primality tests
        // on the generated primes.
        pGen.init(new RSAKeyGenerationParameters(new BigInteger("65537"), random, 2048, 99));
        AsymmetricCipherKeyPair pair = pGen.generateKeyPair();
        // These casts match what RSAKeyPairGenerator returns: an RSAKeyParameters public half and
        // an RSAPrivateCrtKeyParameters private half.
        RSAKeyParameters publicKey = (RSAKeyParameters) pair.getPublic();
        RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters) pair.getPrivate();
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The Bouncy Castle parameters are rebuilt as JCA keys because the request builder, the
        // content signer and KeyStore all take java.security keys.
        PublicKey pubKey = keyFactory.generatePublic(new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getExponent()));
        // The modulus and public exponent come from the public half, and the CRT values come from
        // the private half.
        PrivateKey priKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(publicKey.getModulus(),
                publicKey.getExponent(), privateKey.getExponent(), privateKey.getP(), privateKey.getQ(), privateKey.getDP(),
                privateKey.getDQ(), privateKey.getQInv()));
        return new PrivatePublicKeyPair<PrivateKey, PublicKey>(priKey, pubKey);
    }

    /**
     * This method generates a PKCS10CertificationRequest signed with the private key
     *
     * @param pair The pair of private and public key
     * @return PKCS10 way certificate request
     */
    public static PKCS10CertificationRequest generateRequest(PrivatePublicKeyPair<PrivateKey, PublicKey> pair, String subject)
            throws OperatorCreationException {
        // The subject is parsed as a distinguished name string such as "CN=Client Cer".
        X500Principal subjectName = new X500Principal(subject);
        PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(subjectName,
                pair.getPublicKey());
        // The request is signed with the pair's own private key, so a receiver can verify it
        // against the public key carried inside the request.
        JcaContentSignerBuilder csBuilder = new JcaContentSignerBuilder("SHA256withRSA");
        ContentSigner signer = csBuilder.build(pair.getPrivateKey());
        return requestBuilder.build(signer);
    }

    /**
     * Writes a new PKCS12 file with one key entry under the alias "SAASPASS_KEY", using a chain of
     * just this certificate. The same password protects both the key entry and the file.
     */
    public static void storeCertificateToKeystore(X509Certificate certificate, Key privateKey, String password, String keyStorePath) throws NoSuchAlgorithmException,
            CertificateException, IOException, KeyStoreException {
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        // Loading with nulls initialises an empty keystore, which setKeyEntry requires; an
        // unloaded keystore throws KeyStoreException.
        keystore.load(null, null);
        X509Certificate[] cChain = {certificate};
        keystore.setKeyEntry("SAASPASS_KEY", privateKey, password.toCharArray(), cChain);
        // Opening a FileOutputStream replaces any existing file at keyStorePath.
        keystore.store(new FileOutputStream(keyStorePath), password.toCharArray());
    }
}
