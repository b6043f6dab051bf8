/*
 * Asks the PackageManager, which reads the app's manifest, which activity takes the launcher
 * intent and each deep link. only requires exactly one match and returns its class name, so both a
 * missing filter and two matching activities fail. The last check shows the http filter takes only
 * paths under /x/, not the whole host.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvedex.saaspass.controlers.AuthPairingSchemeControler;
import com.fenvedex.saaspass.controlers.CustomAppController;
import com.fenvedex.saaspass.controlers.SmsVerificationController;
import com.fenvedex.saaspass.controlers.Web2AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The manifest sends the launcher and each deep link the controllers read to the class that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void launcherAndDeepLinksResolveToTheirActivities() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

        // setPackage keeps launcher activities of other packages out of the count.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.fenvedex.saaspass");
        assertEquals(MainActivity.class.getName(), only(pm, launcher));

        assertEquals(Web2AppController.class.getName(),
                only(pm, view("saaspass-wa://login?barcode=abc123")));
        assertEquals(AuthPairingSchemeControler.class.getName(),
                only(pm, view("otpauth://totp/Example:alice?secret=JBFHX9CSUMMI2IFV&issuer=Example")));
        assertEquals(CustomAppController.class.getName(),
                only(pm, view("saaspass://login?data=appkey&version=1&versionNumber=1")));
        assertEquals(SmsVerificationController.class.getName(),
                only(pm, view("http://127.0.0.1/x/15551234567/key123")));

        // a page of the same host outside /x/ is not taken by the app
        assertTrue(pm.queryIntentActivities(view("http://127.0.0.1/sd/"), 0).isEmpty());
    }

    private static Intent view(String uri) {
        // Links opened from a browser carry the BROWSABLE category, and a filter must declare it
        // to match.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static String only(PackageManager pm, Intent intent) {
        List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        // The intent's text is the assertion message, naming the link that did not resolve to
        // exactly one activity.
        assertEquals(intent.toString(), 1, found.size());
        return found.get(0).activityInfo.name;
    }
}
