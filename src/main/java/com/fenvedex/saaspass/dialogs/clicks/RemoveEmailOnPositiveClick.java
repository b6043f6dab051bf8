/*
 * Deletes an email address after the user confirms. The address goes to the Connection
 * constructor, so the request itself carries only the EMAIL_DELETE name.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;

public class RemoveEmailOnPositiveClick extends SuccessClick {

    private final EmailAddress account;

    public RemoveEmailOnPositiveClick(final EmailAddress emailAddress) {
        this.account = emailAddress;
    }

    @Override
    public final void onClick(final View v) {
        super.onClick(v);
        // The Connection is built with the EmailAddress, so execute needs no further arguments.
        final Connection connection = new Connection(getActivity(), account);
        connection.showDialog(RequestType.EMAIL_DELETE);
        connection.execute(RequestType.EMAIL_DELETE.name());
    }
}
