/*
 * The constructor builds a PKCS12 key store in memory with one entry: the signed certificate as a
 * one-element chain and the device's private key, both protected by the certificate password. A
 * KeyManagerFactory for the platform's default algorithm turns that store into an X509KeyManager,
 * and every interface method forwards to it, so alias choice and key lookup follow the platform's
 * rules. A missing certificate, a missing key or no usable key manager ends construction with an
 * Exception, so a built instance always has defaultKeyManager set.
 */
package com.fenvedex.saaspass.xmpp;

import android.content.Context;

import com.fenvedex.saaspass.certificate.PrivatePublicKeyPair;
import com.fenvedex.saaspass.controlers.CertificateSigner;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Presents the client certificate signed for this device, with its private key, when the server
 * asks for one. The key material is the one SaasPassX509TrustManager puts in its in-memory store:
 * the certificate and password kept by CertificateSigner (stored or in memory) and the key pair
 * it generated. Before a certificate exists the constructor throws, and the connection is built
 * without a client key. The production flag is accepted as the trust manager takes it; the key
 * material is the same for both.
 */
public class SaaSPassX509KeyManager implements X509KeyManager {

    /**
     * The only alias in the store; every alias the delegate reports is this one or null.
     */
    private static final String ALIAS = "SAASPASS_KEY";

    private X509KeyManager defaultKeyManager;

    public SaaSPassX509KeyManager(Context context, boolean isProductionCertificate) throws Exception {
        // The lookup that takes the context comes first; the one without it is the fallback.
        String crt = CertificateSigner.getInstance().getCsr(context);
        if (crt == null)
            crt = CertificateSigner.getInstance().getCsr();
        if (crt == null)
            throw new Exception("No client certificate");

        String password = CertificateSigner.getInstance().getCertificatePasswrod(context);
        if (password == null)
            password = CertificateSigner.getInstance().getCertificatePassword();
        // One char array protects the store, the key entry and the factory's key recovery; they
        // must match, or the key cannot be read back. A null password becomes an empty array.
        char[] keyPassword = password == null ? new char[0] : password.toCharArray();

        PrivateKey privateKey = null;
        // The signer's key pair in memory is preferred, and the key pair stored through the
        // context is the fallback.
        if (CertificateSigner.getInstance().getKeypair() != null)
            privateKey = CertificateSigner.getInstance().getKeypair().getPrivateKey();
        if (privateKey == null) {
            PrivatePublicKeyPair localKeypair = new PrivatePublicKeyPair().getLoclKeypair(context);
            if (localKeypair != null)
                privateKey = (PrivateKey) localKeypair.getPrivateKey();
        }
        if (privateKey == null)
            throw new Exception("No client key");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store instead of reading one.
        ks.load(null, keyPassword);
        // A chain of only the device certificate, made from crt, with no intermediate
        // certificates.
        X509Certificate[] certChain = new X509Certificate[]{CertificateSigner.getInstance().getCertificate(crt)};
        ks.setKeyEntry(ALIAS, privateKey, keyPassword, certChain);

        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(ks, keyPassword);
        // The first X509KeyManager wins, and return ends the constructor with it set; reaching the
        // throw below means the factory offered none.
        for (KeyManager keyManager : factory.getKeyManagers()) {
            if (keyManager instanceof X509KeyManager) {
                defaultKeyManager = (X509KeyManager) keyManager;
                return;
            }
        }
        throw new Exception("Couldn't initialize");
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // Each override forwards its arguments unchanged to the factory-built manager.
        return defaultKeyManager.chooseClientAlias(keyTypes, issuers, socket);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return defaultKeyManager.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return defaultKeyManager.getCertificateChain(alias);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return defaultKeyManager.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return defaultKeyManager.getPrivateKey(alias);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return defaultKeyManager.getServerAliases(keyType, issuers);
    }
}
