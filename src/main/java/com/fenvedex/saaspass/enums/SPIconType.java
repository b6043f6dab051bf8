/*
 * Distinguishes three icon kinds: application, authenticator and custom.
 */
package com.fenvedex.saaspass.enums;

public enum SPIconType {
    APPLICATION,
    AUTHENTICATOR,
    CUSTOM
}
