/*
 * Device record (id, name, OS and push-notification permission) that can pass between Android
 * components as a Parcelable and be rendered to JSON with Gson. Writing goes through
 * writeToParcel, and reading goes through the private Parcel constructor, reached via CREATOR.
 */
package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class UserDevice implements Parcelable {

    private String deviceID;
    private String deviceName;
    private String deviceOs;
    private Boolean allowPushNotification;

    public UserDevice(String deviceID, String deviceName, String deviceOs, Boolean allowPushNotification) {
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.deviceOs = deviceOs;
        this.allowPushNotification = allowPushNotification;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two lines
     * would assign values to the wrong fields. readValue with the Boolean class loader restores
     * either null or a Boolean.
     */
    private UserDevice(Parcel in) {
        deviceID = in.readString();
        deviceName = in.readString();
        deviceOs = in.readString();
        allowPushNotification = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<UserDevice> CREATOR = new Creator<UserDevice>() {
        @Override
        public UserDevice createFromParcel(Parcel in) {
            return new UserDevice(in);
        }

        @Override
        public UserDevice[] newArray(int size) {
            return new UserDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceID);
        dest.writeString(deviceName);
        dest.writeString(deviceOs);
        // writeValue is used here and not a primitive write, so a null allowPushNotification
        // survives the round trip.
        dest.writeValue(allowPushNotification);
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public Boolean getAllowPushNotification() {
        return allowPushNotification;
    }

    public void setAllowPushNotification(Boolean allowPushNotification) {
        this.allowPushNotification = allowPushNotification;
    }

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public static Creator<UserDevice> getCreator() {
        return CREATOR;
    }
}
