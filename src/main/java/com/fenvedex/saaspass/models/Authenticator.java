/*
 * Extends the shared record with a time value and a type, and derives the view type from the type
 * at construction.
 */
package com.fenvedex.saaspass.models;

import android.graphics.Bitmap;

public class Authenticator extends AccountsData {
    private int time;
    public static final int TYPE_PUBLIC_SERVICE = 1;
    public static final int TYPE_AUTHENTICATOR = 2;
    private int type;

    public Authenticator(Bitmap image, Long id, String appName, String otp, String username, int time, int type) {
        super(image, id, appName, otp, username);
        this.time = time;
        this.type = type;
        // Compares with the literal 1, equal to TYPE_PUBLIC_SERVICE: type 1 gives view type 0,
        // while type 2 or any other value gives view type 1.
        if (type == 1) {
            setViewType(0);
        } else {
            setViewType(1);
        }
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
