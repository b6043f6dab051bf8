package com.fenvedex.saaspass.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvedex.saaspass.LoadingPage;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.WelcomeActivity;
import com.fenvedex.saaspass.backend.Backend;
import com.fenvedex.saaspass.controlers.CertificateSigner;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import java.security.cert.X509Certificate;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first run against the backend stand-in on 127.0.0.1:5222: the app's ChatCtrl connects, the
 * loading page gets a client id and a signed certificate, ChatCtrl logs in again with that client id,
 * and "Get started" activates the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
    }

    @After
    public void tearDown() throws Exception {
        if (ChatCtrl.getInstance() != null) {
            ChatCtrl.getInstance().dismiss();
        }
        backend.stop();
    }

    @Test
    public void firstRunStoresClientIdCertificateAndActivation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ChatCtrl.class).create();
        Robolectric.buildActivity(LoadingPage.class).create();

        // initializer, certificateSigner, then a new login whose resource is the client id
        awaitTrue(() -> {
            XMPPConnection connection = ChatCtrl.getXmppConnection();
            String clientId = CertificateSigner.getInstance().getClientID();
            return clientId != null && CertificateSigner.getInstance().getCsr() != null && connection != null
                    && connection.isAuthenticated() && String.valueOf(connection.getUser()).endsWith("/" + clientId);
        });
        String clientId = CertificateSigner.getInstance().getClientID();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(context, WelcomeActivity.class).putExtra(WelcomeActivity.EXTRA_PIN, "1234")).create().get();
        welcome.findViewById(R.id.btnGetStarted).performClick();
        awaitTrue(() -> CertificateSigner.getInstance().isCertificateStored(context));

        assertEquals(clientId, CertificateSigner.getInstance().getClientID(context));
        X509Certificate certificate = CertificateSigner.getInstance().getCertificate(CertificateSigner.getInstance().getCsr(context));
        assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=" + clientId));
        String saaspassId = backend.saaspassId(clientId);
        assertNotNull(saaspassId);
        assertEquals(saaspassId, new String(FenveDexService.getInstance(context).getUsername()));
    }

    /** Runs the main looper's due tasks until the condition holds (the answers arrive on Smack's threads). */
    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
