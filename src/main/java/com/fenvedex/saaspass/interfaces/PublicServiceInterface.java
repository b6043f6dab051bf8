/*
 * Declares eight no-argument methods, one per named external service, each triggering that
 * service's automatic loading.
 */
package com.fenvedex.saaspass.interfaces;

public interface PublicServiceInterface {

	public void loadGmailAuto();
	public void loadFacebookAuto();
	public void loadAmazonAuto();
	public void loadAWSAuto();
	public void loadEvernoteAuto();
	public void loadGitHubAuto();
	public void loadSlackAuto();
	public void loadDrpoboxAuto();
	
}
