/*
 * Runs a QR scanner on camera preview frames. onResume opens the camera as soon as the preview
 * surface exists, either at once or from surfaceCreated. openCamera starts the preview and asks
 * for one frame. Each frame is decoded on a background HandlerThread, and the result comes back to
 * the UI thread: a found text goes to handleDecode, and a miss asks for the next frame.
 * isHandlingCode is set by handleDecode and menuActivity and cleared in onResume and onNewIntent;
 * it gates both frame intake and the hand-off. decodeBitmap sends a still picture through the same
 * decoder and hand-off.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenvedex.saaspass.controlers.BarcodeStringProcessor;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.clicks.NoCameraDialogClick;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The scanner. It shows the back camera's preview, decodes QR codes in its frames with ZXing and
 * hands the first text it reads to BarcodeStringProcessor. After a hand-off, frames are ignored
 * until the screen is resumed or restarted.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private BarcodeStringProcessor barcodeStringProcessor;
    /**
     * Shared by the decode thread and by whichever thread calls decodeBitmap, so decode locks on
     * it; two decodes never run on the reader at once.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    private SurfaceView preview;
    /**
     * True from surfaceCreated until surfaceDestroyed. onResume uses it to open the camera
     * directly, because surfaceCreated is not called again for a surface that already exists.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * -1 means no usable camera; openCamera then returns without doing anything.
     */
    private int cameraId = -1;

    /** Set once a code was handed on; frames are not decoded while it is set. */
    private boolean isHandlingCode;

    /**
     * The thread and its handler exist only between onResume and onPause. onPreviewFrame drops
     * frames while decodeHandler is null.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        preview = (SurfaceView) findViewById(R.id.capture_preview);

        // Limiting the formats to QR and setting TRY_HARDER trades decode speed for more reads per
        // frame. The hints are set once here and reused by every decodeWithState call.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        // Runs before the camera check, so the processor exists even when the no-camera dialog is
        // shown.
        initProcessor();

        // Without a back camera the menu becomes the default screen and opens instead.
        cameraId = Engine.getInstance().hasFrontCamera(getApplicationContext());
        // The screen stays open behind the dialog; with cameraId at -1, every later openCamera
        // call returns at once.
        if (cameraId == -1) {
            ErrorDialog.getInstance(this, getString(R.string.DEVICE_NO_CAMERA), new NoCameraDialogClick(this));
        }
    }

    /** The processor reads the extras of the intent that opened this screen. */
    private void initProcessor() {
        // Built anew on each call, so nothing from an earlier scan's processor carries over.
        barcodeStringProcessor = new BarcodeStringProcessor(
                getIntent().getBooleanExtra(MenuScreenActivity.IS_FROM_PUBLIC_SERVICE_ACTIVITY, false),
                getIntent().getBooleanExtra(WelcomeAddNewDeviceActivity.EXTRA_IS_FROM_WELCOME_ADD_NEW_DEVICE, false));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Brought back with CLEAR_TOP: scanning starts over with the new extras.
        setIntent(intent);
        initProcessor();
        isHandlingCode = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so a user who comes back to the screen can scan again.
        isHandlingCode = false;
        // A fresh thread is made on each resume because onPause quits the old one, and a quit
        // HandlerThread cannot be started again.
        decodeThread = new HandlerThread(TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (hasSurface) {
            openCamera(preview.getHolder());
        } else {
            preview.getHolder().addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed first so that no new frame is posted to a thread that is about to
        // quit; decodes still queued are dropped when the looper quits.
        closeCamera();
        // The callback is removed only when it was added because no surface existed, so a surface
        // made while paused does not open the camera. When the surface exists, the callback stays,
        // and surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            preview.getHolder().removeCallback(this);
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second open for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Makes the method idempotent, since both onResume and surfaceCreated call it.
        if (camera != null || cameraId == -1) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            // Computed on each open, so the preview follows the rotation the screen has at that
            // moment.
            camera.setDisplayOrientation(displayOrientation());
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // The focus mode is set only when the device lists it, because setParameters rejects
            // an unsupported mode with an exception.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One-shot means exactly one frame is delivered. The next one is requested only after
            // a decode misses, so at most one frame is being decoded at any time.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // No permission, or the camera is held by another app.
            Log.e(TAG, "Camera could not be opened", e);
            // Releases a half-opened camera, so camera is null again and a later openCamera can
            // retry.
            closeCamera();
            ErrorDialog.getInstance(this, getString(R.string.DEVICE_NO_CAMERA));
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Errors while stopping are only logged, so release and clearing the field still run.
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "Camera could not be stopped", e);
            }
            camera.release();
            camera = null;
        }
    }

    /** Turns the preview upright for the current screen rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Example: a sensor at 90 with the display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90.
        // With ROTATION_270 it gives (90 - 270 + 360) % 360 = 180; the +360 keeps the result
        // non-negative.
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** One preview frame (NV21) is decoded off the UI thread; a frame without a code asks for the next. */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
        // Drops frames after a hand-off, after onPause, or when no buffer came with the frame.
        if (data == null || decodeHandler == null || isHandlingCode) {
            return;
        }
        final Camera.Size size;
        try {
            // Read from the camera that produced the frame. getParameters can throw once that
            // camera is released, and the frame is then skipped.
            size = frameCamera.getParameters().getPreviewSize();
        } catch (Exception e) {
            Log.e(TAG, "Preview size unknown", e);
            return;
        }
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Decodes the whole frame with no crop and no horizontal flip; the source reads
                // only the luminance plane of the NV21 buffer.
                final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                // The result goes back to the UI thread, where the camera field, isHandlingCode
                // and the hand-off are used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            handleDecode(text);
                        } else if (camera != null && !isHandlingCode) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one picture, e.g. a frame taken with the camera, on the calling thread and hands a
     * found code on. Returns whether a code was found.
     */
    public boolean decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one int per pixel; a 1000 x 1000 picture needs 4 MB here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Runs on the caller's thread and can wait on the reader lock while a preview frame is
        // being decoded.
        String text = decode(new RGBLuminanceSource(width, height, pixels));
        if (text == null) {
            return false;
        }
        handleDecode(text);
        return true;
    }

    /** The text of the QR code in the picture, or null when there is none. */
    private String decode(LuminanceSource source) {
        synchronized (reader) {
            try {
                // Uses the QR-only hints set in onCreate. Not-found, checksum and format failures
                // all come as ReaderException and give null.
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                return result.getText();
            } catch (ReaderException e) {
                return null;
            } finally {
                // Reset in finally, so every decode starts from a clean reader whether it found a
                // code or not.
                reader.reset();
            }
        }
    }

    /** Hands a scanned text on, once per scan. */
    private void handleDecode(String text) {
        // The isFinishing check stops a late result from acting on a screen that is closing.
        if (isHandlingCode || isFinishing()) {
            return;
        }
        // Set before processing, so a second result that is already on its way is ignored.
        isHandlingCode = true;
        Log.d(TAG, "Code scanned");
        barcodeStringProcessor.processBarcode(this, text);
    }

    /** Registers with the profile chosen for the last scanned registration code. */
    public void instantRegistration() {
        // Depends on state the processor kept from its last processBarcode call.
        barcodeStringProcessor.instantRegistration(this);
    }

    /**
     * Stops the camera. With showMenu, opens the menu screen and closes the scanner.
     */
    public void menuActivity(boolean showMenu) {
        menuActivity(showMenu, new Intent(getApplicationContext(), MenuScreenActivity.class));
    }

    /**
     * Stops the camera. With showMenu, starts the given menu-screen intent, marked as coming from
     * the scanner, and closes the scanner.
     */
    public void menuActivity(boolean showMenu, Intent intent) {
        // Set even when showMenu is false, so frames stay ignored and the camera stays closed
        // until onResume opens it again.
        isHandlingCode = true;
        closeCamera();
        if (showMenu) {
            intent.putExtra(MenuScreenActivity.FROM_CAPTURE_ACTIVITY, true);
            // CLEAR_TOP finishes any screens above an existing menu screen instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Called right after startActivity and finish, so the slide animation replaces the
            // default transition.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Started for a result, Back cancels it; otherwise it goes to the menu screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Non-null only when this screen was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            menuActivity(true);
        }
    }
}
