/*
 * Shows a static screen with the email ID layout and its title, and hands the gesture overlay to
 * onSwipeView.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Window;

public final class SettingsEmailMySaasPassIDActivity extends BaseActivity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_saaspass_id);
        setTitleActionBar(getResources().getString(R.string.EMAIL_SAASPASS_ID_TIT));

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
    }
}
