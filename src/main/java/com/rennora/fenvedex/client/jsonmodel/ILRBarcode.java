package com.rennora.fenvedex.client.jsonmodel;

/**
 * A barcode for instant login with registration.
 */
public class ILRBarcode extends ILRBaseBarcode {
}
