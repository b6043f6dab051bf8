/*
 * Saves a password the user entered for an authenticator. If the authenticator does not keep its
 * password on the server, the password is stored locally and an empty string is sent. In both
 * cases a PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD request goes out as JSON, and Engine flags mark the
 * current authenticator as updated.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.RestPublicServices;

public class SaveAuthPassword extends SuccessClick {

    private Activity activity;
    private EditText password;
    private Authenticator authenticator;

    public SaveAuthPassword(Activity activity, Authenticator authenticator, EditText password) {
        super();
        this.activity = activity;
        this.password = password;
        this.authenticator = authenticator;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clears the edit-form flag on BaseActivity before validating.
        BaseActivity.setIsEditForms(false);
        // An empty field skips the request and only marks the input invalid.
        if (password.getText().length() > 0) {
            Connection connection = new Connection(activity);
            // The flag is read once and sent with the request, telling the server where the
            // password lives.
            boolean storePasswordOnServer = authenticator.getStorePasswordOnServer();
            String password = this.password.getText().toString();
            // For local storage, the password is saved to the database and blanked. So typing
            // "abc" sends "" with the flag false.
            if (!authenticator.getStorePasswordOnServer()) {
                authenticator.setPassword(activity, password);
                authenticator.savePasswordTodataBase(activity);
                password = "";
            }
            RestPublicServices.PublicUserAccountManagePasswordRequest request = new RestPublicServices.PublicUserAccountManagePasswordRequest(
                    storePasswordOnServer, password, authenticator.getAuthId());
            // The request object is serialized with Connection's shared Gson instance.
            String jsonData = Connection.getGson().toJson(request);
            connection.showDialog(RequestType.PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD);
            connection.execute(RequestType.PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD.name(), jsonData);
            // The Engine update flags are set right after execute starts, not when the request
            // completes.
            Engine.getInstance().setCurrentAuth(authenticator);
            Engine.getInstance().setLogServUpdate(true);
            Engine.getInstance().setAuthUpdate(true);
        } else {
            // Here password refers to the EditText field, since the String local exists only
            // inside the if block.
            password.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.validation_edit_text));
        }
    }
}
