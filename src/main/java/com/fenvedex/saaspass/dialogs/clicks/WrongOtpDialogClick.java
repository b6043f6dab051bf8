/*
 * After a wrong OTP toast, records the class name of MenuScreenActivity under the DEFAULT key in
 * the myCustomSharedPrefs store. A CaptureActivity host is then sent to the menu through
 * menuActivity(true), while any other host only gets the saved value.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;

import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class WrongOtpDialogClick implements ToastInterface {

    private final Activity activity;

    public WrongOtpDialogClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        new SPController(activity.getApplicationContext(), "myCustomSharedPrefs").save(
                "DEFAULT", MenuScreenActivity.class.getName());
        if (activity instanceof CaptureActivity) {
            ((CaptureActivity) activity).menuActivity(true);
        }

    }
}
