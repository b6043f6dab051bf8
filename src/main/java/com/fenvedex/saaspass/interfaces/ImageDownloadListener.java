/*
 * Parameterless callback signalling that an image download has finished.
 */
package com.fenvedex.saaspass.interfaces;

public interface ImageDownloadListener {
	
	public void onImageDownloaded();

}
