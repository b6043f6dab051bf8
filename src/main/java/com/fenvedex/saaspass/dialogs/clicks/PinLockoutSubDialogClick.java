/*
 * After a PIN lockout dialog, unbinds the Engine's service and restarts the app at MainActivity
 * through the reset path.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.controlers.Engine;

public class PinLockoutSubDialogClick extends SuccessClick {

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        // The unbind uses the application context and runs before the restart.
        Engine.getInstance().doUnbindService(getActivity().getApplicationContext());
        BaseActivity.startNewMainActivityAfterReset(getActivity(), MainActivity.class);
    }

}
