/*
 * Shows one stored authenticator: its live one-time code with a countdown for each period, plus
 * editable username, password, note and service URL fields, and buttons that open the service with
 * the code copied. onCreate calls init, which reads the Authenticator from the launching intent
 * and looks up its public service; when there is none, the entry is treated as custom. init then
 * fills the views, sets visibility rules and starts MyCountDownTimer, whose onFinish regenerates
 * the code through getOTP and starts a fresh timer. The inner Listener sends saves through
 * Connection, and onXmppMessageReceived reloads the record afterwards. onBackPressed uses
 * isEditInfoNotSaved to catch unsaved edits.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.EmailPhonePicker;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupPref;
import com.fenvedex.saaspass.dialogs.DialogAddDisplay;
import com.fenvedex.saaspass.dialogs.RecoveryWarningDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.ConvertAuthenticatorByRemoving;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveAutheticatorChanges;
import com.fenvedex.saaspass.dialogs.toasts.AuthenticatorUpdateSuccClick;
import com.fenvedex.saaspass.dialogs.toasts.FinishActivityAfterSuccessShow;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ImageDownloadListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents authentication code details: identifier, user label, OTP lifebar
 * and authentication code.
 * It also displays saved Service name, username and password from local database.
 */
public final class AuthenticatorDetailedActivity extends BaseActivity implements ImageDownloadListener,
        View.OnTouchListener, XmppResponseListener {


    /**
     * Intent extra keys read by this activity; onCreate reads the added flag by the literal
     * "authenticator_added", so it must stay equal to EXTRA_AUTHENTICATOR_ADDED.
     */
    public static final String EXTRA_APP_OTP_TIME = "extra_app_otp_time";
    public static final String EXTRA_APP_OTP = "extra_app_otp";
    public static final String EXTRA_AUTHENTICATOR_ADDED = "authenticator_added";
    public static final String EXTRA_AUTHENTICATOR = "extra_authenticator";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_SSO_ENABLED = "extra_sso_enabled";
    /**
     * Placeholder typed into an empty Slack service URL field; it is never saved, because both
     * save paths replace it with an empty string.
     */
    public static final String SLACK_CLICK_URL = "https://.slack.com";
    /**
     * Hint shown for a Slack entry that needs a URL but has none stored; SINGLE_SSO_HINT_URL is
     * the hint for every other service.
     */
    public static final String SLACK_HINT_URL = "https://teamdomain.slack.com";
    public static final String SINGLE_SSO_HINT_URL = "www.example.com/login";


    /**
     * Tick length of MyCountDownTimer in milliseconds; onTick also divides by it to count progress
     * steps.
     */
    private final long interval = 100;
    /**
     * Milliseconds left in the current OTP period, scaled by 1000 from the seconds value; init and
     * onFinish recompute it so each timer ends exactly at the period boundary.
     */
    private long startTime = Authenticator.getOtpReminingTime() * 1000;
    private long mLastClickTime = 0;

    private CountDownTimer countDownTimer;
    private TextView code;
    private TextView textTimer;
    private TextView lblPassword, lblServiceUrl;
    private Button btnSave;
    private Button btnOpenInBrowser;
    private Button btnOpenInternalBrowser;
    private Button btnSwitchToLoginItem;
    private EditText editTextUsername;
    private EditText editTextUsernameEmpty;
    private ImageView imgEdit;
    private EditText txtPassword, txtNote;
    private TextView txtUsername;
    private EditText txtServiceUrl;
    private TextView txtService, txtEmail;
    private TextView txtAdvencedOptions;
    private ImageView img;
    private LinearLayout llServiceUrl, llPassword, llSSOBox, llOpenBrowserBtn, llUsername;
    private LinearLayout layoutOneTimePasswordCode;
    private LinearLayout boxSwitchToLoginItem;
    private ImageButton imgBtnPasswordCopy;
    private ImageButton imgBtnUsernameCopy;
    private ImageButton imgBtnNoteCopy;
    private ImageButton imgBtnPasswordShow;
    private ProgressWheel start;
    private View rlAdvencedOptions;

    private ToggleButton togBtnSSOEnabled;
    private TextView txtSSO;
    private Activity thisActivity;
    private PublicServices publicService;
    private Authenticator auth;
    private Listener listener;

    /**
     * Last whole second written to textTimer; -1 guarantees the first tick always writes, since
     * currSec is never negative.
     */
    private int prevSec = -1;
    private int imageResourceID = 0;
    private int slackCursorPosition = 10;

    private String otpCode = "";
    private String userName;
    private String otpAlgorithm;

    private List<EmailAddress> listEmails;
    private List<Phone> listPhone;
    /**
     * Emails followed by phones, in one list, handed to EmailPhonePicker when the username field's
     * end icon is tapped.
     */
    private List<Object> listAllData = new ArrayList<Object>();
    private Phone recoveryNumber;
    private int otpDigits;
    /**
     * True when the authenticator has no public service, which switches init to the custom-service
     * layout and skips setSSOLogic.
     */
    private boolean isCustom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set, so this precedes
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authenticator_detailed);
        setTitleActionBar(getResources().getString(R.string.AUTHENTICATOR_TIT_LBL));

        // init needs the inflated layout from setContentView, so it must run after it.
        this.init();

        // A newly added authenticator triggers the recovery-number reminder check against the menu
        // screen data stored in the database.
        boolean authAdded = getIntent().getBooleanExtra("authenticator_added", false);
        if (authAdded) {
            recoveryNumber = DBController.getMenuScreenData(getApplicationContext()).getRecoveryNumber();
            checkRecovery(recoveryNumber);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the action bar title each time the screen comes back to the foreground.
        setTitleActionBar(getResources().getString(R.string.AUTHENTICATOR_TIT_LBL));

    }

    /**
     * Finds elements in layout, initializes them and sets their OnClickListeners.
     */
    private void init() {

        // Failures loading contacts are only logged; listEmails may then stay null, which the
        // later visibility check tolerates by showing the empty username field.
        try {
            this.listEmails = DBController.getAllEmails(getApplicationContext());
            listPhone = DBController.getAllPhones(getApplicationContext());
            listAllData.addAll(listEmails);
            listAllData.addAll(listPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The authenticator Parcelable is required; init dereferences auth without a null check
        // before its own auth != null block.
        auth = (Authenticator) getIntent().getExtras().getParcelable(EXTRA_AUTHENTICATOR);
        userName = getIntent().getStringExtra(EXTRA_USER_NAME);

        try {
            // A failed or empty lookup leaves publicService null, and the entry is then handled as
            // custom.
            publicService = auth.getPublicService(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        getIntent().getBooleanExtra(EXTRA_AUTHENTICATOR_ADDED, false);

        if(publicService == null) {
            isCustom = true;
        }
        textTimer = (TextView) findViewById(R.id.idtimer);
        code = (TextView) findViewById(R.id.one_time_password_code);
        txtService = (TextView) findViewById(R.id.txtAuthServiceName);
        txtEmail = (TextView) findViewById(R.id.txtAuthEmail);
        lblPassword = (TextView) findViewById(R.id.lblPassword);
        lblServiceUrl = (TextView) findViewById(R.id.lblServiceUrl);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtSSO = (TextView) findViewById(R.id.txtSSO);
        txtAdvencedOptions = (TextView) findViewById(R.id.txtAdvencedOptions);

        img = (ImageView) findViewById(R.id.imgAuthIcon);
        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        imgBtnPasswordCopy = (ImageButton) findViewById(R.id.imageButtonPasswordCopyPassword);
        imgBtnPasswordShow = (ImageButton) findViewById(R.id.imageButtonPasswordVisible);
        imgBtnUsernameCopy = (ImageButton) findViewById(R.id.imageButtonPasswordCopyUsername);
        imgBtnNoteCopy = (ImageButton) findViewById(R.id.imageButtonNoteCopyNote);
        start = (ProgressWheel) findViewById(R.id.OTPprogressBarAnim);

        llServiceUrl = (LinearLayout) findViewById(R.id.llServiceUrl);
        llPassword = (LinearLayout) findViewById(R.id.llPassword);
        llOpenBrowserBtn = (LinearLayout) findViewById(R.id.llOpenBrowserBtn);
        layoutOneTimePasswordCode = (LinearLayout) findViewById(R.id.layout_one_time_password_code);
        llSSOBox = (LinearLayout) findViewById(R.id.llSSOBox);
        boxSwitchToLoginItem = (LinearLayout) findViewById(R.id.boxSwitchToLoginItem);
        llUsername = (LinearLayout) findViewById(R.id.llUsername);

        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtNote = (EditText) findViewById(R.id.txtNote);
        txtServiceUrl = (EditText) findViewById(R.id.txtServiceUrl);

        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextUsernameEmpty = (EditText) findViewById(R.id.editTextUsername1);

        togBtnSSOEnabled = (ToggleButton) findViewById(R.id.togBtnSSOEnabled);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnOpenInBrowser = (Button) findViewById(R.id.btnOpenInBrowser);
        btnOpenInternalBrowser = (Button) findViewById(R.id.btnOpenInternalBrowser);
        btnSwitchToLoginItem = (Button) findViewById(R.id.togBtnSwitchToLoginItem);
        rlAdvencedOptions = findViewById(R.id.rlAdvencedOptions);

        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        // Toggles the password between masked and visible by comparing against the exact masked
        // input type; any other type, including the visible one, switches back to masked.
        imgBtnPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The eye icon is swapped only on Lollipop and later; older versions keep the
                    // layout's icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordshow);
                } else {
                    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordhidden);
                }
            }
        });

        imgBtnPasswordCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies through the legacy android.text ClipboardManager, then shows a success
                // toast; the note, username and code copy buttons below follow the same pattern.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txtPassword.getText());
                SuccessDialog.showToast(AuthenticatorDetailedActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        imgBtnNoteCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txtNote.getText());
                SuccessDialog.showToast(AuthenticatorDetailedActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        // Lets the multi-line note scroll inside the outer ScrollView: the parent is told not to
        // steal the touch, except for ACTION_SCROLL events, which give control back and are
        // consumed.
        txtNote.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                // Returning false lets the EditText still handle the touch itself for cursor
                // placement and typing.
                return false;
            }

        });

        imgBtnUsernameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(editTextUsername.getText());
                SuccessDialog.showToast(AuthenticatorDetailedActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        onSwipeView();

        // Digits and algorithm are kept in fields so the advanced options screen can be opened
        // with the current choice and updated from its result.
        otpDigits = auth.getOtpDigits();
        otpAlgorithm = auth.getOtpAlgorithm();
        txtAdvencedOptions.setText(getString(R.string.AUTHENTICATOR_ADVANCED_OPTIONS_XDIGITS, otpAlgorithm + ", " + otpDigits));
        // Opens the advanced options screen with request code 1002, which onActivityResult
        // matches; digits travel as a string and are parsed back to int there.
        rlAdvencedOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthenticatorDetailedActivity.this, AuthenticatorAdvancedOptionsActivity.class);
                intent.putExtra("EXTRA_SELECTED_DIGIT", String.valueOf(otpDigits));
                intent.putExtra("EXTRA_SELECTED_ALGORITHM", otpAlgorithm);
                intent.putExtra("EXTRA_REQUEST", 1002);
                intent.putExtra(EXTRA_AUTHENTICATOR, auth);
                intent.putExtra("EXTRA_IS_FROM_DETAIL_ACTIVITY", true);
                startActivityForResult(intent, 1002);
            }
        });

        txtSSO.setText(getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL) + "\n(" + getString(R.string.AUTHENTICATOR_SSO_SWITCH_LBL_TitleCase) + ")");

        // The first code is generated right away, and startTime is recomputed next so the first
        // timer covers only the rest of the current period.
        otpCode = getOTP(auth.getKey(getApplicationContext()));
        startTime = Authenticator.getOtpReminingTime() * 1000;

        boolean isSsoEnabled = getIntent().getBooleanExtra(EXTRA_SSO_ENABLED, false);

        // Exactly one of the two username fields is shown: the picker-enabled one when at least
        // one email exists, otherwise the plain one.
        if (listEmails != null && listEmails.size() > 0) {
            editTextUsername.setVisibility(View.VISIBLE);
        } else {
            editTextUsernameEmpty.setVisibility(View.VISIBLE);
        }


        if (auth != null) {
            // Custom entries always show the URL field, never offer the internal browser, and show
            // the external browser button only when a service URL is stored.
            if (isCustom) {
                if (auth.getServiceUrl() != null)
                    btnOpenInBrowser.setVisibility(View.VISIBLE);
                else
                    btnOpenInBrowser.setVisibility(View.GONE);
                btnOpenInternalBrowser.setVisibility(View.GONE);
                llServiceUrl.setVisibility(View.VISIBLE);
            } else {
                if (publicService != null) {
		        	// For public services, the external browser button is shown only when SSO is
		        	// on and either the service needs no URL or a non-empty URL is stored; for
		        	// example, SSO on with URL required and URL "" leaves it hidden. The block
		        	// below repeats the same rule with the same outcome.
		        	if (auth.getSsoEnabled()) {
		            	if (publicService.getSso().getUrlRequired()){
		            		if (auth.getServiceUrl() != null && !auth.getServiceUrl().equals("")){
		            			btnOpenInBrowser.setVisibility(View.VISIBLE);
		            		} else {
		            			btnOpenInBrowser.setVisibility(View.GONE);
		            		}
		            	}else {
		            		btnOpenInBrowser.setVisibility(View.VISIBLE);
		            	}
					} else {
						btnOpenInBrowser.setVisibility(View.GONE);
					}
	
					if (auth.getSsoEnabled()) {
						if (publicService.getSso().getUrlRequired()) {
							if (auth.getServiceUrl() != null && !auth.getServiceUrl().equals("")) {
								btnOpenInBrowser.setVisibility(View.VISIBLE);
		            		} else {
		            			btnOpenInBrowser.setVisibility(View.GONE);
		            		}
		            	}else {
		            		btnOpenInBrowser.setVisibility(View.VISIBLE);
		            	}
					} else {
						btnOpenInBrowser.setVisibility(View.GONE);
					}
					
		        	// The internal browser button needs internal-browser support and non-empty
		        	// Android instructions, where the literal text "null" counts as empty; after
		        	// that, a URL-required service also needs a stored URL.
		        	if (!auth.getPublicService(getApplicationContext()).getSso().getInternalBrwSupported()) {
	                    btnOpenInternalBrowser.setVisibility(View.GONE);
	                } else if(auth.getPublicService(this).getSsoAndroidInstructions() != null 
	                			&& !auth.getPublicService(this).getSsoAndroidInstructions().equals("null") 
	                			&& (auth.getPublicService(this).getSsoAndroidInstructions().length()>0)) {
	                	if (publicService.getSso().getUrlRequired()){
		            		if (auth.getServiceUrl() != null && !auth.getServiceUrl().equals("")){
		            			btnOpenInternalBrowser.setVisibility(View.VISIBLE);
		            		} else {
		            			btnOpenInternalBrowser.setVisibility(View.GONE);
		            		}
		            	}else if (auth.getPublicService(this).getSso().getInternalBrwSupported()) {
		            		// When no URL is required, the button shows if the password field has
		            		// text, is hidden if the stored password is empty or SSO is off, and
		            		// shows otherwise.
		            		if(!txtPassword.getText().toString().equals("")){
		            			btnOpenInternalBrowser.setVisibility(View.VISIBLE);
		            		} else if(auth.getPassword().equals("")){
		            			btnOpenInternalBrowser.setVisibility(View.GONE);
		            		} else if(!auth.getSsoEnabled()){
		            			btnOpenInternalBrowser.setVisibility(View.GONE);
		            		} else {
		            			btnOpenInternalBrowser.setVisibility(View.VISIBLE);
		            		}
		            	} else {
		            		btnOpenInternalBrowser.setVisibility(View.GONE);
		            	}
	                }
	                else {
	                    btnOpenInternalBrowser.setVisibility(View.GONE);
	                }
                }
            }
            // Converting to a login item is offered only for an SSO-enabled entry with a non-empty
            // stored password.
            if (auth.getSsoEnabled() && auth.getPassword() != null && auth.getPassword().length() > 0 && !auth.getPassword().equals("")) {
                boxSwitchToLoginItem.setVisibility(View.VISIBLE);
            } else {
                boxSwitchToLoginItem.setVisibility(View.GONE);
            }

            // Writes the stored username into whichever username field was made visible above.
            if (editTextUsername.getVisibility() == View.VISIBLE)
                editTextUsername.setText(auth.getUsername());
            else if (editTextUsernameEmpty.getVisibility() == View.VISIBLE)
                editTextUsernameEmpty.setText(auth.getUsername());

            // A custom entry without a URL gets the generic hint; public services get their hint
            // later in setSSOLogic.
            if (isCustom) {
                if (auth.getServiceUrl() == null) {
                    txtServiceUrl.setHint(SINGLE_SSO_HINT_URL);
                }
            }

            txtServiceUrl.setText(auth.getServiceUrl());
            // The header prefers the display name and falls back to the username when the display
            // name is null or empty.
            if (auth.getDisplayName() != null && auth.getDisplayName().length() > 0) {
                txtEmail.setText(auth.getDisplayName());
            } else {
                txtEmail.setText(auth.getUsername());
            }
            txtService.setText(auth.getAppName());
            // Loads the account icon at size 96; if it downloads later, onImageDownloaded calls
            // the same method again.
            auth.setIconForAccount(this, img, 96);

            txtPassword.setText(auth.getPassword());
            txtNote.setText(auth.getNote());

            code.setText(otpCode);

            thisActivity = this;
            // One shared Listener instance dispatches clicks by view id for every button that uses
            // it.
            listener = new Listener();

            btnOpenInBrowser.setOnClickListener(listener);
            btnOpenInternalBrowser.setOnClickListener(listener);
        }

        layoutOneTimePasswordCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(code.getText());
                SuccessDialog.showToast(AuthenticatorDetailedActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        // The timer ticks every 100 ms until the period ends; the initial label appends the whole
        // seconds left, for example 27 for 27500 ms.
        countDownTimer = new MyCountDownTimer(startTime, interval);
        textTimer.setText(textTimer.getText() + String.valueOf(startTime / 1000));
        countDownTimer.start();

        // The SSO toggle starts on when either the stored entry or the launching intent says SSO
        // is enabled.
        togBtnSSOEnabled.setChecked(auth.getSsoEnabled() || isSsoEnabled);

        if (isCustom) {
            // For a custom entry, the open-browser row shows only when SSO is enabled and a
            // password is stored; an empty password hides it.
            if(auth.getSsoEnabled() && (auth.getPassword().length() > 0 || !auth.getPassword().equals(""))){
                llOpenBrowserBtn.setVisibility(View.VISIBLE);
            } else {
                llOpenBrowserBtn.setVisibility(View.GONE);
            }
        } else {
            // Only reached when publicService is non-null, which setSSOLogic relies on.
            setSSOLogic();
        }

        // The listener is empty: toggling SSO changes nothing until Save reads the toggle state.
        togBtnSSOEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
        btnSwitchToLoginItem.setOnClickListener(listener);

        btnSave.setOnClickListener(listener);
        txtPassword.setOnClickListener(listener);
        // The activity's own onTouch handles taps on the end icon of the picker-enabled username
        // field.
        txtPassword.setOnTouchListener(this);
        editTextUsername.setOnTouchListener(this);
        editTextUsernameEmpty.setOnTouchListener(this);
        imgEdit.setOnClickListener(listener);

        // Gaining focus restores the normal field background and label colour, undoing the error
        // styling that fieldValidation applies to an empty password.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (txtPassword.hasFocus()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        txtPassword.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
                    } else {
                        txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    }
                    lblPassword.setTextColor(ContextCompat.getColor(AuthenticatorDetailedActivity.this, R.color.dark_blue_sp));
                }
            }
        });

        txtServiceUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (txtServiceUrl.hasFocus()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        txtServiceUrl.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
                    } else {
                        txtServiceUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    }
                    lblServiceUrl.setTextColor(ContextCompat.getColor(AuthenticatorDetailedActivity.this, R.color.dark_blue_sp));
                }
            }
        });
        // The Slack touch handler is attached only when the app is Slack with an empty URL, or
        // when the URL already equals the placeholder.
        if ((auth.getAppName().equals(getString(R.string.Slack)) && (txtServiceUrl.getText().toString().equals(""))
                && txtServiceUrl.getText().toString().length() == 0) || txtServiceUrl.getText().toString().equals(SLACK_CLICK_URL)) {
            txtServiceUrl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every event, so focus, cursor position and the keyboard are managed
                    // here instead of by the EditText.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (auth.getAppName().equals(getString(R.string.Slack))) {
                                // An empty Slack field is prefilled with the placeholder, and the
                                // cursor is placed before its last 10 characters, clamped at 0, so
                                // the user types the team name in place.
                                if ((txtServiceUrl.getText().toString().equals("")))
                                {
                                    txtServiceUrl.setText(SLACK_CLICK_URL);
                                }
                                txtServiceUrl.setFocusable(true);
                                txtServiceUrl.requestFocus();
                                txtServiceUrl.setSelection(Math.max(0, txtServiceUrl.getText().length() - slackCursorPosition));
                            } else {
                                txtServiceUrl.setFocusable(true);
                                txtServiceUrl.requestFocus();
                                // Other apps keep their text and only move the cursor to the end
                                // when there is text.
                                if (!txtServiceUrl.getText().toString().equals("") && txtServiceUrl.getText().toString().length() > 0) {
                                    txtServiceUrl.setSelection(txtServiceUrl.getText().length());
                                }
                            }
                            // Focus alone does not open the keyboard here, so it is requested
                            // explicitly.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtServiceUrl, InputMethodManager.SHOW_IMPLICIT);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // performClick keeps click handling and accessibility working, since
                            // the touch is consumed.
                            v.performClick();
                            break;
                    }
                    return true;
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result from the advanced options screen (request 1002) applies new
        // settings.
        if (requestCode == 1002
                && resultCode == Activity.RESULT_OK) {
            otpDigits = Integer.parseInt(data.getStringExtra("EXTRA_SELECTED_DIGIT"));
            otpAlgorithm = data.getStringExtra("EXTRA_SELECTED_ALGORITHM");
            // The key is rebuilt with the new digits and algorithm, and the displayed code and
            // summary are refreshed right away instead of waiting for the next period.
            auth.updateKey(otpDigits, otpAlgorithm);

            final String code = getOTP(auth.getKey(getApplicationContext()));
            this.code.setText(code);
            txtAdvencedOptions.setText(getString(R.string.AUTHENTICATOR_ADVANCED_OPTIONS_XDIGITS, otpAlgorithm + ", " + otpDigits));
        }

    }

    /**
     * For services that require a URL, shows the URL field with the stored value, or with a hint
     * when none is stored: the Slack hint for Slack, the generic hint otherwise.
     */
    private void setSSOLogic() {
        if (publicService.getSso().getUrlRequired()) {
            llServiceUrl.setVisibility(View.VISIBLE);
            if (auth.getServiceUrl() != null) {
                txtServiceUrl.setText(auth.getServiceUrl());
            } else {
                if (auth.getAppName().equals(getString(R.string.Slack))) {
                    txtServiceUrl.setHint(SLACK_HINT_URL);
                } else {
                    txtServiceUrl.setHint(SINGLE_SSO_HINT_URL);
                }

            }
        }
    }

    @Override
    public void onImageDownloaded() {
        // The download callback is moved onto the UI thread before it touches the ImageView.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                auth.setIconForAccount(AuthenticatorDetailedActivity.this, img, 96);
            }
        });
    }


    @SuppressWarnings({ "deprecation", "unused" })
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift on the picker-enabled username field is handled; its end drawable is
        // index 2 of getCompoundDrawables (left, top, right, bottom).
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == editTextUsername) {
                // A lift whose raw X lies within the end drawable's width from the field's right
                // edge opens the picker over listAllData and consumes the event; any other touch
                // falls through.
                if (event.getRawX() >= (editTextUsername.getRight() - editTextUsername.getCompoundDrawables()[2].getBounds().width())) {
                    new EmailPhonePicker(this, editTextUsername).showEmailPicker(listAllData);
                    return true;
                } else {
                    return false;

                }
            }
        }

        return false;

    }


    @Override
    public void onXmppMessageReceived(String action, MainResponse response) {

        // View updates must run on the UI thread, so the reply is handled there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads the authenticator by id so the fields reflect what was stored after the
                // update, then refreshes the header name.
                auth = DBController.getAuth(getApplicationContext(), auth.getAuthId());
                if (auth.getDisplayName() != null && auth.getDisplayName().length() > 0) {
                    txtEmail.setText(auth.getDisplayName());
                } else {
                    txtEmail.setText(auth.getUsername());
                }
                SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.AUTHENTICATOR_UPDATED_TEXT));
            }
        });
    }

    private class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The username is read from whichever username field is visible; it stays "" if
            // neither is.
            int id = v.getId();
            String username = "";
            String urlStr = "";
            if (editTextUsername.getVisibility() == View.VISIBLE)
                username = editTextUsername.getText().toString();
            else if (editTextUsernameEmpty.getVisibility() == View.VISIBLE)
                username = editTextUsernameEmpty.getText().toString();

            switch (id) {
                case R.id.btnOpenInternalBrowser:
                    // The public service is looked up again; when there is none, the tap does
                    // nothing.
                    PublicServices ps = auth.getPublicService(getApplicationContext());
                    if (ps != null) {
                        internalBrwLogic(ps, auth);
                    }
                    break;
                case R.id.btnOpenInBrowser:
                	
                	if (publicService != null) {
						// Opens the browser only when SSO is supported and either no URL is
						// required or a non-empty URL is stored.
						if ((publicService.getSsoSupported() && (!publicService.getSso().getUrlRequired())) 
								|| (publicService.getSsoSupported() && (publicService.getSso().getUrlRequired())
								&& (auth.getServiceUrl() != null && auth.getServiceUrl().length() > 0))) {
							String serviceUrl = auth.getServiceUrl();
							// A null stored URL falls back to the service's default URL.
							if (serviceUrl == null) {
								serviceUrl = publicService.getSso().getServiceURL();
							}
							// The default service URL is used when no URL is required or the
							// stored one is empty; otherwise the user's URL wins.
							String url = !publicService.getSso().getUrlRequired()
								|| serviceUrl.length() == 0 ? publicService.getSso().getServiceURL() : serviceUrl;
							Engine.getInstance().setOtpCode(getApplicationContext());
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(i);
							// The current code is regenerated at click time and copied, so the
							// user can paste it on the page that opens.
							CopyTextToClipboard(getOTP(auth.getKey(getApplicationContext())));
                            SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.AUTHENTICATOR_CODE_COPIED));
						}
                	} else {
                		// A custom entry opens its own URL when one exists; either way the current
                		// code is copied.
                		urlStr = auth.getServiceUrl();
                        urlStr = urlStr != null ? urlStr : "";
                        if (urlStr != null && urlStr.length() > 0) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
							startActivity(i);
							CopyTextToClipboard(getOTP(auth.getKey(getApplicationContext())));
							SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.AUTHENTICATOR_CODE_COPIED));
						} else {
							CopyTextToClipboard(getOTP(auth.getKey(getApplicationContext())));
                            SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.AUTHENTICATOR_CODE_COPIED));
						}
                	}
                    break;
                case R.id.btnSave:
                    // When the screen was opened from the security checkup, a flag marks that list
                    // as changed.
                    String isfromsecurityname = getIntent().getStringExtra("FROM_SECURITY");
                    if (isfromsecurityname != null && isfromsecurityname.equals("yes")) {
                        SecurityCheckupPref sPref = SecurityCheckupPref.with(AuthenticatorDetailedActivity.this);
                        sPref.setIsListChanged(true);
                    }
                    // Styles an empty password field as an error; it does not stop the save.
                    fieldValidation();

                    String strSsoName = "";
                    // isChangesReady blocks the save only when SSO is on and the password is
                    // empty.
                    if (isChangesReady()) {
                        // The Slack placeholder is sent as an empty URL.
                        if (!txtServiceUrl.getText().toString().equals(SLACK_CLICK_URL))
                            strSsoName = txtServiceUrl.getText().toString();

                        // Computer-login entries keep their password locally only: saved, then the
                        // success dialog closes the activity.
                        if (auth.getAccountType().equals(LoginType.COMPUTER_LOGIN.name())) {
                            auth.setPassword(getApplicationContext(), txtPassword.getText().toString());
                            auth.addAuthToDataBase(getApplicationContext());
                            SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
                                    new FinishActivityAfterSuccessShow(AuthenticatorDetailedActivity.this));
                            Engine.getInstance().setLogServUpdate(true);
                        } else {
                            // Turning SSO off for an entry that had it on asks for confirmation
                            // first; the confirmed update sends "0" as the enabled flag.
                            if (!togBtnSSOEnabled.isChecked() && auth.getSsoEnabled()) {//show warning dialog before updating...
                                WarningDialog sgdDialog = WarningDialog.getInstance(getString(R.string.GENERIC_TIT_WARNING), getString(R.string.AUTHENTICATOR_SSO_DISABLE_WARNING_TEXT));
                                sgdDialog.setOnPositiveClick(new AuthenticatorUpdateSuccClick(auth, username, txtPassword.getText().toString(), txtNote.getText().toString(), strSsoName, "0"));
                                DialogControler.showDialog(AuthenticatorDetailedActivity.this, sgdDialog);
                            } else {
                                String isEnabled;
                                if (togBtnSSOEnabled.isChecked()) {
                                    isEnabled = "1";
                                } else {
                                    isEnabled = "0";
                                }
                                // The request arguments are positional after the request type:
                                // username, id, app name, key, account type, URL, password, SSO
                                // flag, display name, note; the reply arrives in
                                // onXmppMessageReceived.
                                Connection con = new Connection(AuthenticatorDetailedActivity.this);
                                con.showDialog(RequestType.AUTHENTICATOR_UPDATE);
                                con.execute(RequestType.AUTHENTICATOR_UPDATE.toString()
                                        , username
                                        , auth.getAuthId().toString()
                                        , auth.getAppName()
                                        , auth.getKey(getApplicationContext())
                                        , auth.getAccountType()
                                        , strSsoName
                                        , txtPassword.getText().toString()
                                        , isEnabled
                                        , auth.getDisplayName()
                                        , txtNote.getText().toString());
                            }
                        }
                    }
                    break;
                case R.id.imgEdit:
                    DialogAddDisplay sgdAddDisplayName = DialogAddDisplay.getInstance(
                            getString(R.string.SET_DISPLAY_NAME)
                            , getString(R.string.GENERIC_BTN_SAVE)
                            , getString(R.string.GENERIC_BTN_CANCEL));
                    // The dialog receives the authenticator so it can save the new display name
                    // for it.
                    sgdAddDisplayName.setAuthenticator(auth);
                    DialogControler.showDialog(AuthenticatorDetailedActivity.this, sgdAddDisplayName);
                    break;
                case R.id.txtPassword:
                    // Tapping the password field clears its error styling.
                    lblPassword.setTextColor(getResources().getColor(R.color.black));
                    txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    break;
                case R.id.togBtnSwitchToLoginItem:
                    WarningDialog sgdDialog = WarningDialog.getInstance(getString(R.string.CONVERT_TO_LOGIN_ITEM_LBL)
                            , getString(R.string.CONFIRM_CONVERT_TO_LOGIN_ITEM_TEXT)
                            , getString(R.string.RECOVERY_REMOVE_BTN)
                            , getString(R.string.GENERIC_BTN_CANCEL));
                    // Confirming converts the authenticator into a login item, carrying over every
                    // stored field together with the activity's userName.
                    sgdDialog.setOnPositiveClick(new ConvertAuthenticatorByRemoving(
                            userName, auth.getAuthId(), auth.getAppName(), auth.getKey(), auth.getAccountType(),
                            auth.getServiceUrl(), auth.getPassword(), auth.getDisplayName(), auth.getNote()));
                    DialogControler.showDialog(AuthenticatorDetailedActivity.this, sgdDialog);
                    break;
            }
        }

    }

    public boolean isChangesReady() {
        // With SSO off any state is accepted; with SSO on a password is required.
        boolean isSSOAbled = togBtnSSOEnabled.isChecked();
        if (!isSSOAbled)
            return true; // always return true if username password disabled
        boolean isUsernamePassword = txtPassword.getText().toString().length() != 0;
        return (isUsernamePassword);
    }

    public void fieldValidation() {

        // Password Validation
        if (txtPassword.getText().toString().length() == 0) {
            // Marks the password label and field in the error style when the field is empty; the
            // focus listener and tap handler restore the normal style.
            lblPassword.setTextColor(getResources().getColor(R.color.error_text));
            txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));

        }


    }

    public String getUserName() {
        return userName;
    }

    private void AnimateText(TextView text){

        // Slides the code in from 100 px to the left while fading it from transparent to opaque
        // over 500 ms; fill-after keeps the final position and alpha.
        TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
        anim.setDuration(500);

        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setInterpolator(new LinearInterpolator());

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(500);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        alpha.setInterpolator(new LinearInterpolator());

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anim);
        set.addAnimation(alpha);

        text.startAnimation(set);

    }

    // Timer used for automatic code refresh
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Recomputed before the next timer so that timer ends on the next period boundary.
            startTime = Authenticator.getOtpReminingTime() * 1000;

            try {
                // Without a key from Engine no code can be made, so the app returns to
                // MainActivity and no further timer starts.
                if (Engine.getInstance().getCkey() == null) {
                    BaseActivity.startNewMainActivity(thisActivity, MainActivity.class);
                    return;
                } else {
                    // Shows and animates the code for the new period and keeps the keyboard
                    // hidden.
                    String currentCode = getOTP(auth.getKey(getApplicationContext()));
                    code.setText(currentCode);
                    AnimateText(code);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            } catch (Exception e) {
                // Any failure while refreshing also returns to MainActivity and ends the timer
                // chain.
                BaseActivity.startNewMainActivity(thisActivity, MainActivity.class);
                return;
            }

            // Each period gets a new timer stored in the same field, so onDestroy cancels the one
            // that is running.
            countDownTimer = new MyCountDownTimer(startTime, interval);
            countDownTimer.start();
            Engine.getInstance().setAuthUpdate(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds rounded up: at 29950 ms left currSec is 29 and the
            // label reads 30; prevSec limits writes to once a second.
            int currSec = (int) (millisUntilFinished / 1000);

            if (prevSec != currSec) {
                prevSec = currSec;
                textTimer.setText("" + (currSec + 1));
            }

            // Progress comes from the number of 100 ms steps left: at 30000 ms, step = -300 + 1 =
            // -299 and progress = (int)(-358.8) = -358; it climbs to 1 in the last tick.
            int step = (int) (-millisUntilFinished / interval);
            step += 1;
            start.setProgress((int) (step * 1.20));
        }

    }


    private String getOTP(String key) {
        try {
            // The code is produced from the entry key and Engine's key; any exception yields "",
            // which clears the code shown.
            byte[] ckey = Engine.getInstance().getCkey();
            return FenveDexService.getInstance(getApplicationContext()).generateOTPAuthOTP(key, ckey);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running timer so that onFinish does not restart the chain after the activity
        // is gone.
        countDownTimer.cancel();
    }


    private void internalBrwLogic(PublicServices ps, Authenticator auth) {
        // With internal-browser support and instructions, opens OpenInBrowserActivity with the
        // entry and a freshly generated code; otherwise it only copies the code.
        if (ps.isInternalBrwSupported() && ps.getSsoAndroidInstructions() != null
                && ps.getSsoAndroidInstructions().length() > 0) {
            Intent intent = new Intent(this, OpenInBrowserActivity.class);
            intent.putExtra("EXTRA_AUTHENTICATOR_DETAIL", auth);
            intent.putExtra("EXTRA_ACCOUNT_TOTP", getOTP(auth.getKey(getApplicationContext())));
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            CopyTextToClipboard(getOTP(auth.getKey(getApplicationContext())));
            SuccessDialog.getInstance(AuthenticatorDetailedActivity.this, getString(R.string.AUTHENTICATOR_CODE_COPIED));
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger a dialog to save or discard instead of leaving.
        if (isEditInfoNotSaved()) {
            String username = "";
            String strSsoName = "";
            if (editTextUsername.getVisibility() == View.VISIBLE)
                username = editTextUsername.getText().toString();
            else if (editTextUsernameEmpty.getVisibility() == View.VISIBLE)
                username = editTextUsernameEmpty.getText().toString();

            // As in Save, the Slack placeholder counts as an empty URL.
            if (!txtServiceUrl.getText().toString().equals(SLACK_CLICK_URL))
                strSsoName = txtServiceUrl.getText().toString();

            String isEnabled;

            if (togBtnSSOEnabled.isChecked()) {
                isEnabled = "1";
            } else {
                isEnabled = "0";
            }

            String title = getString(R.string.REMOVE_DATA_WARNING_TIT);
            String description = getString(R.string.UNSAVED_CHANGES_MSG);
            WarningDialogEditForms sgdDelAccDialog = WarningDialogEditForms.getInstance(title, description);
            // The save action receives the live views as well as the values, so it can work with
            // the fields after the dialog closes.
            sgdDelAccDialog.setOnPositiveClick(new SaveAutheticatorChanges(this, auth, username,
                    txtPassword, strSsoName, txtServiceUrl, lblPassword, lblServiceUrl,
                    txtNote.getText().toString(), isEnabled));
            sgdDelAccDialog.setOnDiscardClick(new DiscardChanges(null));
            DialogControler.showDialog(currentActivity, sgdDelAccDialog);
        } else {
            // Leaving without edits uses the left-push transition before the default back
            // handling.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            super.onBackPressed();
        }
    }

    private boolean isEditInfoNotSaved() {

        String username = "";
        if (editTextUsername.getVisibility() == View.VISIBLE)
            username = editTextUsername.getText().toString();
        else if (editTextUsernameEmpty.getVisibility() == View.VISIBLE)
            username = editTextUsernameEmpty.getText().toString();
        // Each field is compared with the stored value in turn, and the first difference returns
        // true; a null stored username, password or note counts as unchanged only when the field
        // is empty, or for the username, always.
        if (username.equals(auth.getUsername()) || auth.getUsername() == null) {
            if (txtPassword.getText().toString().equals(auth.getPassword())
                    || (auth.getPassword() == null && txtPassword.getText().toString().length() == 0)) {
                if (txtNote.getText().toString().equals(auth.getNote())
                        || (auth.getNote() == null && txtNote.getText().toString().length() == 0)) {
                 // With a stored URL, any difference in the field counts as an edit; without one,
                 // any non-empty text counts as an edit.
                 if (auth.getServiceUrl() != null) {
                     if (!(txtServiceUrl.getText().toString().equals(auth.getServiceUrl()))
                             || (auth.getServiceUrl() == null && txtServiceUrl.getText().toString().length() > 0)) {
                         return true;
                     }
                 } else {

                     if (!txtServiceUrl.getText().toString().equals("")){
                         return true;
                     }
                 }
                    // When all these fields match, the answer comes from isEditForms.
                    return isEditForms();
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void checkRecovery(final Phone recoveryNumber){
        // The reminder shows only when the reminder preference is on, which it is by default, no
        // recovery number is set, and recovery has not been turned off.
        final SPController spc = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        final boolean isRecoRemdr = spc.getValue("recovery_reminder", true);
        final boolean recoveryTurnedOff = spc.getValue("recovery_turned_off", false);
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRecoRemdr && (recoveryNumber == null) && !(recoveryTurnedOff)) {
                    RecoveryWarningDialog dialog = RecoveryWarningDialog.getInstance();
                    DialogControler.showDialog(AuthenticatorDetailedActivity.this, dialog);
                }
            }
        });
        // Afterwards, on API 16 and later, it calls this activity's onTrimMemory with the
        // running-critical level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        }
    }
}
