/*
 * Welcome screen that offers either activation ("Get started") or the existing-user path, and
 * carries the PIN to both. The PIN comes from the intent when arriving from the PIN fragment and
 * is then stored in Engine; otherwise it is read back from Engine. Back also sets Engine's
 * force-close flag.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RequestType;

public final class WelcomeActivity extends BaseActivityWelcome implements View.OnClickListener {


    public static final String EXTRA_PIN = "extra_pin";

    private boolean isFromPinFragment;
    private Button btnGetStarted;
    private LinearLayout alreadySPUser;
    private String pin;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        SetTitleActionBar(getResources().getString(R.string.WELCOMEPAGE_TIT));

        init();
    }

    private final void init() {


        // Registers this screen with Engine.
        Engine.getInstance().addActivity(this);

        isFromPinFragment = getIntent().getBooleanExtra("isFromPinFragment", false);


        // Engine holds the PIN, so it survives when this screen is reached without the extra.
        if (isFromPinFragment) {
            pin = getIntent().getStringExtra(EXTRA_PIN);
            Engine.getInstance().setPin(pin);
        } else {
            pin = Engine.getInstance().getPin();
        }


        btnGetStarted = (Button) findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(this);

        alreadySPUser = (LinearLayout) findViewById(R.id.alreadySPUser);
        alreadySPUser.setOnClickListener(this);


        // The inherited gesture field is assigned before onSwipeView is called.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();


    }


    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.alreadySPUser:
                Intent intent = new Intent(getApplicationContext(), WelcomeAlreadySPUserActivity.class);
                // The existing-user screen receives the same PIN under EXTRA_PIN.
                intent.putExtra(EXTRA_PIN, pin);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.btnGetStarted:
                /** ### Activation ### */
                Connection connection = new Connection(this);

                // The PIN must be set before execute, because the request runs with it.
                connection.setPin(pin);

                // The dialog is shown first and then the activation request starts, named by the
                // enum constant.
                connection.showDialog(RequestType.ACTIVATION);
                connection.execute(RequestType.ACTIVATION.name());
                break;

            default:
                break;
        }
    }


    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Runs after the default Back handling has already started finishing this screen.
        Engine.getInstance().setForceClose(true);
    }
}
