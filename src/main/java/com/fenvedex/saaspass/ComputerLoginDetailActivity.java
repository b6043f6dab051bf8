/*
 * Shows one computer-login authenticator, received as an intent extra, and lets the user edit its
 * password and flip two switches: auto-login and storing the password on the server. The
 * auto-login switch sends a request and only flips locally when an XMPP message arrives through
 * onXmppMessageReceived. The store-password switch changes local state only, and counts as an
 * unsaved edit while its tag differs from the baseline captured in onResume. Save sends a
 * manage-password request; the password is kept in the local database instead whenever server
 * storage is off. The back key checks the password text and the edit flag before leaving.
 */
package com.fenvedex.saaspass;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveAuthPassword;
import com.fenvedex.saaspass.enums.ComputerManageAutoLoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.RestComputerManageAutoLogin;
import com.fenvedex.saaspass.model.RestPublicServices;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

public final class ComputerLoginDetailActivity extends BaseActivity implements XmppResponseListener {

    private ImageView img;
    private Authenticator auth;
    private TextView txtComputerName;
    private TextView txtComputerUserName;
    private LinearLayout llPassword;
    private EditText txtPassword;
    private ImageView imgConnectorAutoLogin;
    private ImageView imgStorePasswordOnServer;
    private TextView txtSwitchLbl;
    private Button btnSave;
    private TextView lblPassword;
    private TextView tvDescription1;
    private TextView tvDescription2;
    private View rlStorePasswordOnServer;
    /**
     * Large icon resource copied from the authenticator in init; stays 0 when no authenticator was
     * passed.
     */
    private int imageResourceID = 0;
    /**
     * Shared click handler for save, the password field and both switches; it is created only
     * inside the auth != null branch of init.
     */
    private Listener listener;
    /**
     * Tag of the store-password switch recorded in onResume, kept as the unchanged baseline that
     * decides whether the switch has been edited since the screen was shown.
     */
    private String getStorePassOnServerImgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this call stays ahead of
        // the layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.computer_login_detail);
        setTitleActionBar(getString(R.string.PERSONAL_COMPUTERLOGIN_TIT_LBL));
        init();
    }

    void init() {
        // The authenticator is read as a parcelable under extra_authenticator; later handlers read
        // and change this same instance.
        auth = getIntent().getExtras().getParcelable("extra_authenticator");
        this.txtComputerUserName = (TextView) findViewById(R.id.txtComputerUserName);
        this.txtComputerName = (TextView) findViewById(R.id.txtComputerName);
        this.img = (ImageView) findViewById(R.id.imgAuthIcon);
        this.llPassword = (LinearLayout) findViewById(R.id.llPassword);
        this.txtPassword = (EditText) findViewById(R.id.txtPassword);
        this.imgConnectorAutoLogin = (ImageView) findViewById(R.id.imgConnectorAutoLogin);
        this.imgStorePasswordOnServer = (ImageView) findViewById(R.id.imgStorePasswordOnServer);
        this.rlStorePasswordOnServer = findViewById(R.id.rlStorePasswordOnServer);
        this.txtSwitchLbl = (TextView) findViewById(R.id.txtSwitchLbl);
        this.btnSave = (Button) findViewById(R.id.btnSave);
        this.lblPassword = (TextView) findViewById(R.id.lblPassword);
        this.tvDescription1 = (TextView) findViewById(R.id.tvDescription1);
        this.tvDescription2 = (TextView) findViewById(R.id.tvDescription2);
        this.gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        onSwipeView();

        if (auth != null) {
            this.txtComputerName.setText(auth.getUsername());
            this.imageResourceID = auth.getImageLargeResourceID();
            this.img.setImageResource(this.imageResourceID);
            this.txtPassword.setText(auth.getPassword());
            listener = new Listener();

            txtComputerUserName.setText(auth.getComputerName());
            // Single and double asterisks tie the password label and the auto-login label to the
            // matching footnote hints set just below.
            lblPassword
                    .setText(getString(R.string.PERSONAL_COMPUTERLOGIN_PASSWORD_LBL)
                            + "*");
            txtSwitchLbl
                    .setText(getString(R.string.DESKTOPCONNECTOR_AUTOLOGIN_SWITCH_LBL)
                            + "**");

            tvDescription1.setText("*"
                    + getString(R.string.PERSONAL_COMPUTERLOGIN_HINT_LBL));
            tvDescription2
                    .setText("**"
                            + getString(R.string.DESKTOPCONNECTOR_AUTOLOGIN_SWITCH_HINT_LBL));

            imgConnectorAutoLogin.setOnClickListener(listener);
            rlStorePasswordOnServer.setOnClickListener(listener);
            // Initial switch image follows the stored auto-login flag; onResume repeats this each
            // time the screen returns.
            if (auth.getAllowAutoLogin()) {
                imgConnectorAutoLogin.setImageResource(R.drawable.switch_on);
            } else {
                imgConnectorAutoLogin.setImageResource(R.drawable.switch_off);
            }
        }


        btnSave.setOnClickListener(listener);
        txtPassword.setOnClickListener(listener);

        txtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // touch on the right compound drawable toggles password visibility
                    if (event.getX() >= (txtPassword.getRight() - txtPassword.getCompoundDrawables()[2].getBounds().width())) {
                        // When the input type equals 129 the field switches to a visible-password
                        // type with the show icon; any other type switches to a masked password
                        // type with the hidden icon, so repeated taps on the icon alternate.
                        if (txtPassword.getInputType() == 129) {
                            txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.passwordshow, 0);
                        } else {
                            txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.passwordhidden, 0);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so normal click handling and cursor
                // placement still run after the toggle.
                return false;
            }
        });
    }

    /**
     * The response content is not inspected: each arriving message flips the local auto-login flag
     * and redraws the switch. For example, flag false, a request is sent asking for true, the
     * message arrives, the flag becomes true and switch_on is shown.
     */
    @Override
    public void onXmppMessageReceived(String from, MainResponse response) {
        auth.setAllowAutoLogin(!auth.getAllowAutoLogin());
        if (auth.getAllowAutoLogin()) {
            imgConnectorAutoLogin
                    .setImageResource(R.drawable.switch_on);
        } else {
            imgConnectorAutoLogin.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Redraws both switches from the authenticator whenever the screen comes to the foreground,
     * then records the store-password tag as the baseline for change detection.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (auth != null) {
            if (auth.getAllowAutoLogin()) {
                imgConnectorAutoLogin
                        .setImageResource(R.drawable.switch_on);
            } else {
                imgConnectorAutoLogin.setImageResource(R.drawable.switch_off);
            }
            updateStorePasswordBtn();
            // Must come after updateStorePasswordBtn so the tag read here matches the current
            // flag; the rlStorePasswordOnServer click compares against it.
            getStorePassOnServerImgName = imgStorePasswordOnServer.getTag().toString();

        }

    }

    /**
     * The tag mirrors the shown image as text, so the switch state can later be compared as a
     * string; an ImageView gives no way to read back which resource it shows.
     */
    private void updateStorePasswordBtn() {
        if (auth.getStorePasswordOnServer()) {
            imgStorePasswordOnServer
                    .setImageResource(R.drawable.switch_on);
            imgStorePasswordOnServer.setTag("switch_on");

        } else {
            imgStorePasswordOnServer
                    .setImageResource(R.drawable.switch_off);
            imgStorePasswordOnServer.setTag("switch_off");

        }
    }

    /**
     * The form counts as dirty when the typed text differs from a stored password, when text was
     * typed and none is stored, or when the edit flag is set. Example: no stored password, an
     * empty field and no switch change go straight back. A dirty form shows a dialog whose
     * positive action saves via SaveAuthPassword and whose discard action gets a null argument.
     */
    @Override
    public void onBackPressed() {
        // Looks the field up into a local that the save action captures.
        final EditText txtPassword = findViewById(R.id.txtPassword);
        if ((!txtPassword.getText().toString().equals(auth.getPassword()) &&
                auth.getPassword() != null) ||
                (txtPassword.getText().toString().length() > 0 && auth.getPassword() == null)
                || isEditForms()) {
            // show popup for discard or save changes
            WarningDialogEditForms warningDialogEditForms = WarningDialogEditForms.getInstance(
                    getString(R.string.REMOVE_DATA_WARNING_TIT), getString(R.string.UNSAVED_CHANGES_MSG)
            );

            warningDialogEditForms.setOnPositiveClick(new SaveAuthPassword(this, auth, txtPassword));
            warningDialogEditForms.setOnDiscardClick(new DiscardChanges(null));
            DialogControler.showDialog(currentActivity, warningDialogEditForms);
        } else {
            super.onBackPressed();
        }
    }

    class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only a non-empty password is saved; empty input marks the label and field in the
                // error style, which the txtPassword case clears on the next tap.
                case R.id.btnSave: {
                    if (txtPassword.getText().length() > 0) {
                        setIsEditForms(false);
                        Connection connection = new Connection(
                                ComputerLoginDetailActivity.this);

                        // The flag is read before the branch so the request carries the
                        // store-on-server setting as it stands at save time.
                        boolean storePasswordOnServer = auth.getStorePasswordOnServer();
                        String password = txtPassword.getText().toString();

                        // With server storage off, the password is written to the authenticator
                        // and the local database, and the request goes out with an empty password.
                        // Example: flag false, typed value kept locally, request built as (false,
                        // empty, authId). With the flag on, the typed text itself goes into the
                        // request.
                        if (!auth.getStorePasswordOnServer()) {
                            auth.setPassword(ComputerLoginDetailActivity.this, password);
                            auth.savePasswordTodataBase(ComputerLoginDetailActivity.this);
                            password = "";
                        }

                        RestPublicServices.PublicUserAccountManagePasswordRequest request = new RestPublicServices.PublicUserAccountManagePasswordRequest(
                                storePasswordOnServer, password, auth.getAuthId());

                        String json = Connection.getGson().toJson(request);
                        connection.showDialog(RequestType.PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD);
                        connection.execute(RequestType.PUBLIC_USER_ACCOUNT_MANAGE_PASSWORD.name(),
                                json);

                        // Hands the edited authenticator to the engine and raises its log-server
                        // and authenticator update flags.
                        Engine.getInstance().setCurrentAuth(auth);
                        Engine.getInstance().setLogServUpdate(true);
                        Engine.getInstance().setAuthUpdate(true);
                    } else {
                        lblPassword.setTextColor(getResources().getColor(
                                R.color.error_text));
                        txtPassword
                                .setBackgroundDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.validation_edit_text));
                    }
                    break;
                }

                case R.id.imgConnectorAutoLogin: // toggle auto login
                {
                    // The local flag is not touched here: the request asks for the negated value,
                    // and the flag and switch image change only in onXmppMessageReceived.
                    Connection connection = new Connection(
                            ComputerLoginDetailActivity.this);
                    connection
                            .showDialog(RequestType.COMPUTER_MANAGE_AUTO_LOGIN);
                    RestComputerManageAutoLogin.Request request = new RestComputerManageAutoLogin.Request(
                            ComputerManageAutoLoginType.PUBLIC_USER_ACCOUNT.getType(), auth.getAuthId(),
                            !auth.getAllowAutoLogin(), null);

                    String json = Connection.getGson().toJson(
                            request);
                    connection.execute(
                            RequestType.COMPUTER_MANAGE_AUTO_LOGIN.name(), json);
                    break;
                }

                // This switch changes local state only until save; the edit flag stays set only
                // while the tag differs from the onResume baseline. Example: baseline switch_off,
                // one tap gives switch_on and edit true, a second tap returns to switch_off and
                // edit false.
                case R.id.rlStorePasswordOnServer: {
                    auth.setStorePasswordOnServer(!auth.getStorePasswordOnServer());
                    updateStorePasswordBtn();
                    if (imgStorePasswordOnServer.getTag().toString().equals(getStorePassOnServerImgName)) {
                        setIsEditForms(false);
                    } else {
                        setIsEditForms(true);
                    }

                    break;
                }

                // Tapping the field restores the normal label color and background after a failed
                // save.
                case R.id.txtPassword: {
                    lblPassword.setTextColor(getResources().getColor(
                            R.color.black));
                    txtPassword.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sp_edit_text_selector));
                    break;
                }
            }
        }
    }
}
