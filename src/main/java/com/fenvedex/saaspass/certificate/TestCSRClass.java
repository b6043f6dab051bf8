package com.fenvedex.saaspass.certificate;

import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

/**
 * This is the class that you can test our certificate generation feature
 */
public class TestCSRClass {

    public static void main(String[] args) throws UnrecoverableKeyException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException, NoSuchProviderException, SignatureException,
            IOException, InvalidKeySpecException, OperatorCreationException {
        // Reads ca.p12 from the working directory; the alias "conmmon" must match the entry name
        // in that file exactly as spelled.
        ServerCSR myClass = new ServerCSR("ca.p12", "password","conmmon");   //read the CA keystore from ca.p12
        // Writes client.p12 protected with "test", holding a certificate for the given subject DN.
        myClass.createCertificateChain("client.p12", "test", "CN=Client Cer");  //create new certificate chain
    }

}
