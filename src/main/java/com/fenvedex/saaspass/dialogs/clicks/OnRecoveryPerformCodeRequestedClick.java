/*
 * After a recovery code is requested, moves to the code verification screen, passing the recovery
 * phone number and PIN held by Engine.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.WelcomeMobileNumberRecoveryVerify;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class OnRecoveryPerformCodeRequestedClick implements ToastInterface {

    private final Activity activity;

    public OnRecoveryPerformCodeRequestedClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        Intent intent = new Intent(activity.getApplicationContext(), WelcomeMobileNumberRecoveryVerify.class);
        // Both values are read from the Engine singleton when the toast fires, so they must
        // already be set by the earlier recovery step.
        intent.putExtra("extra_recovery_phone_number", Engine.getInstance().getRecoveryPhoneNumber());
        intent.putExtra("extra_pin", Engine.getInstance().getPin());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing after the start removes this screen from the back stack.
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
