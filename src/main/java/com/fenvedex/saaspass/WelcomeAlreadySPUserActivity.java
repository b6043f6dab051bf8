/*
 * Existing-user screen with two paths: adding this device, which opens WelcomeAddNewDeviceActivity
 * and forwards the "extra_pin" value, or account recovery, which shows a warning dialog first.
 * onCreate sets the layout and title, then init registers the activity with the Engine singleton,
 * reads the PIN and wires the buttons and the swipe overlay.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.toasts.RecoveryExistingUserStart;

public final class WelcomeAlreadySPUserActivity extends BaseActivityWelcome implements View.OnClickListener {

    private Button btnAddNewDevice;
    private String pin;
    private Button btnSaasPassRecovery;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_already_sp_user);
        SetTitleActionBar(getResources().getString(R.string.EXISTINGUSER_TIT));

        init();
        initBackButton();
    }

    private final void init() {
        final Engine engine = Engine.getInstance();
        // Registers this activity with the shared Engine instance before any view is wired.
        engine.addActivity(this);
        pin = getIntent().getStringExtra("extra_pin");

        btnAddNewDevice = (Button) findViewById(R.id.btnAddNewDevice);
        btnAddNewDevice.setOnClickListener(this);

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

        btnSaasPassRecovery = (Button) findViewById(R.id.btnSaasPassRecovery);
        btnSaasPassRecovery.setOnClickListener(this);

    }

    @Override
    public final void onClick(final View v) {
        // Dispatch is by view ID; taps on any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.btnAddNewDevice:
                final Intent i = new Intent(getApplicationContext(), WelcomeAddNewDeviceActivity.class);
                // Forwarded under the same key that WelcomeAddNewDeviceActivity reads, so its
                // Connection gets this PIN.
                i.putExtra("extra_pin", pin);
                startActivity(i);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btnSaasPassRecovery:
                final WarningDialog instance = WarningDialog.getInstance(getString(R.string.SAASPASSRECOVERY_TEXT), getString(R.string.EXISTINGUSER_RECOVERY_WARNING_DIALOG_TEXT));
                // RecoveryExistingUserStart runs from the dialog's positive button, so recovery
                // starts only after the user confirms the warning.
                instance.setOnPositiveClick(new RecoveryExistingUserStart());
                DialogControler.showDialog(this, instance);
                break;
        }
    }
}
