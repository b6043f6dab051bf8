/*
 * Static, null-tolerant string tests: an emptiness check that ignores whitespace, and a numeric
 * comparison of dotted version names built on it.
 */
package com.fenvedex.saaspass.util;

/**
 * Small string helpers.
 */
public final class SPUtil {

    private SPUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        // A string of only spaces also counts as empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Compares dotted version names part by part as numbers ("2.10" is greater than "2.9"); a
     * missing part counts as 0, and anything after the digits of a part ("3-beta") is ignored.
     */
    public static boolean isVersionGreaterThan(String version, String thanVersion) {
        // An empty version is never greater, and any non-empty version is greater than an empty
        // one.
        if (isNullOrEmpty(version)) {
            return false;
        }
        if (isNullOrEmpty(thanVersion)) {
            return true;
        }
        // split drops trailing empty strings, so "2." reads as "2".
        String[] a = version.trim().split("\\.");
        String[] b = thanVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal in every part, for example "1.0" against "1", is not greater.
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        // The 18-digit cap keeps Long.parseLong from overflowing; a part with no leading digits,
        // such as "beta", counts as 0.
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
