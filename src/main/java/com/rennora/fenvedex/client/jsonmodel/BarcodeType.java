/*
 * Three barcode kinds; getName returns each constant's exact declared name, such as "ILR".
 */
package com.rennora.fenvedex.client.jsonmodel;

/**
 * The "type" of an encrypted login barcode's JSON (ILRBaseBarcode).
 */
public enum BarcodeType {
	IL, ILR, IR;

	public String getName() {
		return name();
	}
}
