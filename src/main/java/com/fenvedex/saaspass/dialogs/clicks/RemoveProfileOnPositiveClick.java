/*
 * Deletes a profile after the user confirms, by sending a PROFILE_DELETE request with the profile
 * id.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;

public class RemoveProfileOnPositiveClick extends SuccessClick {

    private final Long profileId;

    /**
     * Only profileId is kept from the arguments.
     */
    public RemoveProfileOnPositiveClick(final String userName, final String deviceId, final Long profileId) {
        this.profileId = profileId;

    }

    @Override
    public final void onClick(final View v) {
        super.onClick(v);
        final Connection connection = new Connection(getActivity());
        connection.showDialog(RequestType.PROFILE_DELETE);
        // profileId.toString() throws NullPointerException if the id was null.
        connection.execute(RequestType.PROFILE_DELETE.name(), profileId.toString());
    }
}
