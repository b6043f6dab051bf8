/*
 * Describes a BLE computer entry with a local row id, client id, name, list type and optional
 * device id for Gson exchange. Three fields are renamed in JSON: clientID as "computerClientId",
 * bleComputerName as "computerName" and deviceID as "deviceID". rowID and listType carry @Expose,
 * which only affects a Gson instance built to exclude fields without that annotation.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvedex.saaspass.enums.BLEListType;

public class BLEComputerLocl {

    @Expose
    private Long rowID;
    @SerializedName("computerClientId")
    private Long clientID;
    @SerializedName("computerName")
    private String bleComputerName;
    @Expose
    private BLEListType listType;
    @SerializedName("deviceID")
    private String deviceID;

    /**
     * deviceID stays null with this constructor, and no setter exists for it.
     */
    public BLEComputerLocl(Long rowID, Long clientID, String bleComputerName, BLEListType listType) {
        this.rowID = rowID;
        this.clientID = clientID;
        this.bleComputerName = bleComputerName;
        this.listType = listType;
    }

    public BLEComputerLocl(Long rowID, Long clientID, String bleComputerName, BLEListType listType, String deviceID) {
        this.rowID = rowID;
        this.clientID = clientID;
        this.bleComputerName = bleComputerName;
        this.listType = listType;
        this.deviceID = deviceID;
    }

    public Long getRowID() {
        return rowID;
    }

    public void setRowID(Long rowID) {
        this.rowID = rowID;
    }

    public Long getClientID() {
        return clientID;
    }

    public void setClientID(Long clientID) {
        this.clientID = clientID;
    }

    public String getBleComputerName() {
        return bleComputerName;
    }

    public void setBleComputerName(String bleComputerName) {
        this.bleComputerName = bleComputerName;
    }

    public BLEListType getListType() {
        return listType;
    }

    public void setListType(BLEListType listType) {
        this.listType = listType;
    }

    public String getDeviceID() {
        return deviceID;
    }
}
