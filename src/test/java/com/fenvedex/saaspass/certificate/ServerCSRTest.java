/*
 * Round-trips the app's certificate request through the server-side signer. A throwaway CA is
 * written to a PKCS12 file in a temporary folder, and ServerCSR loads it with its password and
 * alias. ServerCSR then signs the Base64 CSR that the app's CertificateSigner builds for a client
 * id, and the result is re-encoded and parsed back by the app. The checks tie the certificate to
 * the client id as common name, to the CA as issuer and signer, to the app's own public key, and
 * to a validity window that includes now.
 */
package com.fenvedex.saaspass.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.rennora.fenvedex.client.util.encoders.Base64;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.File;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * First-run certificate request: the CSR the app sends as certificateSigner data, signed the way
 * the backend signs it, comes back as a certificate for the client id and the app's key.
 */
public class ServerCSRTest {

    /**
     * TemporaryFolder deletes the CA file after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void signedCsrCarriesClientIdAndAppKey() throws Exception {
        File caFile = folder.newFile("ca.p12");
        X509Certificate caCert = newCa(caFile, "ca-pass");
        // The password must match the one newCa used to store the file.
        ServerCSR server = new ServerCSR(caFile.getPath(), "ca-pass", "SAASPASS_KEY");

        // What XmppSignerMessageListener.initializer sends for the client id from the backend
        String csr = CertificateSigner.getInstance().getDecodedNotSignedCertificate("client-42");
        // The app's CSR string is Base64, so it is decoded to DER bytes before being parsed as a
        // PKCS#10 request.
        X509Certificate cert = server.signTheCSR(new PKCS10CertificationRequest(Base64.decode(csr)));

        // The backend's answer (Base64 DER in data.cert) as the app reads it back
        X509Certificate received = CertificateSigner.getInstance()
                .getCertificate(new String(Base64.encode(cert.getEncoded()), "UTF-8"));
        // Only the common name is pinned; the rest of the subject after the comma is left open.
        assertTrue(received.getSubjectX500Principal().getName().startsWith("CN=client-42,"));
        assertEquals(caCert.getSubjectX500Principal(), received.getIssuerX500Principal());
        assertEquals(CertificateSigner.getInstance().getKeypair().getPublicKey(), received.getPublicKey());
        // verify throws unless the CA's key signed the certificate, and checkValidity throws if
        // now falls outside its dates.
        received.verify(caCert.getPublicKey());
        received.checkValidity();
    }

    /** A self-signed CA in a PKCS12 file, written by the app's own keystore helper. */
    private static X509Certificate newCa(File file, String password) throws Exception {
        PrivatePublicKeyPair<PrivateKey, PublicKey> keys = ClientCSR.setUpKeyPair();
        X500Principal name = new X500Principal("CN=Test CA");
        Date now = new Date();
        // Subject and issuer are the same name, with serial 1, valid from one minute ago (60000
        // ms) to one day ahead (86400000 ms), so a small clock difference cannot make the fresh
        // certificate not yet valid.
        X509Certificate ca = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000L),
                name, keys.getPublicKey()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivateKey())));
        // The app's keystore helper writes the CA certificate and its private key under the given
        // password, in the form ServerCSR reads back.
        ClientCSR.storeCertificateToKeystore(ca, keys.getPrivateKey(), password, file.getPath());
        return ca;
    }
}
