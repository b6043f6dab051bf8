/*
 * Stand-in for the app's backend (see Backend): a certificate authority made at start that signs the app's
 * certificate requests (Base64 of a DER PKCS#10), as the app's own certificate/ServerCSR does.
 */
package com.fenvedex.saaspass.backend;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

class CertificateAuthority {

	private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

	private final X500Name name = new X500Name("CN=Backend stand-in CA, O=Security");
	private final ContentSigner signer;

	/**
	 * The signing key pair is new for each instance and kept only in memory, so certificates
	 * signed before a restart do not chain to the next one's key.
	 */
	CertificateAuthority() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
	}

	/** Signs a certificate request; the certificate, Base64 of its DER, carries the request's subject. */
	synchronized String sign(String csrBase64) throws Exception {
		// The request's own signature is never verified (isSignatureValid is not called), so any
		// PKCS#10 gets signed, whereas a certificate authority normally checks that proof of
		// possession first.
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csrBase64));
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.valueOf(now),
				new Date(now), new Date(now + YEAR), request.getSubject(), request.getSubjectPublicKeyInfo());
		return Base64.getEncoder().encodeToString(builder.build(signer).getEncoded());
	}
}
