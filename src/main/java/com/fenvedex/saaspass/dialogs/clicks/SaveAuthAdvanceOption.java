/*
 * Applies the digit and algorithm chosen in the advanced options. It always sets them as the
 * activity result. For request code 1002, it also updates the authenticator key and sends an
 * AUTHENTICATOR_UPDATE to the server; otherwise it just finishes the activity.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;

public class SaveAuthAdvanceOption extends SuccessClick {

    private Authenticator authenticator;
    private String selectedAlgorithm;
    private String selectedDigit;
    /**
     * The request code that decides whether the change goes to the server (1002) or only back to
     * the calling activity.
     */
    private int request;

    public SaveAuthAdvanceOption(String selectedAlgorithm, String selectedDigit, int request,
            Authenticator authenticator) {
        this.selectedAlgorithm = selectedAlgorithm;
        this.selectedDigit = selectedDigit;
        this.request = request;
        this.authenticator = authenticator;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_SELECTED_ALGORITHM", selectedAlgorithm);
        returnIntent.putExtra("EXTRA_SELECTED_DIGIT", selectedDigit);
        // The result is set before any finish, so the caller receives both extras either way.
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        if (request == 1002) {
            // The digit text is parsed as an int: for example "6" becomes 6, while non-numeric
            // text throws NumberFormatException.
            authenticator.updateKey(Integer.parseInt(selectedDigit), selectedAlgorithm);
            Connection connection = new Connection(getActivity());
            connection.showDialog(RequestType.AUTHENTICATOR_UPDATE);
            // The update sends the whole authenticator. Its position order is username, id, app
            // name, key, account type, service URL, password, SSO flag as "1" or "0", display
            // name, note.
            connection.execute(RequestType.AUTHENTICATOR_UPDATE.toString(), authenticator.getUsername(), authenticator
                    .getAuthId().toString(), authenticator.getAppName(), authenticator
                    .getKey(getActivity().getApplicationContext()), authenticator.getAccountType(), authenticator
                    .getServiceUrl(), authenticator.getPassword(),
                    authenticator.getSsoEnabled() ? "1" : "0",
                    authenticator.getDisplayName(), authenticator.getNote());
        } else {
            // In the non-1002 path the activity closes right away, returning the result set above.
            getActivity().finish();
        }
    }
}
