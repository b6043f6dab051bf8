/*
 * Tests CaptureActivity.decodeBitmap directly with bitmaps made in the test instead of camera
 * frames. setUp registers a back camera with ShadowCamera and activates the app locally before any
 * scanner is built. A QR code carrying an otpauth URI must make the scanner start
 * PublicServiceDetailsActivity and finish. That intent, built into a real activity, must fill the
 * secret field. A blank white picture must return false and leave the scanner open with nothing
 * started.
 */
package com.fenvedex.saaspass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The scanner decodes a picture with ZXing and hands the text to the app's barcode processing.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Placed in the otpauth URI and expected back, unchanged, in the add screen's secret field.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    @Before
    public void setUp() {
        // A back camera, so the scanner stays open instead of sending the user to the menu.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Activation with PIN 1234 happens before either test builds its activity.
        LocalActivation.activate(RuntimeEnvironment.getApplication(), "1234");
    }

    @Test
    public void otpauthCodeOpensAddAuthenticatorWithTheSecret() throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        // decodeBitmap returns true when a code was found and handed on.
        assertTrue(scanner.decodeBitmap(qr("otpauth://totp/Example:alice@example.com?secret="
                + SECRET + "&issuer=Example")));

        // getNextStartedActivity takes the recorded intent, which is then fed to a second activity
        // to check that the secret arrives.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PublicServiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());
        PublicServiceDetailsActivity details = Robolectric.buildActivity(PublicServiceDetailsActivity.class, next)
                .setup().get();
        assertEquals(SECRET, ((EditText) details.findViewById(R.id.add_sekret_key)).getText().toString());
    }

    @Test
    public void pictureWithoutCodeLeavesScannerOpen() {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // 200 by 200 pixels filled white, with no dark modules, so no QR code can be found.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        assertFalse(scanner.decodeBitmap(blank));

        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    /**
     * Renders text as a 300 by 300 QR bitmap: each true cell of the BitMatrix becomes a black
     * pixel and every other cell a white one.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: pixel (x, y) goes to y * width + x; for example, (2, 1) in a
                // 300-wide matrix lands at 302.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds rows back to back with no padding.
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
