/*
 * Lets the user create a new profile, either by typing a name and picking one of their verified
 * email addresses or by importing data from a Facebook login. onCreate prepares the window and the
 * Facebook SDK. A background task then loads the verified emails from the local database, and only
 * afterwards does init() bind the views and click handlers, so no click handler runs before that
 * load is done. The isBackAllowed flag is shared by the click listener, the back key and the
 * Facebook callbacks. It is cleared when a Facebook login starts and set again when the login
 * succeeds, is cancelled or fails, or when onFacebookProfileRequestExecuted is called. Both paths
 * end by handing a request type name and string arguments to Connection.
 */
package com.fenvedex.saaspass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ProfileListener;
import com.fenvedex.saaspass.model.EmailAddress;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class NewProfileActivity extends BaseActivity implements ProfileListener.FacebookProfile {

    /**
     * Filled off the main thread by InitInBackground; selectedEmail is an index into this list.
     */
    private List<EmailAddress> listVerifiedEmails;
    private CallbackManager callbackManager;
    private NewProfileActivity currentActivity;

    private TextView txtEmailID;
    private EditText txtProfileName;
    private Listener clickListener;
    private RelativeLayout emailSelector;
    private TextView txtEmailSelectorText;
    private Button btnSaveProfile;
    private TextView txtProfileNameTitle;
    private LinearLayout fbLogin;

    /**
     * Read permissions requested when the Facebook login starts; passed unchanged to LoginManager.
     */
    List<String> permissionNeeds =
            Arrays.asList("user_photos", "user_about_me", "email", "user_birthday", "user_friends",
                    "user_hometown", "user_location", "user_relationships",
                    "user_relationship_details", "user_website", "user_education_history",
                    "user_interests", "user_work_history", "user_likes");

    /**
     * False only while a Facebook login is running; while false, clicks on the three controls and
     * the back key are ignored.
     */
    private boolean isBackAllowed = true;
    /**
     * Index into listVerifiedEmails chosen in the email dialog; -1 means nothing chosen yet, which
     * ShowSaveProfileActivity treats as invalid.
     */
    private int selectedEmail = -1;
    /**
     * JSON text of the Graph "me" result, sent as the first argument of the PROFILE_FACEBOOK_ADD
     * request.
     */
    private String userInfoFb = "";
    /**
     * Whole Graph response JSON wrapped as {"data": ...}, sent as the second argument of
     * PROFILE_FACEBOOK_ADD.
     */
    private String userInterestsFb = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // ColorDrawable(0) is fully transparent, so the window itself paints no background colour.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The SDK is initialised and given the app id before any LoginManager call is made.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationId(getString(R.string.app_ID));
        setContentView(R.layout.new_profile);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitleActionBar(getResources().getString(R.string.ADD_PROFILE_TIT));
        initSaasPassId();
        // View binding waits for the email list; init() runs from onPostExecute once the database
        // read is done.
        new InitInBackground().execute();
    }

    /**
     * doInBackground runs the database read off the main thread, and onPostExecute runs on the
     * main thread, where init() can safely touch views.
     */
    private class InitInBackground extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            listVerifiedEmails = DBController.getVerifiedEmails(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            init();
        }
    }

    private void init() {
        this.clickListener = new Listener();
        this.txtEmailID = (TextView) findViewById(R.id.txtEmailID);
        this.txtEmailSelectorText = (TextView) findViewById(R.id.txtEmailSelectorText);
        this.txtProfileNameTitle = (TextView) findViewById(R.id.txtProfileNameTitle);
        this.btnSaveProfile = (Button) findViewById(R.id.btnSaveProfile);
        btnSaveProfile.setOnClickListener(clickListener);
        fbLogin = (LinearLayout) findViewById(R.id.add_new_email_submit);
        this.emailSelector = (RelativeLayout) findViewById(R.id.emailSelector);
        this.emailSelector.setOnClickListener(clickListener);
        this.fbLogin.setOnClickListener(clickListener);

        this.txtProfileName = (EditText) findViewById(R.id.txtProfileName);
        // Tapping the name field restores its normal title colour and background, undoing the
        // error styling set by ShowSaveProfileActivity.
        this.txtProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtProfileNameTitle.setTextColor(getResources().getColor(R.color.dark_blue_sp));

                // The two-argument getDrawable is used only from Lollipop on; older versions take
                // the single-argument getDrawable and setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    txtProfileName.setBackground(getResources().getDrawable(
                            R.drawable.sp_edit_text_selector, null));
                } else {
                    txtProfileName.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sp_edit_text_selector));
                }
            }
        });
        // gesture is not declared in this class, so it comes from BaseActivity; it is assigned
        // here before onSwipeView runs.
        gesture = (android.gesture.GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
        // signInWithFacebook registers its login callback on this manager, and onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void onFacebookProfileRequestExecuted() {
        // Lets clicks and the back key work again once the Facebook profile request is reported
        // done.
        isBackAllowed = true;
    }

    /**
     * All three handled controls are ignored while isBackAllowed is false, so a second tap cannot
     * start a parallel login or save.
     */
    private class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isBackAllowed) {
                switch (v.getId()) {
                    case R.id.btnSaveProfile:
                        ShowSaveProfileActivity();
                        break;
                    case R.id.emailSelector:
                        ShowEmailDialog();
                        break;
                    case R.id.add_new_email_submit:
                        // Cleared before the login starts; the Facebook callbacks set it back.
                        isBackAllowed = false;
                        initFacebookLogin();
                        break;
                }
            }
        }
    }

    /**
     * Checks both inputs and marks each failing one in the error colour, so the user sees every
     * problem at once; PROFILE_ADD is sent only if both checks pass.
     */
    private void ShowSaveProfileActivity() {
        boolean valid = true;
        if (selectedEmail == -1) {

            txtEmailSelectorText.setTextColor(ContextCompat.getColor(
                    this, R.color.error_text));
            txtEmailID.setTextColor(ContextCompat.getColor(
                    this, R.color.error_text));
            valid = false;
        }

        // Rejects an empty name or one that starts with a space; " Work" fails, while "Work "
        // passes.
        if ((txtProfileName.getText().length() == 0) ||
                txtProfileName.getText().toString().startsWith(" ")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                txtProfileName.setBackground(getResources().getDrawable(
                        R.drawable.validation_edit_text, null));
            } else {
                txtProfileName.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.validation_edit_text));
            }

            txtProfileNameTitle.setTextColor(ContextCompat.getColor(
                    this, R.color.error_text));

            valid = false;
        }

        if (valid) {
            Connection con = new Connection(this);
            con.showDialog(RequestType.PROFILE_ADD);
            // Arguments in order: request name, typed profile name, the selected entry's email id
            // turned into a string by appending "", and the CUSTOM source name.
            con.execute(RequestType.PROFILE_ADD.name(),
                    txtProfileName.getText().toString(), listVerifiedEmails.get(selectedEmail).getEmailId() +
                            "",
                    ProfileSourceEnum.CUSTOM.name());
        }
    }

    private void ShowEmailDialog() {
        // With no verified emails there is nothing to choose from, so an error dialog is shown
        // instead of the picker.
        if (listVerifiedEmails.size() == 0) {
            ErrorDialog.getInstance(this, getString(R.string.PROFILE_NO_VERIFIED_EMAIL_TEXT));
            return;
        }

        // Items keep the list order, so the dialog's index maps straight back to
        // listVerifiedEmails; picking the second address sets selectedEmail to 1.
        String[] items = new String[listVerifiedEmails.size()];
        for (int i = 0; i < listVerifiedEmails.size(); i++) {
            items[i] = listVerifiedEmails.get(i).getEmailAddress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.PROFILE_CHOOSE_EMAIL_LBL));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an address also returns both labels from the error colour to their
                // normal colours.
                txtEmailSelectorText.setText(items[which]);
                selectedEmail = which;
                txtEmailSelectorText.setTextColor(
                        getResources().getColor(R.color.black));
                txtEmailID.setTextColor(
                        getResources().getColor(R.color.dark_gray));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts a login with the read permissions. On success it requests the listed "me" fields,
     * then sends the results to the server as PROFILE_FACEBOOK_ADD.
     */
    private void signInWithFacebook() {

        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Bundle parameters = new Bundle();
                        // Comma-separated field list for the Graph "me" request.
                        parameters.putString("fields", "id, first_name, last_name ,name, email," +
                                " gender, birthday");
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                                        // Only an error-free response is used: userInfoFb becomes
                                        // the object's JSON text, and the full response JSON is
                                        // wrapped under a "data" key.
                                        if (response.getError() == null) {
                                            userInfoFb = String.valueOf(object);
                                            String permissionStr = String.valueOf(response.getJSONObject());
                                            userInterestsFb = "{\"data\":" + permissionStr + "}";

                                            // Skipped when the activity is finishing, because
                                            // Connection shows a dialog tied to this activity.
                                            if (!currentActivity.isFinishing()) {
                                                Connection con = new Connection(NewProfileActivity.this);
                                                con.showDialog(RequestType.PROFILE_FACEBOOK_ADD);
                                                con.execute(RequestType.PROFILE_FACEBOOK_ADD.name(), userInfoFb, userInterestsFb);
                                            }
                                        }
                                    }
                                });
                        request.setParameters(parameters);
                        request.executeAsync();
                        // The flag is restored and the session is logged out right after the
                        // request is queued; the request was built with the token already fetched.
                        isBackAllowed = true;
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onCancel() {
                        // Each failed or cancelled outcome logs out and re-enables the controls,
                        // so the screen never stays locked.
                        LoginManager.getInstance().logOut();
                        isBackAllowed = true;
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LoginManager.getInstance().logOut();
                        isBackAllowed = true;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a Facebook login is running.
        if (!isBackAllowed) {
            return;
        }
        super.onBackPressed();
    }

    private void initFacebookLogin() {
        signInWithFacebook();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the activity is finishing, the result is not forwarded.
        if (this.isFinishing()) {
            return;
        }
        // Passing the result on lets the Facebook SDK deliver the login outcome to the callback
        // registered in signInWithFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
