package com.fenvedex.saaspass.certificate;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;

/**
 * This is the class you can generate valid keypair with certification
 */
public class ServerCSR {

    /**
     * Certificates issued by signTheCSR expire this many days after issue.
     */
    private static final int VALIDITYOFCERTIFICATE = 365; // days
    private final RSAPrivateCrtKeyParameters privKeyCA;
    private final X509Certificate certificateCA;

    /**
     * Loads the CA from a PKCS12 file; key and certificate are read under the same alias, and the
     * store password also unlocks the key.
     */
    public ServerCSR(String path,  //filepath of the certificate
                     String password, //password of the keystore
                     String alias // alias of the keystore
    ) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException,
            UnrecoverableKeyException, InvalidKeyException, NoSuchProviderException, SignatureException {
        KeyStore caKS = KeyStore.getInstance("PKCS12");
        caKS.load(new FileInputStream(new File(path)), password.toCharArray());
        caKS.aliases();
        //read CA private key
        Key key = caKS.getKey(alias, password.toCharArray());
        // getKey returns null when the alias is absent or is not a key entry.
        if (null == key) {
            throw new RuntimeException("Got null key from keystore!");
        }
        // The CA key must be an RSA CRT key; any other key type fails here with
        // ClassCastException.
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) key;
        // Converted to the library's own parameter type because BcRSAContentSignerBuilder signs
        // with it.
        privKeyCA = new RSAPrivateCrtKeyParameters(priv.getModulus(), priv.getPublicExponent(), priv.getPrivateExponent(), priv.getPrimeP(),
                priv.getPrimeQ(), priv.getPrimeExponentP(), priv.getPrimeExponentQ(), priv.getCrtCoefficient());
        //read CA certificate
        certificateCA = (X509Certificate) caKS.getCertificate(alias);
        if (null == certificateCA) {
            throw new RuntimeException("Got null cert from keystore!");
        }
        // Checks the CA certificate against its own public key, so a CA certificate that is not
        // self-signed makes the constructor throw.
        certificateCA.verify(certificateCA.getPublicKey());
    }

    /**
     * This is the final method to create certificate chain
     *
     * @param path    file path of the generated keystore
     * @param keyPass key pass of the generated keystore
     * @return true once the PKCS12 keystore with the certificate chain has been written
     */
    public boolean createCertificateChain(String path, String keyPass, String subject) throws InvalidKeySpecException, NoSuchAlgorithmException,
            NoSuchProviderException, IOException, InvalidKeyException, CertificateException, SignatureException,
            KeyStoreException, OperatorCreationException {
        // A new key pair is generated on every call, so each keystore gets its own key.
        PrivatePublicKeyPair<PrivateKey, PublicKey> keypair = ClientCSR.setUpKeyPair();  //generate keypair
        PrivateKey privateKey = keypair.getPrivateKey();
        PKCS10CertificationRequest request = ClientCSR.generateRequest(keypair, subject);  // get our client CSR
        X509Certificate certificate = signTheCSR(request);
        // Fails with an exception if the new certificate is not valid at this moment.
        certificate.checkValidity(new Date());
        // Confirms the certificate really carries the CA's signature before it is stored.
        certificate.verify(certificateCA.getPublicKey());
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        keystore.load(null, null);
        // Leaf certificate first, then the CA certificate, as a key entry's chain expects.
        X509Certificate[] cChain = {certificate, certificateCA};
        // Same password for the key entry and the whole store; the alias differs from the one used
        // in ClientCSR.
        keystore.setKeyEntry("ClientCertKey", privateKey, keyPass.toCharArray(), cChain);
        keystore.store(new FileOutputStream(path), keyPass.toCharArray());
        return true;
    }

    /**
     * This method sign the csr with our certificate
     *
     * @param req generated client side CSR
     * @return certificate for the CSR, signed with our CA key
     */
    public X509Certificate signTheCSR(PKCS10CertificationRequest req) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, IOException, OperatorCreationException, CertificateException {
        // The request must be signed with the private key matching its public key.
        try {
            if (!req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getSubjectPublicKeyInfo()))) {
                throw new SignatureException("Certification request signature is invalid");
            }
        } catch (PKCSException e) {
            throw new SignatureException("Certification request signature could not be checked", e);
        }
        Calendar c = Calendar.getInstance();
        // Expiry is the current time plus 365 days on the local calendar.
        c.add(Calendar.DAY_OF_YEAR, VALIDITYOFCERTIFICATE);
        Date startDate = new Date(System.currentTimeMillis());//time from which certificate is valid
        Date expiryDate = c.getTime();//time after which certificate is not valid
        BigInteger serialNumber = BigInteger.valueOf(System.currentTimeMillis());
        // Issuer is the CA certificate's subject, so the issued certificate links to the CA in the
        // chain.
        X509v3CertificateBuilder v3CertGen = new X509v3CertificateBuilder(
                new JcaX509CertificateHolder(certificateCA).getSubject(), //signer information
                serialNumber,// serial number of certificate
                startDate,// start of validity
                expiryDate,// end of certificate validity
                req.getSubject(),// subject name of certificate
                req.getSubjectPublicKeyInfo());
        AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        // Digest identifier is derived from the signature identifier, giving SHA-256 here.
        AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
        ContentSigner sigGen = new BcRSAContentSignerBuilder(sigAlgId, digAlgId).build(privKeyCA);
        X509Certificate cert = null;
        Certificate certificate = v3CertGen.build(sigGen).toASN1Structure();
        // Re-parses the encoded structure so the caller gets a standard X509Certificate.
        CertificateFactory cf = new CertificateFactory();
        InputStream is1 = new ByteArrayInputStream(certificate.getEncoded());
        cert = (X509Certificate) cf.engineGenerateCertificate(is1);
        is1.close();
        return cert;
    }
}
