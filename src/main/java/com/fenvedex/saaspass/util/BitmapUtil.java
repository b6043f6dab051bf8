/*
 * Encodes a bitmap to an in-memory PNG byte array.
 */
package com.fenvedex.saaspass.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes for storing icons in the database.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * PNG bytes of the bitmap (lossless, keeps transparency); BitmapFactory.decodeByteArray reads
     * them back.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG ignores the quality argument; 100 is passed only because the method requires a
        // value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
