/*
 * A single parameterless callback for when certificate signing has completed.
 */
package com.fenvedex.saaspass.interfaces;

public interface CertificateSignerListener {
	
	void onCertificateSigned();
}
