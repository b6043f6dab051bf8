/*
 * Two-valued outcome flag, OK or ERROR, for a response.
 */
package com.fenvedex.saaspass.enums;

public enum ResponseStatus {
    OK,
    ERROR
}
