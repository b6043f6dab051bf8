/*
 * Wraps the first X509KeyManager built from a JKS keystore loaded off the context class loader and
 * passes every key-selection call to it, logging the requested key types, issuers, the chosen
 * aliases and certificate chains on the way. The constructor must find that delegate before any
 * other method is used. Results are returned unchanged; logging does not alter them.
 */
package com.fenvedex.saaspass.xmpp;

import android.util.Log;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

public class XmppKeyManager implements X509KeyManager {

    /**
     * Set only in the constructor; it stays null if the factory yields no X509KeyManager, so every
     * delegating method needs a successful construction.
     */
    private X509KeyManager defaultKeyManager;

    public XmppKeyManager() throws Exception {
        Log.w("XMPP", "Loading keystore");

        // The keystore type and the SunX509 algorithm must both be available on the runtime;
        // otherwise getInstance throws, and the constructor lets the exception propagate.
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("keystore.jks"), "changeit".toCharArray());

        Log.w("XMPP", "Keystore loaded");

        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(ks, "changeit".toCharArray());
        KeyManager[] keyManagers = factory.getKeyManagers();
        // The first X509KeyManager wins, and the return ends the constructor, so the warning after
        // the loop is logged only when none was found.
        for (KeyManager keyManager : keyManagers)
            if (keyManager instanceof X509KeyManager) {
                defaultKeyManager = (X509KeyManager) keyManager;
                return;
            }
        Log.w("XMPP", "Cannot initialize X509KeyManager");
    }

    @Override
    final public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // Delegates first and then logs, so the alias returned is exactly the delegate's choice.
        String result = defaultKeyManager.chooseClientAlias(keyTypes, issuers, socket);
        Log.w("XMPP", String.format("Client alias for key types is [%s]", result));
        for (String keyType : keyTypes)
            Log.w("XMPP", String.format("Key type [%s]", keyType));
        for (Principal issuer : issuers)
            Log.w("XMPP", String.format("Issuer [%s]", issuer.getName()));
        return result;
    }

    @Override
    final public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String result = defaultKeyManager.chooseServerAlias(keyType, issuers, socket);
        Log.w("XMPP", String.format("Server alias for key type [%s] is [%s]", keyType, result));
        for (Principal issuer : issuers)
            Log.w("XMPP", String.format("Issuer [%s]", issuer.getName()));
        return result;
    }

    @Override
    final public X509Certificate[] getCertificateChain(String alias) {
        // The chain is logged with subject, issuer and signature algorithm of each certificate, in
        // the order the delegate returns them.
        X509Certificate[] result = defaultKeyManager.getCertificateChain(alias);
        Log.w("XMPP", String.format("Certificate chain for [%s]", alias));
        for (X509Certificate certificate : result)
            Log.w("XMPP", String.format("Certificate [%s:%s:%s] in chain", certificate.getSubjectDN().getName(), certificate.getIssuerDN().getName(),
                    certificate.getSigAlgName()));
        return result;
    }

    @Override
    final public String[] getClientAliases(String keyType, Principal[] principals) {
        String[] result = defaultKeyManager.getClientAliases(keyType, principals);
        Log.w("XMPP", String.format("Client aliases for key type [%s] are", keyType));
        for (String clientAlias : result)
            Log.w("XMPP", String.format("Client alias [%s]", clientAlias));
        for (Principal principal : principals)
            Log.w("XMPP", String.format("Issuer [%s]", principal.getName()));

        return result;
    }

    @Override
    final public PrivateKey getPrivateKey(String alias) {
        // The only method that logs nothing; the key is passed straight through.
        PrivateKey result = defaultKeyManager.getPrivateKey(alias);
        return result;
    }

    @Override
    final public String[] getServerAliases(String keyType, Principal[] issuers) {
        String[] result = defaultKeyManager.getServerAliases(keyType, issuers);
        Log.w("XMPP", String.format("Server aliases for key type [%s] are", keyType));
        for (String clientAlias : result)
            Log.w("XMPP", String.format("Client alias [%s]", clientAlias));
        for (Principal issuer : issuers)
            Log.w("XMPP", String.format("Issuer [%s]", issuer.getName()));
        return result;
    }
}
