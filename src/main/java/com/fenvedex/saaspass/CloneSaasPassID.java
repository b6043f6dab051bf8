/*
 * Displays a clone code and its QR picture, both taken from the extras of the starting intent.
 * onCreate puts the code text straight into its view. decodeImage turns the Base64 image text into
 * a bitmap, and the image view is hidden when that gives nothing. The gesture overlay is then
 * passed to onSwipeView for swipe handling.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the clone code the backend generated for this device (extra "cloningCode") and its QR
 * image (extra "EXTRA_CLONIN_CODE_QR", Base64 image text), for the new device to type or scan.
 * It returns no result, so the opener does not generate another code.
 */
public final class CloneSaasPassID extends BaseActivity {

    public static final String EXTRA_CLONING_CODE = "cloningCode";
    /**
     * The key text is used as it stands; the opener must put the image under exactly this key.
     */
    public static final String EXTRA_CLONIN_CODE_QR = "EXTRA_CLONIN_CODE_QR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clone_saaspass_id);
        setTitleActionBar(getResources().getString(R.string.PG_CLONECODE_TIT));
        initSaasPassId();

        TextView cloneCode = (TextView) findViewById(R.id.clone_code);
        // A missing extra leaves the text view empty.
        cloneCode.setText(getIntent().getStringExtra(EXTRA_CLONING_CODE));

        ImageView cloneCodeQr = (ImageView) findViewById(R.id.clone_code_qr);
        Bitmap qr = decodeImage(getIntent().getStringExtra(EXTRA_CLONIN_CODE_QR));
        if (qr != null) {
            cloneCodeQr.setImageBitmap(qr);
        } else {
            // GONE rather than INVISIBLE, so the layout keeps no empty space for the image.
            cloneCodeQr.setVisibility(View.GONE);
        }

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
    }

    /**
     * The image from its Base64 text, with or without a "data:...;base64," prefix. Returns null
     * when there is no text or it is not an image.
     */
    private Bitmap decodeImage(String image) {
        if (image == null || image.length() == 0) {
            return null;
        }
        // Example: "data:image/png;base64,XYZ" becomes "XYZ". A comma in text without the "data:"
        // prefix is left in place, and the decode below then fails or gives no image.
        int comma = image.indexOf(',');
        if (image.startsWith("data:") && comma > 0) {
            image = image.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            // decodeByteArray gives null for bytes that are valid Base64 but not an image, so that
            // case also ends in a hidden view.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e("CloneSaasPassID", "QR image is not Base64", e);
            return null;
        }
    }
}
