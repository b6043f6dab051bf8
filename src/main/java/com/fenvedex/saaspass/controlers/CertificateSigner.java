/*
 * Holds a client's certificate material in one lazily created singleton and in an encrypted
 * preference store. Each value has two access paths. The no-Context accessors read and write
 * in-memory fields, while the Context overloads encrypt or decrypt through Engine and use the
 * SPController file "KEY_SP_CLIENT_CERTIFICATION". The two paths never update each other.
 * getDecodedNotSignedCertificate creates a fresh key pair and returns a Base64 PKCS#10 request,
 * and getCertificate parses a Base64 X.509 certificate. setCsr(Context) also records
 * SP_CERTIFICATE_VERSION, which CertificateRenewalController compares against.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

import com.rennora.fenvedex.client.jv.security.SecureRandom;
import com.rennora.fenvedex.client.util.encoders.Base64;
import com.fenvedex.saaspass.certificate.ClientCSR;
import com.fenvedex.saaspass.certificate.PrivatePublicKeyPair;
import com.fenvedex.saaspass.xmpp.ChatCtrl;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class CertificateSigner {
	/**
	 * setCsr(Context) writes this value next to the stored CSR. If a client's stored value is
	 * missing or differs from this one, CertificateRenewalController reports that renewal is
	 * needed, so changing it makes every client holding the old value renew.
	 */
	public static final String SP_CERTIFICATE_VERSION = "2.0";
	private static CertificateSigner me;

	/**
	 * In-memory pair only, replaced through setKeypair (which getDecodedNotSignedCertificate
	 * calls). Keeping it across restarts needs a separate storeKeyPair call.
	 */
	private PrivatePublicKeyPair<PrivateKey, PublicKey> keypair;

	private String password;

	private String clientID;
	/** Certificate password */
	private String certificatePassword;
	/** Certificate signing request */
	private String csr;

	private boolean connectionTimeout = false;

	public void setConnectionTimeout(boolean connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public boolean isConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(Context context, String password) {
		// Only the encrypted copy is saved; the password field that getPassword() returns is left
		// unchanged.
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String encryptPassword = Engine.getInstance().EncryptString(context,
				password);
		spController.save("KEY_VALUE_SP_CERTIFICATE_SIGNER_PASSWORD",
				encryptPassword);
	}

	/**
	 * Synchronized so that concurrent first calls still create a single shared instance.
	 */
	public static synchronized CertificateSigner getInstance() {
		if (me == null) {
			me = new CertificateSigner();
		}
		return me;
	}

	public String getClientID() {
		return clientID;
	}

	public String getClientID(Context context) {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String clientIDDecrypt = Engine.getInstance().DecryptString(context,
				spController.getValue("KEY_VALUE_SP_CLIENT_ID", null));
		// An empty decrypted value is turned into null, so callers can treat "not stored" with a
		// single null check.
		if (clientIDDecrypt != null && clientIDDecrypt.equals("")) {
			clientIDDecrypt = null;
		}
		return clientIDDecrypt;
	}

	public boolean isCertificateStored(Context context) {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		// Returns false when the flag was never saved.
		boolean certificateStored  = spController.getValue("KEY_IS_CERTIFICATE_STORED",false);
		return certificateStored;
	}
	
	public void setCertificateStored(Context context , boolean stored){
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		spController.save("KEY_IS_CERTIFICATE_STORED", stored);
	}

	/**
	 * @param clientID
	 *            the clientID to set
	 */
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * @param clientID
	 *            the clientID to set
	 */
	public void setClientID(String clientID, Context context) {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String encryptClientID = Engine.getInstance().EncryptString(context,
				clientID);
		spController.save("KEY_VALUE_SP_CLIENT_ID", encryptClientID);
	}

	/**
	 * @return the certificatePassword
	 */
	public String getCertificatePassword() {
		return this.certificatePassword;
	}

	/**
	 * Works like getClientID(Context): it decrypts the stored value and reports an empty string as
	 * null. It does not read the certificatePassword field.
	 */
	public String getCertificatePasswrod(Context context) {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String certPassword = Engine.getInstance().DecryptString(context,
				spController.getValue("KEY_VALUE_SP_CERTIFICATE_PASSWORD", null));
		if (certPassword != null && certPassword.equals("")) {
			certPassword = null;
		}
		return certPassword;

	}

	/**
	 * @param certificatePassword
	 *            the certificatePassword to set
	 * @throws NoSuchAlgorithmException
	 */
	public void setCertificatePassword(String certificatePassword)
			throws NoSuchAlgorithmException {

		this.certificatePassword = certificatePassword;

	}

	/**
	 * @param certificatePassword
	 *            the certificatePassword to set
	 */
	public void setCertificatePassword(String certificatePassword,
			Context context) {

		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String certificatePasswordEnc = Engine.getInstance().EncryptString(
				context, certificatePassword);
		spController.save("KEY_VALUE_SP_CERTIFICATE_PASSWORD",
				certificatePasswordEnc);

	}

	/**
	 * @param clientID
	 * @return the certificate subject for the given client id
	 */
	public String getCertificateSubject(String clientID) {
		// The backslash keeps the comma inside the organization value, so the value is parsed as
		// one attribute rather than split in two. For clientID "abc" the subject starts "CN=abc,",
		// and a null clientID becomes "CN=null" through string concatenation.
		String subject = "CN=" + clientID + ",  O=EXAMPLECO\\, INC, OU=XMPP, L=San Francisco,"
		+ " ST=California, C=us, emailAddress=info@company.example";
		return subject;
	}

	public void setKeypair(PrivatePublicKeyPair<PrivateKey, PublicKey> keypair) {
		this.keypair = keypair;
	}

	public void storeKeyPair(PrivatePublicKeyPair<PrivateKey, PublicKey> keyPair,
			Context context) throws UnsupportedEncodingException {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");

		// getEncoded normally gives PKCS#8 for a private key and X.509 SubjectPublicKeyInfo for a
		// public key, the formats getKeypair(Context) parses back. Base64 output is ASCII, so
		// turning it into a UTF-8 String loses nothing.
		String pKommSkiFormat = new String(Base64.encode(keyPair.getPrivateKey()
				.getEncoded()), "UTF-8");

		String pubKommSkiFormat = new String(Base64.encode(keyPair
				.getPublicKey().getEncoded()), "UTF-8");

		String pKeyEnc = Engine.getInstance().EncryptString(context,
				pKommSkiFormat);
		spController.save("KEY_VALUE_SP_P_K", pKeyEnc);

		String pPublicKey = Engine.getInstance().EncryptString(context,
				pubKommSkiFormat);
		spController.save("KEY_VALUE_SP_PUB_K", pPublicKey);

	}

	public PrivatePublicKeyPair<PrivateKey, PublicKey> getKeypair() {
		return this.keypair;
	}

	public PrivatePublicKeyPair<PrivateKey, PublicKey> getKeypair(Context context)
			throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchProviderException {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");

		String pK = spController.getValue("KEY_VALUE_SP_P_K", null);
		String pubK = spController.getValue("KEY_VALUE_SP_PUB_K", null);

		String decPK = Engine.getInstance().DecryptString(context, pK);
		String decpubK = Engine.getInstance().DecryptString(context, pubK);

		// Both strings must be present; if either decrypted string is null, the method returns
		// null rather than a half-filled pair.
		if (decPK != null && decpubK != null) {
			// The P_K value is parsed as PKCS#8 private key data and the PUB_K value as X.509
			// public key data, matching what storeKeyPair saved under those keys.
			byte[] pKommSkiFormat = Base64.decode(decPK);
			PKCS8EncodedKeySpec pubKeySpec = new PKCS8EncodedKeySpec(
					pKommSkiFormat);
			// Needs the "BC" provider to be registered, otherwise NoSuchProviderException reaches
			// the caller. Stored bytes that are not valid RSA key data raise
			// InvalidKeySpecException.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			PrivateKey keyPrivate = keyFactory.generatePrivate(pubKeySpec);

			byte[] privateKommSkiFormat = Base64.decode(decpubK);

			X509EncodedKeySpec privKeySpec = new X509EncodedKeySpec(
					privateKommSkiFormat);
			PublicKey keyPublic = keyFactory.generatePublic(privKeySpec);
			return new PrivatePublicKeyPair<PrivateKey, PublicKey>(keyPrivate,
					keyPublic);
		}
		return null;
	}

	public String getCsr() {
		return this.csr;
	}

	public String getCsr(Context context) {

		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String csr = Engine.getInstance().DecryptString(context,
				spController.getValue("KEY_VALUE_SP_CERTIFICATE", null));
		if (csr != null && csr.equals("")) {
			csr = null;
		}
		
		return csr;

	}

	public void setCsr(String csr) {
		this.csr = csr;
	}

	public void setCsr(Context context, String csr) {
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String csrEnc = Engine.getInstance().EncryptString(context, csr);
		spController.save("KEY_VALUE_SP_CERTIFICATE", csrEnc);
		// The version is saved unencrypted next to the CSR. That is what makes
		// doesRequireCertificateRenewal return false afterwards.
		spController.save("KEY_VALUE_SP_CERTIFICATE_VERSION", SP_CERTIFICATE_VERSION);
	}
	
	public String getCertificateVersion(Context context){
		SPController spController = new SPController(context,
				"KEY_SP_CLIENT_CERTIFICATION");
		String version = spController.getValue("KEY_VALUE_SP_CERTIFICATE_VERSION",null);
		// An empty value is treated like a missing one, so CertificateRenewalController gets null
		// and reports that renewal is needed.
		if (version != null && version.isEmpty()) {
			version = null;
		}
		return version;
	}

	public String getDecodedNotSignedCertificate(String clientId)
			throws InvalidKeySpecException, NoSuchAlgorithmException,
			NoSuchProviderException, IOException, OperatorCreationException {

		// Each call generates a new key pair and replaces the singleton's in-memory pair. The
		// private key matching an earlier request is no longer held here unless storeKeyPair saved
		// it.
		final PrivatePublicKeyPair<PrivateKey, PublicKey> keyPair = ClientCSR
				.setUpKeyPair();

		// setting the keypair that has been generated.
		final CertificateSigner cs = CertificateSigner.getInstance();
		cs.setKeypair(keyPair);

		final PKCS10CertificationRequest p10Object = ClientCSR
				.generateRequest(keyPair, cs.getCertificateSubject(clientId));

		// Returns the DER encoding of the PKCS#10 request as Base64 text, not the raw bytes.
		String certificatesSigningRequest = new String(Base64.encode(p10Object
				.getEncoded()), "UTF-8");
		return certificatesSigningRequest;
	}

	public X509Certificate getCertificate(String decodedCertificate)
			throws IOException, CertificateException {

		// Expects Base64 of a DER-encoded certificate; bytes that do not form a certificate make
		// the factory throw CertificateException.
		final byte[] encodedBytes = Base64.decode(decodedCertificate);

		final CertificateFactory certFactory = CertificateFactory
				.getInstance("X.509");

		final X509Certificate cert = (X509Certificate) certFactory
				.generateCertificate(new ByteArrayInputStream(encodedBytes));

		return cert;

	}

	/**
	 * Replaces the in-memory certificate password with a new random value, then restarts the chat
	 * connection by dismissing ChatCtrl before initialising it again.
	 */
	public void changeConnectionCertificate(Context context, X509Certificate certificate) {

		BigInteger password;
		try {
			SecureRandom random = new SecureRandom();
			// The number lies between 0 and 2^130 − 1. Base 32 holds 5 bits per digit, so the
			// password has at most 26 characters (130 / 5).
			password = new BigInteger(130, random);
			CertificateSigner.getInstance().setCertificatePassword(
					password.toString(32));
			
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		ChatCtrl.getInstance().dismiss();
		// A ConnectException from init is only printed, so the caller gets no sign that the
		// restart failed.
		try {
			ChatCtrl.init(context);
		} catch (ConnectException e) {
			e.printStackTrace();
		}
	}

}
