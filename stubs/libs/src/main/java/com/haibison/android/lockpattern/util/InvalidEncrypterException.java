/*
 * Stand-in for com.haibison.android.lockpattern.util.InvalidEncrypterException of
 * android-lockpattern 3.x (not served by any registry). Thrown by EnterPinActivity when the
 * configured IEncrypter class cannot be loaded.
 */
package com.haibison.android.lockpattern.util;

public class InvalidEncrypterException extends RuntimeException {

    public InvalidEncrypterException() {
        super();
    }
}
