/*
 * Renewal is needed when the certificate version that CertificateSigner stored is missing, empty,
 * or different from SP_CERTIFICATE_VERSION. Only an exact match returns false.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

public class CertificateRenewalController {
	
	public static boolean doesRequireCertificateRenewal(Context context) {
		String version = CertificateSigner.getInstance().getCertificateVersion(context);
		if (version == null || (!version.equals(CertificateSigner.SP_CERTIFICATE_VERSION))) {
			return true;
		}
		return false;
	}

}
