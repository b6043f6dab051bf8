/*
 * Holds one stored icon: its type, the raw image bytes, its name and, for icon-set images, a
 * version and size. The three-argument constructor leaves version and size at 0, and the
 * five-argument one chains to it before setting them. getDataAsBitmap decodes the bytes on every
 * call, with no caching.
 */
package com.fenvedex.saaspass.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvedex.saaspass.enums.SPIconType;

/**
 * An icon image kept in the icon table: its type, the image bytes, its name and, for icon sets,
 * the size and the icon-set version.
 */
public class SPIcon {

    private SPIconType type;
    /**
     * The array reference is stored as given, and getData returns that same array, so a caller
     * that changes it changes this icon.
     */
    private byte[] data;
    private String name;
    private int version;
    private int size;

    public SPIcon(SPIconType type, byte[] data, String name) {
        this.type = type;
        this.data = data;
        this.name = name;
    }

    public SPIcon(SPIconType type, byte[] data, String name, int version, int size) {
        this(type, data, name);
        this.version = version;
        this.size = size;
    }

    public SPIconType getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Null when there are no bytes or they are not an image.
     */
    public Bitmap getDataAsBitmap() {
        // The null check is needed because decodeByteArray would throw on a null array.
        if (data == null) return null;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getSize() {
        return size;
    }
}
