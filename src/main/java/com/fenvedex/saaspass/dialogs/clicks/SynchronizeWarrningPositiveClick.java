/*
 * Confirms a synchronization warning: after the dialog is dismissed it flags a version update in
 * Engine and starts a FULL_DATA_SYNCHRONIZATION request with its progress dialog.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RequestType;

public class SynchronizeWarrningPositiveClick extends SuccessClick {

    @Override
    public final void onClick(View v) {
        super.onClick(v);

        Activity activity = getActivity();
        // Set before execute so the flag is already in place when the request runs.
        Engine.getInstance().setIsVersionUpdate(true);

        Connection connection = new Connection(activity);
        connection.showDialog(RequestType.FULL_DATA_SYNCHRONIZATION);
        connection.execute(RequestType.FULL_DATA_SYNCHRONIZATION.toString());

    }
}
