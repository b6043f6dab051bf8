/*
 * A Barcode whose only own state is one content string, read through getContent.
 */
package com.rennora.fenvedex.client.jsonmodel;

public class TwoDecodeBarcode extends Barcode {
	private String content;

	public String getContent() {
		return content;
	}
}
