/*
 * Deletes an authenticator after the user confirms. It sends an AUTHENTCATOR_DELETE request with
 * the authenticator id and account type, and shows the dialog for that request type first.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;

public class RemoveAuthenticatorOnPositiveClick extends SuccessClick {

    private final Long authId;
    private final String accountType;

    /**
     * Only the authenticator id and account type are kept from the arguments.
     */
    public RemoveAuthenticatorOnPositiveClick(final String userName, final Long authenticatorId,
            final String deviceId, final String action, final String accountType) {
        this.authId = authenticatorId;
        this.accountType = accountType;
    }

    @Override
    public final void onClick(final View v) {
        super.onClick(v);
        final Connection connection = new Connection(getActivity());
        connection.showDialog(RequestType.AUTHENTCATOR_DELETE);
        // The id is turned into text by string concatenation, so a null id is sent as the text
        // "null" rather than throwing.
        connection.execute(RequestType.AUTHENTCATOR_DELETE.toString(),
                "" + authId, accountType);
    }
}
