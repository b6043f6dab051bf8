/*
 * Shows the phone number passed in the intent next to a verification code field, and closes when
 * the cancel button is tapped. init runs once from onCreate and wires the cancel button and the
 * base class's swipe gesture overlay.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.model.Phone;

public final class MobileNumberRecoveryActivity extends BaseActivity implements OnClickListener {

    private EditText txtVerificationCode;
    private TextView txtMobileNumber;
    private Button btnCancle;
    private Phone phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.mobile_number_recovery);
        setTitleActionBar(getResources().getString(R.string.MOBILE_NUMBER_TEXT));

        init();
    }

    private void init() {

        Intent intent = getIntent();
        phone = intent.getParcelableExtra(MobileNumberEditActivity.PHONE_OBJECT);

        // The number text is set only when a Phone extra was sent; otherwise the layout's own text
        // stays.
        if (phone != null) {
            txtMobileNumber = (TextView) findViewById(R.id.txtMobileNumber);
            txtMobileNumber.setText(phone.getPhoneNumber());
        }
        txtVerificationCode = (EditText) findViewById(R.id.txtVerificationCode);
        btnCancle = (Button) findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(this);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancle:
                finish();
                // Called right after finish, this replaces the default exit animation with the
                // left-push pair.
                overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
                break;
        }
    }
}
