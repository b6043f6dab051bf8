package com.rennora.fenvedex.client.jsonmodel;

/**
 * A barcode for instant login.
 */
public class ILBarcode extends ILRBaseBarcode {
}
