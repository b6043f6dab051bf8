/*
 * Two values recording whether Bluetooth is on or off.
 */
package com.fenvedex.saaspass.enums;

public enum BluetoothState {
    TURNED_ON,
    TURNED_OFF
}
