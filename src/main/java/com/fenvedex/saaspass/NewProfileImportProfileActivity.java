/*
 * Shows one profile received in the launching Intent under "profile_obj". It offers four actions:
 * open it in ProfileViewActivity, copy it, switch whether it is the default, and sync it with data
 * from a Facebook login. Copy, default and sync each send a request through Connection. When an
 * XMPP response arrives, the profile is reloaded from the local database, and the toggle and a
 * success message follow the stored default state. As on the new-profile screen, isBackAllowed
 * blocks the buttons and the back key while a Facebook login is running.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ProfileListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class NewProfileImportProfileActivity extends BaseActivity
        implements ProfileListener.FacebookProfile, XmppResponseListener {

    /**
     * Profile shown on screen; replaced by a fresh database copy on each XMPP response.
     */
    private Profile tmpProfile;
    private TextView txtPutProfileName;
    private TextView txtPutProfileEmail;
    private Button btnViewProfile;
    private Button btnCopyProfile;
    private Button btnSyncProfile;
    private ToggleButton togBtnDefault;
    private Listener listener;

    /**
     * Created anew on each sync tap in signInWithFacebook; onActivityResult forwards login results
     * to it.
     */
    private CallbackManager callbackManager;
    private NewProfileImportProfileActivity currentActivity;

    /**
     * Read permissions requested when a sync login starts.
     */
    List<String> permissionNeeds =
            Arrays.asList("user_photos", "user_about_me", "email", "user_birthday", "user_friends",
                    "user_hometown", "user_location", "user_relationships",
                    "user_relationship_details", "user_website", "user_education_history",
                    "user_interests", "user_work_history", "user_likes");

    /**
     * Strings filled from the Graph response and sent as the two data arguments of
     * PROFILE_FACEBOOK_SYNC.
     */
    private String userInfoFb = "";
    private String userInterestsFb = "";

    /**
     * False only while a sync login runs; gates the button listener and the back key.
     */
    private boolean isBackAllowed = true;

    private Connection con;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.imported_profile_layout);
        init();
    }

    private void init() {
        currentActivity = this;

        // The profile comes in as a Parcelable extra under "profile_obj", the same key
        // ShowViewProfile uses when passing it on.
        tmpProfile =
                ((Profile) getIntent().getParcelableExtra("profile_obj"));

        setTitleActionBar(tmpProfile.getProfileName());
        txtPutProfileName = (TextView) findViewById(R.id.txtGetProfileName);
        txtPutProfileEmail = (TextView) findViewById(R.id.txtGetProfileEmail);
        btnViewProfile = (Button) findViewById(R.id.btnViewProfile);
        btnCopyProfile = (Button) findViewById(R.id.btnCopyProfile);
        btnSyncProfile = (Button) findViewById(R.id.btnSyncProfile);
        togBtnDefault = (ToggleButton) findViewById(R.id.togBtnDefault);

        this.gesture = (android.gesture.GestureOverlayView) findViewById
                (R.id.gestureOverlayView1);
        onSwipeView();

        if (tmpProfile != null) {
            txtPutProfileName.setText(tmpProfile.getProfileName());
            txtPutProfileEmail.setText(tmpProfile.getEmail());
            togBtnDefault.setChecked(tmpProfile.isDefault());

            // Sync is hidden for Active Directory profiles, matched by comparing status codes.
            if (tmpProfile.getType().getStatusCode().equals(ProfileSourceEnum.ACTIVE_DIRECTORY.getStatusCode())) {
                btnSyncProfile.setVisibility(View.GONE);
            }
        }

        listener = new Listener();
        btnViewProfile.setOnClickListener(listener);
        btnCopyProfile.setOnClickListener(listener);
        btnSyncProfile.setOnClickListener(listener);

        // A ToggleButton has already flipped when onClick runs, so isChecked is the requested new
        // state, sent as "true" or "false" along with the profile id.
        togBtnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Connection con = new Connection(NewProfileImportProfileActivity.this);
                con.showDialog(RequestType.PROFILE_SET_IS_DEFAULT);
                con.execute(RequestType.PROFILE_SET_IS_DEFAULT.name(),
                        tmpProfile.getProfileId().toString(), togBtnDefault.isChecked() + "");
            }
        });
    }

    /**
     * Ignores the message contents and rereads the profile by id, so the toggle shows the stored
     * default state rather than the tapped one.
     */
    @Override
    public void onXmppMessageReceived(String messageData, MainResponse mainObj) {
        tmpProfile = DBController.getProfileById(this, tmpProfile.getProfileId());
        // Copied into a final local so the Runnable can read it; view changes go through
        // runOnUiThread to run on the main thread.
        final boolean isDefaultProfile = tmpProfile.isDefault();
        this.runOnUiThread(new Runnable() {
            public void run() {
                togBtnDefault.setChecked(isDefaultProfile);
                if (isDefaultProfile) {
                    SuccessDialog.getInstance(NewProfileImportProfileActivity.this,
                            getString(R.string.PROFILE_SET_DEFAULT_MSG));
                } else {
                    SuccessDialog.getInstance(NewProfileImportProfileActivity.this,
                            getString(R.string.PROFILE_TURNOFF_DEFAULT_MSG));
                }
            }
        });
    }

    /**
     * Taps are ignored while a sync login is running.
     */
    private class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isBackAllowed) {
                switch (v.getId()) {
                    case R.id.btnViewProfile:
                        ShowViewProfile();
                        break;
                    case R.id.btnCopyProfile:
                        CopyProfile();
                        break;
                    case R.id.btnSyncProfile:
                        // Cleared before the login; every login callback sets it again.
                        isBackAllowed = false;
                        signInWithFacebook();
                        break;
                }
            }
        }
    }

    /**
     * Passes the same profile under the same key and slides the next screen in from the right.
     */
    private void ShowViewProfile() {
        Intent intent = new Intent(this, ProfileViewActivity.class);
        intent.putExtra("profile_obj", tmpProfile);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sends PROFILE_COPY with just the profile id as a string.
     */
    private void CopyProfile() {
        Connection connection = new Connection(this);
        connection.showDialog(RequestType.PROFILE_COPY);
        connection.execute(RequestType.PROFILE_COPY.name(), tmpProfile.getProfileId().toString());
    }

    /**
     * A fresh CallbackManager is made before each login. The "me" request uses the token from the
     * login result, and its data is sent as PROFILE_FACEBOOK_SYNC.
     */
    private void signInWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, first_name, last_name ,name, email," +
                                " gender, birthday");
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                                        // Only an error-free response is used; the full response
                                        // JSON is wrapped under a "data" key.
                                        if (response.getError() == null) {
                                            userInfoFb = String.valueOf(object);
                                            String permissionStr = String.valueOf(response.getJSONObject());
                                            userInterestsFb = "{\"data\":" + permissionStr + "}";

                                            // Skipped when the activity is finishing, because
                                            // Connection shows a dialog tied to this activity.
                                            if (!currentActivity.isFinishing()) {
                                                Connection con = new Connection(NewProfileImportProfileActivity.this);
                                                con.showDialog(RequestType.PROFILE_FACEBOOK_SYNC);
                                                con.execute(RequestType.PROFILE_FACEBOOK_SYNC.name(), userInfoFb, userInterestsFb);
                                            }

                                        }
                                    }
                                });
                        request.setParameters(parameters);
                        request.executeAsync();
                        // The flag is restored and the session is logged out once the request is
                        // queued.
                        isBackAllowed = true;
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both re-enable the controls and log out.
                        isBackAllowed = true;
                        LoginManager.getInstance().logOut();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        isBackAllowed = true;
                        LoginManager.getInstance().logOut();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When finishing, the result is not forwarded; otherwise it goes to the manager so the SDK
        // can run the registered login callback.
        if (this.isFinishing()) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a sync login is running.
        if (!isBackAllowed) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onFacebookProfileRequestExecuted() {
        // Unlocks the screen when the Facebook profile request is reported done.
        isBackAllowed = true;
    }
}
