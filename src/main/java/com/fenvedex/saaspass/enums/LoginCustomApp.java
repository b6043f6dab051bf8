/*
 * Three constants whose names are lower case: login, auth and error.
 */
package com.fenvedex.saaspass.enums;

public enum LoginCustomApp {
    login ,
    auth,
    error
}
