package com.rennora.fenvedex.client.jsonmodel;

/**
 * A barcode for instant registration.
 */
public class IRBarcode extends ILRBaseBarcode {
}
