/*
 * Plain holder for a BLE computer's MAC address as a Long, its display name and its pairing code.
 * Values are set through the constructor and can be replaced through setters; nothing is
 * validated.
 */
package com.fenvedex.saaspass.model;

public class BLEComputer {
    private Long MACAddress;
    private String blecomputerName;
    private String blePairingCode;

    public BLEComputer(Long MACAddress, String blecomputerName, String blePairingCode) {
        this.MACAddress = MACAddress;
        this.blecomputerName = blecomputerName;
        this.blePairingCode = blePairingCode;
    }

    public Long getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(Long MACAddress) {
        this.MACAddress = MACAddress;
    }

    public String getBleComputerName() {
        return blecomputerName;
    }

    public void setBlecomputerName(String blecomputerName) {
        this.blecomputerName = blecomputerName;
    }

    public String getBlePairingCode() {
        return blePairingCode;
    }

    public void setBlePairingCode(String blePairingCode) {
        this.blePairingCode = blePairingCode;
    }
}
