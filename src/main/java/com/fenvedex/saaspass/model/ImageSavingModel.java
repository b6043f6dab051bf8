/*
 * Carries the download details of one queued image, and which constructor is used decides the
 * kind.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SPIconType;

/**
 * An image waiting in the ImageSavingQueue: where to download it from and the name it is saved
 * under. A custom icon is saved in the icon table under its url; an icon-set image is saved as the
 * file name given.
 */
public class ImageSavingModel {

    private SPIconType iconType;
    private String url;
    private String name;
    private String extension;
    private int size;

    /**
     * The name is the url itself, so the icon is later found by its url; extension stays null and
     * size stays 0.
     */
    public ImageSavingModel(SPIconType iconType, String url) {
        this.iconType = iconType;
        this.url = url;
        this.name = url;
    }

    /**
     * iconType is left null in this form; extension and size are stored but this class has no
     * getter for them.
     */
    public ImageSavingModel(String url, String name, String extension, int size) {
        this.url = url;
        this.name = name;
        this.extension = extension;
        this.size = size;
    }

    public SPIconType getIconType() {
        return iconType;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
