/*
 * Holds one entry's image, id, app name, one-time code, username, view type and text, and turns
 * itself into JSON. Subclasses pass the first five through the five-argument constructor and then
 * set the view type; text is set only through its setter.
 */
package com.fenvedex.saaspass.models;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class AccountsData {
    private Long id;
    @Expose
    private Bitmap image;
    private String appName;
    private String otp;
    private String username;
    @Expose
    private Integer viewType;
    @Expose
    private String text;

    /**
     * Leaves every field null.
     */
    public AccountsData() {
    }

    public AccountsData(Bitmap image, Long id, String appName, String otp, String username) {
        this.image = image;
        this.id = id;
        this.appName = appName;
        this.otp = otp;
        this.username = username;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getAppName() {
        return appName;
    }

    public String getOtp() {
        return otp;
    }

    public String getUsername() {
        return username;
    }

    public Long getId() {
        return id;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public Integer getViewType() {
        return viewType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
