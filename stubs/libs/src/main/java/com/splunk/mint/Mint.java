/*
 * Stand-in for com.splunk.mint.Mint of the Splunk MINT crash-reporting SDK (not served by any
 * registry). Crash reporting is an outside service, so starting a session does nothing.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private Mint() {
    }

    /** Does nothing: no crash reports are sent. */
    public static void initAndStartSession(Context context, String apiKey) {
    }
}
