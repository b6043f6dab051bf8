/*
 * Removes the phone number shown by SettingsRemoveDataActivity. If the number is used for
 * recovery, it sends a recovery request with the delete-number confirmation code; otherwise it
 * sends a plain PHONE_DELETE request.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.SettingsRemoveDataActivity;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Phone;

public class RemovePhoneNumberOnPositiveClick extends SuccessClick {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The cast needs the host to be a SettingsRemoveDataActivity, or it throws
        // ClassCastException.
        Phone phone = ((SettingsRemoveDataActivity) getActivity()).getPhone();
        // A recovery phone goes through PHONE_RECOVERY, so the recovery setting is handled along
        // with the deletion.
        if (phone.isUsedForRecovery()) {
            Connection connection = new Connection(getActivity(), phone);
            connection.showDialog(RequestType.PHONE_RECOVERY);
            connection.execute(RequestType.PHONE_RECOVERY.name(), RecoveryConfirmationStatus.DELETE_NUMBER
                    .getConfirmationCode().toString());
        } else {
            final Connection connection = new Connection(getActivity(), phone);
            connection.showDialog(RequestType.PHONE_DELETE);
            connection.execute(RequestType.PHONE_DELETE.name());
        }
    }
}
