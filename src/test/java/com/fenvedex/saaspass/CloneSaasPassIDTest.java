/*
 * Unlocks the app, opens the clone screen with openCloneScreen, and reads both the digits and the
 * QR image it shows. The QR bitmap's pixels are decoded with ZXing's QRCodeReader. The decoded
 * text must equal the shown code, a semicolon, then the user's id from FenveDexService.
 * openCloneScreen has package visibility, so other tests in the package can reach the same screen.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rennora.fenvedex.client.eventbased.FenveDexService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 47: Settings › Clone and the PIN show the clone code the backend made, as digits and as a QR code that a
 * second install scans ("<cloneCode>;<saaspassId>").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CloneSaasPassIDTest {

    private AppHarness harness;

    @After
    public void close() throws Exception {
        harness.close();
    }

    @Test
    public void showsTheCloneCodeAndItsQrCode() throws Exception {
        harness = new AppHarness();
        harness.firstRun();
        harness.unlock();
        CloneSaasPassID screen = openCloneScreen(harness);

        String code = ((TextView) screen.findViewById(R.id.clone_code)).getText().toString();
        // The ImageView's drawable is cast to BitmapDrawable, so any other drawable type fails the
        // test with a ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.clone_code_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row, with stride equal to width, which is the layout
        // RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it; if
        // no code is found, decode throws and the test fails.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The expected text is built the way the second install reads it: the code, ';', then the
        // username turned into a String.
        assertEquals(code + ";" + new String(FenveDexService.getInstance(harness.app).getUsername()), scanned);
    }

    /** From the main menu: Settings › Clone, the PIN, and the screen with the code the backend made. */
    static CloneSaasPassID openCloneScreen(AppHarness harness) throws Exception {
        // Clicking imageView1 on the menu must bring up SettingsActivity.
        harness.click(R.id.imageView1);
        harness.await(SettingsActivity.class);
        harness.clickListRow(R.id.settings_list, harness.app.getString(R.string.SETTINGS_LIST_CLONE_SAASPASS));
        harness.await(SettingsCloneActivity.class);
        // Submitting asks for the PIN before the code is shown; typing AppHarness.PIN leads on to
        // the clone screen.
        harness.click(R.id.add_existing_account_submit);
        harness.await(EnterPinActivity.class);
        harness.typePin(AppHarness.PIN);
        return (CloneSaasPassID) harness.await(CloneSaasPassID.class);
    }
}
