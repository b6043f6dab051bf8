/*
 * Calls a device rooted when the build tags contain "test-keys" or when any listed path exists.
 * The checks only read build tags and test whether files exist; nothing is run or written.
 */
package com.fenvedex.saaspass.helpers;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a build signed with test keys, an su binary on one of the
 * usual paths, or an installed superuser app.
 */
public class RootCheck {

    /**
     * Includes a superuser APK path as well as su binaries, because hasSuBinary only tests whether
     * each path exists.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    public RootCheck() {
    }

    public boolean isRooted() {
        // The build-tag check runs first, and the file checks are skipped when it already returns
        // true.
        return isTestKeysBuild() || hasSuBinary();
    }

    private boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        // The tags can be null, and a null value counts as not test keys.
        return tags != null && tags.contains("test-keys");
    }

    private boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
