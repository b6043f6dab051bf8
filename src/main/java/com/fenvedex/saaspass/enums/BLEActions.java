/*
 * Three choices: accept once, accept always, or show a dialog.
 */
package com.fenvedex.saaspass.enums;

/**
 * BLE actions.
 */
public enum BLEActions {
    ACCEPT_ONCE,
    ACCEPT_ALWAYS,
    SHOW_DIALOG
}
