/*
 * Stand-in for org.jivesoftware.smack.SmackAndroid of the Android build of Smack 4.0 (no registry serves
 * it). On Android it registers DNS and network receivers; on the JVM, where smack-core 4.0.7 needs none
 * of that, init and onDestroy have nothing to do.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }

    public synchronized void onDestroy() {
    }
}
