package com.rennora.fenvedex.client.jsonmodel;

/**
 * What a scanned barcode decodes to; BarcodeStringProcessor tells the kinds apart by their class.
 */
public abstract class Barcode {
}
