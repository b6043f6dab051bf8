/*
 * Decides where to navigate after a general error toast, based on the type of the hosting activity
 * and the shared Engine.TYPE_OF_BTN flag. SettingsRemoveDataActivity is always restarted in place.
 * A TYPE_OF_BTN of 1, or a host activity in the listed set of form or detail screens, stops all
 * further navigation. Otherwise, the capture screen restarts itself, and other screens may fall
 * back to the menu.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;

import com.fenvedex.saaspass.AccountDetailActivity;
import com.fenvedex.saaspass.AuthenticatorDetailedActivity;
import com.fenvedex.saaspass.BaseActivityWelcome;
import com.fenvedex.saaspass.CaptureActivity;
import com.fenvedex.saaspass.CompanyRegistrationActivity;
import com.fenvedex.saaspass.ComputerDomainActivity;
import com.fenvedex.saaspass.ComputerLoginDetailActivity;
import com.fenvedex.saaspass.EmailAddressAddActivity;
import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.MobileNumberAddActivity;
import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.NewProfileActivity;
import com.fenvedex.saaspass.PasswordManagerCreateActivity;
import com.fenvedex.saaspass.PasswordManagerEditActivity;
import com.fenvedex.saaspass.PublicServiceDetailsActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.SettingsCloneActivity;
import com.fenvedex.saaspass.SettingsRecoveryActivity;
import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.WelcomeAddNewDeviceActivity;
import com.fenvedex.saaspass.WelcomeMobileNumberRecovery;
import com.fenvedex.saaspass.WelcomeMobileNumberRecoveryVerify;
import com.fenvedex.saaspass.WelcomeRecoveryQuestionAnswerActivity;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public final class GeneralErrorDialogClick implements ToastInterface {
    private final Activity activity;

    public GeneralErrorDialogClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onToastShow() {
        // This check runs before the TYPE_OF_BTN test, so this screen is restarted even when the
        // flag is 1.
        if (activity instanceof SettingsRemoveDataActivity) {
            Intent intent = new Intent(activity.getApplicationContext(), SettingsRemoveDataActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            // The flag is reset only on this path and at the end of the method; both early returns
            // below leave it unchanged.
            Engine.getInstance().TYPE_OF_BTN = 0;
            return;
        }
        // When the flag is 1 the toast causes no navigation, and the flag stays 1.
        if (Engine.getInstance().TYPE_OF_BTN == 1) {
            return;
        }
        // These screens keep the user where they are after the error, so no navigation happens.
        if (activity instanceof SettingsRemoveDataActivity || activity instanceof PublicServiceDetailsActivity || activity instanceof ComputerLoginDetailActivity || activity instanceof SettingsCloneActivity || activity instanceof EmailAddressAddActivity || activity instanceof MobileNumberAddActivity || activity instanceof NewProfileActivity || activity instanceof MobileNumberEditActivity || activity instanceof WelcomeMobileNumberRecovery || activity instanceof WelcomeMobileNumberRecoveryVerify || activity instanceof WelcomeAddNewDeviceActivity || activity instanceof AccountDetailActivity || activity instanceof SettingsRecoveryActivity || activity instanceof WelcomeRecoveryQuestionAnswerActivity || activity instanceof PasswordManagerEditActivity || activity instanceof PasswordManagerCreateActivity || activity instanceof BaseActivityWelcome || activity instanceof CompanyRegistrationActivity || activity instanceof ComputerDomainActivity) {
            return;
        }
        Intent intent;
        // The capture screen restarts itself with no transition animation.
        if (activity instanceof CaptureActivity) {
            intent = new Intent(activity, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else if (!(activity instanceof MenuScreenActivity) && !(activity instanceof AuthenticatorDetailedActivity) && Engine.getInstance().isAskPinForPushLogin(Engine.getInstance().getContext())) {
            intent = new Intent(activity, MenuScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current screen is finished before the menu starts, so it is not left under the
            // menu.
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
        }
        Engine.getInstance().TYPE_OF_BTN = 0;
    }
}
