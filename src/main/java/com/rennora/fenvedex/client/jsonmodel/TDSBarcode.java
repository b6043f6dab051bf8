/*
 * A Barcode subtype that adds no fields or methods of its own.
 */
package com.rennora.fenvedex.client.jsonmodel;

public class TDSBarcode extends Barcode {
}
