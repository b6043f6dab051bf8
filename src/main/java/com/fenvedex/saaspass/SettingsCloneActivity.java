/*
 * Shows a button that, after a PIN check, asks the server for a new clone code. onClick starts
 * EnterPinActivity for a result. onActivityResult calls generateCloneCode only when that result is
 * RESULT_OK, so within this class the request never runs without a confirmed PIN. The request
 * itself goes through Connection, the same pattern the settings list uses.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;

public final class SettingsCloneActivity extends BaseActivity implements View.OnClickListener {
    private Button generateCloneCode;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clone_saaspass_id_new);
        setTitleActionBar(getResources().getString(R.string.PG_CLONECODE_TIT));
        initSaasPassId();

        generateCloneCode = (Button) findViewById(R.id.add_existing_account_submit);
        generateCloneCode.setOnClickListener(this);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();

    }

    /**
     * We request the generation of a new clone code for this device.
     */
    public final void generateCloneCode() {
        Connection control = new Connection(this);
        // showDialog is given the request type before execute runs it by the enum's name.
        control.showDialog(RequestType.DEVICE_GENERATE_CLONE_CODE);
        control.execute(RequestType.DEVICE_GENERATE_CLONE_CODE.name());
    }

    @Override
    public final void onClick(View v) {
        if (v == generateCloneCode) {
            Intent intent = new Intent(getApplicationContext(), EnterPinActivity.class);
            intent.putExtra("isActivityForResult", true);
            intent.putExtra("isChangePin", false);
            // Request code 0 is never checked on return; any RESULT_OK triggers code generation.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        if (resultCode == RESULT_OK) {
            generateCloneCode();
        }
        super.onActivityResult(requestCode, resultCode, arg2);
    }

}
