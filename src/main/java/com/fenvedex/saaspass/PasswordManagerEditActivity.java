/*
 * Shows and edits one stored login item: its username, password, note and service URL, with
 * buttons that open the service in an external or in-app browser. onCreate starts
 * InitInBackground, whose onPreExecute runs init to read the parcelled Authenticator, the saved
 * emails and phones, and every view. Its onPostExecute then runs initVisibility, which fills the
 * fields and decides from the service's SSO settings which buttons and sections appear. One shared
 * Listener handles save, display-name editing, browser opening and the add-authenticator hand-off.
 * onBackPressed compares the fields with the Authenticator and offers to save or discard, while
 * XMPP messages reload that Authenticator from the database.
 */
package com.fenvedex.saaspass;

import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.EmailPhonePicker;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupPref;
import com.fenvedex.saaspass.dialogs.DialogAddDisplay;
import com.fenvedex.saaspass.dialogs.RecoveryWarningDialog;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.SaveAutheticatorChanges;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.ImageDownloadListener;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as its own image-download callback, its own touch handler for the username, alternate
 * username and password fields, and its own XMPP listener, so those callbacks all work on the same
 * auth and view fields.
 */
public class PasswordManagerEditActivity extends BaseActivity implements ImageDownloadListener, View.OnTouchListener, XmppResponseListener {

	/**
	 * Shown as the hint of the service URL field for every item; Slack items replace it with a
	 * team-domain hint when their URL is empty.
	 */
	public static final String SINGLE_SSO_HINT_URL = "http://www.example.com/login";
	/**
	 * Key names for the extras that addAuthenticator puts on the intent for
	 * PublicServiceDetailsActivity, which must read the same keys.
	 */
	public static String EXTRA_SERVICE = "EXTRA_SERVICE";
	public static String EXTRA_USERNAME = "EXTRA_USERNAME";
	public static String EXTRA_PASSWORD = "EXTRA_PASSWORD";
	public static String EXTRA_SERVICE_URL = "EXTRA_SERVICE_URL";
	public static String EXTRA_IS_FROM_LOGIN_ITEM = "EXTRA_IS_FROM_LOGIN_ITEM";
	
	private EditText editTextUsername;
	private EditText editTextUsernameEmpty;
	private TextView txtService;
	private TextView txtEmail;
	private TextView lblPassword;
	private TextView lblServiceUrl;
	private TextView txtUsername;
	private ImageView img;
	private ImageButton imgBtnNoteCopy;
	private ImageButton imgBtnPasswordCopy;
	private ImageButton imgBtnUsernameCopy;
	private ImageButton imgBtnPasswordShow;
	private EditText txtServiceUrl;
	private LinearLayout llUsername;
	private LinearLayout llServiceUrl;
	private LinearLayout llPassword;
	private LinearLayout llPasswordLh;
	private LinearLayout llPasswordDh;
	private LinearLayout llSSOBox;
	private LinearLayout llAddAuth;
	private LinearLayout otpActivateHolder;
    private LinearLayout llOpenBrowserBtn;
    private ImageView imgEdit;
    private EditText txtNote;
	private EditText txtPassword;
	private Button btnOpenInBrowser;
	private Button btnOpenInternalBrowser;
	private Button btnAddAuthenticator;
	private Button btnSave;
    /**
     * Not read or written anywhere in this class.
     */
    private String warningDialogCheck;
	/**
	 * The login item being shown, unparcelled in init and replaced with a fresh database copy in
	 * onXmppMessageReceived; every later comparison and save reads this field.
	 */
	private Authenticator auth;
    /**
     * Public service catalogue entry for auth, or null when the lookup throws or finds nothing; a
     * null value makes the item custom.
     */
    private PublicServices publicService;
    private int slackCursorPosition = 10;
    /**
     * Shared click handler, created in initVisibility only when auth is present, then attached to
     * the save, edit, password and browser controls.
     */
    private Listener listener;
    /**
     * True when no public service was found for auth; such items always show the URL section and
     * never the in-app browser button.
     */
    private boolean isCustom = false;

    private List<EmailAddress> listEmails;
    private List<Phone> listPhone;
    private Phone recoveryNumber;

    /**
     * Emails followed by phones, built once in init and handed to EmailPhonePicker as the choices
     * for the username field.
     */
    private List<Object> listAllData = new ArrayList<>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_manager_edit_layout);
		setTitleActionBar(getResources().getString(R.string.LOGIN_ITEM_TIT_LBL));

        // AsyncTask.execute runs onPreExecute, and so init, on this calling thread before
        // returning, so every view field is set once this line completes; initVisibility follows
        // later on the UI thread.
        new InitInBackground().execute();

        // getExtras must be non-null here; the recovery reminder is checked only when the caller
        // passed "PASS ADD" under the same key.
        if(getIntent().getExtras().getString("PASS ADD") != null) {
            if (getIntent().getExtras().getString("PASS ADD").equals("PASS ADD")) {
                recoveryNumber = DBController.getMenuScreenData(getApplicationContext()).getRecoveryNumber();
                checkRecovery(recoveryNumber);
            }
        }
	}

    /**
     * Reads the data and views the rest of the activity depends on, and wires the listeners that
     * do not depend on the item's type.
     */
    private void init(){
        // Database failures are logged and swallowed, so either list can stay null; initVisibility
        // checks for null before using them.
        try {
            listEmails = DBController.getAllEmails(getApplicationContext());
            listPhone = DBController.getAllPhones(getApplicationContext());
            listAllData.addAll(listEmails);
            listAllData.addAll(listPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The caller must supply the Authenticator under "extra_authenticator"; later code
        // dereferences auth without checking for null.
        auth = getIntent().getExtras().getParcelable("extra_authenticator");

        // Any exception during the lookup leaves publicService null, which the following check
        // turns into a custom item.
        try {
            publicService = auth.getPublicService(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(publicService == null){
            isCustom = true;
        }

		txtService = (TextView) findViewById(R.id.txtAuthServiceName);
		txtEmail =  (TextView) findViewById(R.id.txtAuthEmail);
        lblPassword =  (TextView) findViewById(R.id.lblPassword);
        lblServiceUrl =  (TextView) findViewById(R.id.lblServiceUrl);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        img =  (ImageView) findViewById(R.id.imgAuthIcon);
        imgEdit =  (ImageView) findViewById(R.id.imgEdit);
        imgBtnPasswordCopy =  (ImageButton) findViewById(R.id.imageButtonPasswordCopyPassword);
        imgBtnUsernameCopy =  (ImageButton) findViewById(R.id.imageButtonPasswordCopyUsername);
        imgBtnPasswordShow =  (ImageButton) findViewById(R.id.imageButtonPasswordVisible);
        imgBtnNoteCopy = (ImageButton) findViewById(R.id.imageButtonNoteCopyNote);
        llServiceUrl =  (LinearLayout) findViewById(R.id.llServiceUrl);
        llPassword =  (LinearLayout) findViewById(R.id.llPassword);
        llPasswordDh =  (LinearLayout) findViewById(R.id.llPasswordDh);
        llPasswordLh =  (LinearLayout) findViewById(R.id.llPasswordLh);
        llOpenBrowserBtn =  (LinearLayout) findViewById(R.id.llOpenBrowserBtn);
        llSSOBox =  (LinearLayout) findViewById(R.id.llSSOBox);
        llAddAuth =  (LinearLayout) findViewById(R.id.llAddAuth);
        otpActivateHolder =  (LinearLayout) findViewById(R.id.otpActivateHolder);
        llUsername =  (LinearLayout) findViewById(R.id.llUsername);
        txtPassword =  (EditText) findViewById(R.id.txtPassword);
        txtNote =  (EditText) findViewById(R.id.txtNote);
        txtServiceUrl =  (EditText) findViewById(R.id.txtServiceUrl);
        editTextUsername =  (EditText) findViewById(R.id.editTextUsername);
        editTextUsernameEmpty =  (EditText) findViewById(R.id.editTextUsername1);
        btnAddAuthenticator =  (Button) findViewById(R.id.btnAddAuthenticator);
        btnSave =  (Button) findViewById(R.id.btnSave);
        btnOpenInBrowser =  (Button) findViewById(R.id.btnOpenInBrowser);
        btnOpenInternalBrowser =  (Button) findViewById(R.id.btnOpenInternalBrowser);
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

        imgBtnPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles visibility: when the field has the masked text type it switches to input
                // type 144, and any other type goes back to masked on the next tap; the button
                // icon follows only on API 21 and above.
                if (txtPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    txtPassword.setInputType(144);
                    if(android.os.Build.VERSION.SDK_INT >= 21){
                        imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordshow);
                    }
                }
                else {
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(android.os.Build.VERSION.SDK_INT >= 21){
                        imgBtnPasswordShow.setBackgroundResource(R.drawable.passwordhidden);
                    }
                }
            }
        });

        imgBtnPasswordCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the older android.text.ClipboardManager, whose setText replaces the
                // clipboard with the raw field text; the note and username buttons below do the
                // same with their own fields.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txtPassword.getText());
                SuccessDialog.showToast(PasswordManagerEditActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        imgBtnNoteCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                clipboard.setText(txtNote.getText());
                SuccessDialog.showToast(PasswordManagerEditActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        txtNote.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting touches so that drags scroll inside the
                // multi-line note; on a scroll action the parent may intercept again and the event
                // is consumed, and otherwise false lets the EditText handle it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }

                return false;
            }
        });

        imgBtnUsernameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(editTextUsername.getText());
                SuccessDialog.showToast(PasswordManagerEditActivity.this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
            }
        });

        // onSwipeView is inherited; it is called after every view above has been found.
        onSwipeView();
    }

	/**
	 * Runs in onPostExecute, after init has found the views and loaded auth, so all fields here
	 * are already set.
	 */
	private void initVisibility() {

        // The username field with the picker icon appears when at least one email or phone exists,
        // for example one email and no phones; with both lists null or empty the plain username
        // field appears instead.
        if (listEmails != null && listEmails.size() > 0) {
            editTextUsername.setVisibility(View.VISIBLE);
        } else {
            if (listPhone != null && listPhone.size() > 0) {
                editTextUsername.setVisibility(View.VISIBLE);
            } else {
                editTextUsernameEmpty.setVisibility(View.VISIBLE);
            }
        }

		if(auth != null) {
			// Custom items show the external browser button only when a service URL is stored, and
			// always show the URL section.
			if(isCustom){
                if(auth.getServiceUrl() != null) {
                    btnOpenInBrowser.setVisibility(View.VISIBLE);
                } else {
                    btnOpenInBrowser.setVisibility(View.GONE);
                }
                btnOpenInternalBrowser.setVisibility(View.GONE);
                llServiceUrl.setVisibility(View.VISIBLE);
            }else if(publicService != null) {

                // For SSO items the external button needs a non-empty stored URL when the service
                // requires one; otherwise it depends only on the service supporting an external
                // browser. Without SSO it is hidden.
                if(auth.getSsoEnabled()) {
                    if (publicService.getSso().getUrlRequired()) {
                        if (auth.getServiceUrl() != null && !auth.getServiceUrl().equals("")) {
                            btnOpenInBrowser.setVisibility(View.VISIBLE);
                        } else {
                            btnOpenInBrowser.setVisibility(View.GONE);
                        }
                    } else {
                        if (publicService.getSso().getExternalBrwSupported()) {
                            btnOpenInBrowser.setVisibility(View.VISIBLE);
                        } else {
                            btnOpenInBrowser.setVisibility(View.GONE);
                        }
                    }
                } else {
                    btnOpenInBrowser.setVisibility(View.GONE);
                }
                // The in-app browser button is hidden unless the service supports it and has
                // Android instructions; the text "null" and an empty string both count as missing
                // instructions. When shown, it follows the same URL-required rule as the external
                // button.
                if (!auth.getPublicService(getApplicationContext()).getSso().getInternalBrwSupported()){
                    btnOpenInternalBrowser.setVisibility(View.GONE);
                }else if(auth.getPublicService(PasswordManagerEditActivity.this).getSsoAndroidInstructions() == null || auth.getPublicService(PasswordManagerEditActivity.this).getSsoAndroidInstructions().equals("null") || auth.getPublicService(PasswordManagerEditActivity.this).getSsoAndroidInstructions().length() <= 0) {
                    btnOpenInternalBrowser.setVisibility(View.GONE);
                }else{
                	if(publicService.getSso().getUrlRequired()) {
                		if (auth.getServiceUrl() != null && !auth.getServiceUrl().equals("")) {
                			btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                		} else {
                			btnOpenInternalBrowser.setVisibility(View.GONE);
                		}
                	} else {
                		if (publicService.getSso().getInternalBrwSupported()) {
                			btnOpenInternalBrowser.setVisibility(View.VISIBLE);
                		} else {
                			btnOpenInternalBrowser.setVisibility(View.GONE);
                		}
					}
                }
            }

			// Fills whichever username field the email/phone check above made visible.
			if(editTextUsername.getVisibility() == View.VISIBLE) {
				editTextUsername.setText(auth.getUsername());
			} else if(editTextUsernameEmpty.getVisibility() == View.VISIBLE) {
				editTextUsernameEmpty.setText(auth.getUsername());
			}

            txtServiceUrl.setHint(SINGLE_SSO_HINT_URL);

            if(auth.getServiceUrl() != null){
                txtServiceUrl.setText(auth.getServiceUrl());
            }

			// The header line prefers the display name and falls back to the username when the
			// display name is null or empty.
			if(auth.getDisplayName() != null && auth.getDisplayName().length() > 0){
				txtEmail.setText(auth.getDisplayName());
			} else {
				txtEmail.setText(auth.getUsername());
			}

			txtService.setText(auth.getAppName());
			// The icon is drawn at size 96; onImageDownloaded repeats this call once the image has
			// arrived.
			auth.setIconForAccount(this, img, 96);
			txtPassword.setText(auth.getPassword());
			txtNote.setText(auth.getNote());
			listener = new Listener();
			// Only login items hide both extra password rows and get browser click handling; other
			// account types keep both rows and no browser listener.
			if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name())) {
				llPasswordDh.setVisibility(View.GONE);
				llPasswordLh.setVisibility(View.GONE);
				btnOpenInBrowser.setOnClickListener(listener);
				btnOpenInternalBrowser.setOnClickListener(listener);
			}
		}
		if(publicService != null)
		{
			setSSOLogic();
		}

		btnSave.setOnClickListener(listener);
        btnAddAuthenticator.setOnClickListener(listener);
        txtPassword.setOnClickListener(listener);
        txtPassword.setOnTouchListener(this);
        editTextUsername.setOnTouchListener(this);
        editTextUsernameEmpty.setOnTouchListener(this);
		imgEdit.setOnClickListener(listener);
	
		// Only an empty Slack URL gets the team-domain hint in place of the generic one.
		if(auth.getAppName().equals(getString(R.string.Slack)) && txtServiceUrl.getText().toString().equals("") ){
			txtServiceUrl.setHint("https://teamdomain.slack.com");
		}

        // On gaining focus the URL field gets the normal selector background and dark blue label,
        // the same appearance the password field gets back when clicked after a failed validation.
        txtServiceUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtServiceUrl.hasFocus()) {
                    txtServiceUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    lblServiceUrl.setTextColor(getResources().getColor(R.color.dark_blue_sp));
                }
            }
        });

		/*
		 * For Slack, an empty URL field is filled with the team URL template on touch
		 * and the cursor is placed before the domain part.
		 * */
        if((auth.getAppName().equals(getString(R.string.Slack)) && txtServiceUrl.getText().toString().equals("") && txtServiceUrl.getText().toString().length() == 0) || txtServiceUrl.getText().toString().equals("https://.slack.com")) {
            txtServiceUrl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (auth.getAppName().equals(getString(R.string.Slack)) && (txtServiceUrl.getText().toString().equals("") && txtServiceUrl.getText().toString().length() == 0)) {
                                txtServiceUrl.setText("https://.slack.com");
                            }
                            if (auth.getAppName().equals(getString(R.string.Slack))) {
                                txtServiceUrl.setFocusable(true);
                                txtServiceUrl.requestFocus();
                                txtServiceUrl.setSelection(Math.max(0, txtServiceUrl.getText().length() - slackCursorPosition));
                            } else {
                                txtServiceUrl.setFocusable(true);
                                txtServiceUrl.requestFocus();
                                // Items other than Slack reach this branch only when their URL
                                // text was the Slack template; the cursor goes to the end of any
                                // non-empty text.
                                if (!txtServiceUrl.getText().toString().equals("") && txtServiceUrl.getText().toString().length() > 0) {
                                    txtServiceUrl.setSelection(txtServiceUrl.getText().length());
                                }
                            }

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtServiceUrl, 1);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }
	}

	/**
	 * For SSO-enabled items, shows the password section, and also the URL section with the stored
	 * URL when the service requires one; items without SSO are left as initVisibility set them.
	 */
	private void setSSOLogic()
	{
		if(auth.getSsoEnabled()) {
			if(publicService!=null) {
				if (publicService.getSso().getUrlRequired()) {
                    llServiceUrl.setVisibility(View.VISIBLE);
					if(auth.getServiceUrl() != null){
						txtServiceUrl.setText(auth.getServiceUrl());
					}
				}
			}
			llPassword.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * May be called off the UI thread, so the icon update is posted to the UI thread; a
	 * RejectedExecutionException from the icon load is logged and the current image stays.
	 */
	@Override
	public void onImageDownloaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					auth.setIconForAccount(PasswordManagerEditActivity.this, img, 96);
				}
				catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Index of the right drawable in the left, top, right, bottom array that
        // getCompoundDrawables returns.
        final int DRAWABLE_RIGHT = 2;

        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v == editTextUsername) {
                // A lift counts as a tap on the picker icon when its x lies within the right
                // drawable's width of the field's right edge; for example, with the right edge at
                // 1000 and a 60-pixel drawable, x of 940 or more opens the picker.
                if(event.getRawX() >= (editTextUsername.getRight() - editTextUsername.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    new EmailPhonePicker(PasswordManagerEditActivity.this, editTextUsername).showEmailPicker(listAllData);
                    return true;
                }
            }
        }

		// Returning false lets the other registered fields, and taps outside the icon, keep their
		// normal focus and cursor handling.
		return false;
	}


	/*
	* Reloads the authenticator from the local database when an xmpp message
	* arrives and refreshes the displayed name.
	*/
	@Override
	public void onXmppMessageReceived(final String jabberId, final MainResponse response) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replacing auth here means that onBackPressed and save compare with and send the
				// reloaded values from then on; the jabberId and response arguments are not used.
				auth = DBController.getAuth(getApplicationContext(), auth.getAuthId());

				if(auth.getDisplayName() != null && auth.getDisplayName().length() > 0){
					txtEmail.setText(auth.getDisplayName());
				} else {
					txtEmail.setText(auth.getUsername());
				}

				SuccessDialog.getInstance(PasswordManagerEditActivity.this, PasswordManagerEditActivity.this.getString(R.string.AUTHENTICATOR_UPDATED_TEXT));
			}
		});
	}

    /**
     * Hands the current values to PublicServiceDetailsActivity, marked as coming from a login
     * item, and closes this screen, so the user does not return to it with Back.
     */
    private void addAuthenticator(String username, String password, String AppName, String serviceURL )
    {
        Intent intent = new Intent(this, PublicServiceDetailsActivity.class);
        intent.putExtra(EXTRA_USERNAME,username);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_SERVICE, AppName);
        intent.putExtra(EXTRA_SERVICE_URL, serviceURL);
        intent.putExtra(EXTRA_IS_FROM_LOGIN_ITEM, true);
        // finish only marks this activity for closing, so startActivity on the next line still
        // launches the details screen.
        finish();
        startActivity(intent);

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	/**
	 * Opens OpenInBrowserActivity with the authenticator only when the service supports an in-app
	 * browser and has non-empty Android instructions; otherwise the call does nothing.
	 */
	private void internalBrwLogic(PublicServices publicServices, Authenticator authenticator){
        if( publicServices != null ){
			if( publicServices.isInternalBrwSupported() ){
				if( publicServices.getSsoAndroidInstructions() != null && publicServices.getSsoAndroidInstructions().length() > 0 ){
					Intent intent = new Intent(this, OpenInBrowserActivity.class);
					intent.putExtra("EXTRA_AUTHENTICATOR_DETAIL", authenticator);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
    }

    @Override
    public void onBackPressed() {
		// Reads the username from whichever of the two fields is visible, or leaves it empty when
		// neither is.
		String username = "";

        if(editTextUsername.getVisibility() == View.VISIBLE) {
            username = editTextUsername.getText().toString();
        } else if(editTextUsernameEmpty.getVisibility() == View.VISIBLE) {
            username = editTextUsernameEmpty.getText().toString();
        }

		// Each field counts as changed when it differs from a non-null stored value, or is
		// non-empty while the stored value is null; for example a null note with an empty field is
		// unchanged, and with text "x" it is changed. The username counts only when a stored value
		// exists.
		if((!(username.equals(auth.getUsername())) && (auth.getUsername() != null))
                || (!(txtPassword.getText().toString().equals(auth.getPassword())) && (auth.getPassword() != null)) ||
                (txtPassword.getText().toString().length() > 0 && (auth.getPassword() == null))
                || (!(txtNote.getText().toString().equals(auth.getNote())) && (auth.getNote() != null)) ||
                (txtNote.getText().toString().length() > 0 && (auth.getNote() == null))
				|| (!(txtServiceUrl.getText().toString().equals(auth.getServiceUrl())) && (auth.getServiceUrl() != null)) ||
				(txtServiceUrl.getText().toString().length() > 0 && (auth.getServiceUrl() == null))
                )

		{
			WarningDialogEditForms warningDialogEditForms = WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT),getString(R.string.UNSAVED_CHANGES_MSG));

            // The positive button saves through SaveAutheticatorChanges; when the URL section is
            // hidden it passes the text "null" as the URL in place of the field contents.
            if(llServiceUrl.getVisibility() == View.VISIBLE) {
                warningDialogEditForms.setOnPositiveClick(new SaveAutheticatorChanges(this, auth, username, txtPassword, txtServiceUrl.getText().toString(), txtServiceUrl, lblPassword, lblServiceUrl,
                        txtNote.getText().toString(),"1"));
            } else {
                warningDialogEditForms.setOnPositiveClick(new SaveAutheticatorChanges(this, auth, username, txtPassword, "null", txtServiceUrl, lblPassword, lblServiceUrl,
                        txtNote.getText().toString(),"1"));
            }

			warningDialogEditForms.setOnDiscardClick(new DiscardChanges(null));
			
			DialogControler.showDialog(currentActivity, warningDialogEditForms);
		} else {
			super.onBackPressed();
		}
    }

	/**
	 * The only save condition is a non-empty password; username, URL and note may be empty.
	 */
	public boolean isChangesReady() {
        if(txtPassword.getText().toString().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Marks the password label and field with error styling when the password is empty; it never
     * resets it, which the password field's click handler does.
     */
    public void fieldValidation() {
        if(txtPassword.getText().toString().length() == 0) {
            lblPassword.setTextColor(ContextCompat.getColor(this, R.color.error_text));
            if(android.os.Build.VERSION.SDK_INT >=21) {
                txtPassword.setBackground(getResources().getDrawable(R.drawable.validation_edit_text, null));
            } else {
                txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
            }
        }
    }

    /**
     * Reads two flags from the custom shared preferences, where a missing reminder flag counts as
     * on and a missing opt-out as off, and shows the recovery warning only when the reminder is
     * on, no recovery number exists and recovery was not turned off.
     */
    public void checkRecovery(final Phone recoveryNumber) {
        SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");
        final boolean hasRemainder = spController.getValue("recovery_reminder", true);
        final boolean turnedOffRecovery = spController.getValue("recovery_turned_off", false);

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasRemainder == true && recoveryNumber == null && !turnedOffRecovery) {
                    RecoveryWarningDialog recoveryWarningDialog = RecoveryWarningDialog.getInstance();
                    DialogControler.showDialog(PasswordManagerEditActivity.this, recoveryWarningDialog);
                }
            }
        });

        // onTrimMemory with the running-critical level is called on API 16 and above after the
        // dialog has been posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        }
    }

    /**
     * Dispatches on view id; the username is read first because both save and add-authenticator
     * need it.
     */
    private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String username = "";

            if(editTextUsername.getVisibility() == View.VISIBLE) {
                username = editTextUsername.getText().toString();
            } else if(editTextUsernameEmpty.getVisibility() == View.VISIBLE) {
                username = editTextUsernameEmpty.getText().toString();
            }

			switch (v.getId())
			{
					case R.id.imgEdit:
						DialogAddDisplay dialog = DialogAddDisplay.getInstance(getString(R.string.SET_DISPLAY_NAME), getString(R.string.GENERIC_BTN_SAVE), getString(R.string.GENERIC_BTN_CANCEL));
						dialog.setAuthenticator(auth);
						DialogControler.showDialog(PasswordManagerEditActivity.this,dialog);
						break;
					case R.id.btnSave:
                        // The security-checkup list is marked changed whenever save is tapped from
                        // that flow, even when validation then fails.
                        String isSecurityCheckUp =getIntent().getStringExtra("FROM_SECURITY");

                        if(isSecurityCheckUp != null && isSecurityCheckUp.equals("yes"))
                            SecurityCheckupPref.with(PasswordManagerEditActivity.this).setIsListChanged(true);

                        fieldValidation();
                        if(isChangesReady()) {

                            String _url = "";

                            // The bare Slack template counts as no URL, so an untouched template
                            // is saved as an empty string.
                            if(!txtServiceUrl.getText().toString().equals("https://.slack.com")) {
                                _url = txtServiceUrl.getText().toString();
                            }

                            // Only login items are sent; for other account types a tap on save
                            // only runs validation. Connection shows its progress dialog before
                            // the update request starts.
                            if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name())) {
                                Connection connUpdate = new Connection(PasswordManagerEditActivity.this);
                                connUpdate.showDialog(RequestType.AUTHENTICATOR_UPDATE);

                                // The arguments are positional: request type, username, id, app
                                // name, key, account type, URL, password, "1", display name and
                                // note, in that order.
                                connUpdate.execute(RequestType.AUTHENTICATOR_UPDATE.toString(),
                                        username,
                                        auth.getAuthId().toString(),
                                        auth.getAppName(),
                                        auth.getKey(getApplicationContext()),
                                        auth.getAccountType(),
                                        _url,
                                        txtPassword.getText().toString(),
                                        "1",
                                        auth.getDisplayName(),
                                        txtNote.getText().toString());

                            }
                        }
                    break;
					case R.id.btnOpenInternalBrowser:
						PublicServices publicService = auth.getPublicService(getApplicationContext());
						if (publicService != null) {
							internalBrwLogic(publicService, auth);
						}
						break;
					case R.id.btnOpenInBrowser:
                        if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name())) {
                            PublicServices publicServices = auth.getPublicService(getApplicationContext());
                            // This branch is for entries without external-browser support. It
                            // opens the stored URL, or the service's SSO URL when a URL is not
                            // required, and copies the password either way, even when no
                            // activity can handle the URL.
                            if (publicServices == null || !publicServices.isExternalBrwSupported()) {
                                // Holds the SSO flag of the account for this branch.
                                boolean acc_sso_enabled = auth.getSsoEnabled();
                                String _url = "";

                                if( auth.getServiceUrl() != null ){
                                    _url = auth.getServiceUrl();
                                }

                                // Falls back to the service's SSO URL only when no URL is stored
                                // and the service does not require its own URL.
                                if( _url.length() == 0 && publicServices != null && !publicServices.getSso().getUrlRequired() ){
                                    _url = publicServices.getSso().getServiceURL();
                                }

                                if (_url != null && _url.length() > 0) {
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));

                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    CopyTextToClipboard(auth.getPassword());

                                    SuccessDialog.getInstance(PasswordManagerEditActivity.this, getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                                } else {
                                    CopyTextToClipboard(auth.getPassword());
                                    SuccessDialog.getInstance(PasswordManagerEditActivity.this, getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                                }
                            }else {
                                // Reached only for services with external-browser support; it
                                // opens the browser when the service needs no custom URL, or when
                                // it needs one and a non-empty URL is stored.
                                if ((publicServices.isExternalBrwSupported() && !publicServices.getSso().getUrlRequired())
                                        || (publicServices.isExternalBrwSupported() && publicServices.getSso().getUrlRequired()
                                        && !( auth.getServiceUrl() == null || auth.getServiceUrl().length() <= 0 ))) {
                                        String _serviceUrl = auth.getServiceUrl();

                                        if (_serviceUrl == null){
                                            _serviceUrl = publicServices.getSso().getServiceURL();
                                        }

                                        if ( !publicServices.getSso().getUrlRequired() || _serviceUrl.length() == 0)
                                            _serviceUrl = publicServices.getSso().getServiceURL();

                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_serviceUrl));
                                        // The new-task flag starts the browser in its own task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        try {
                                            startActivity(intent);
                                        }catch (ActivityNotFoundException e){
                                            e.printStackTrace();
                                        }

                                        // The password is copied and the notice shown even when no
                                        // activity could open the URL, since that failure is only
                                        // logged.
                                        CopyTextToClipboard(auth.getPassword());
                                        SuccessDialog.getInstance(PasswordManagerEditActivity.this, getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
                                }
                            }
                        }
						break;
                case R.id.btnAddAuthenticator:
                    // Passes the raw URL field, including an untouched Slack template, unlike save
                    // which blanks it.
                    addAuthenticator(username, txtPassword.getText().toString(),auth.getAppName(), txtServiceUrl.getText().toString());
                    break;
                case R.id.txtPassword:
                    // Clicking the password field clears the error styling that fieldValidation
                    // may have applied.
                    lblPassword.setTextColor(ContextCompat.getColor(PasswordManagerEditActivity.this, R.color.black));
                    if(android.os.Build.VERSION.SDK_INT >=21) {
                        txtPassword.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
                    } else {
                        txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
                    }
                    break;
			}
		}
	}

    /**
     * Splits start-up into three steps: init on the UI thread, an email reload on a worker thread,
     * and initVisibility back on the UI thread, in that order.
     */
    private class InitInBackground extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            init();
        }

        @Override
        protected String doInBackground(String... params) {
            // Overwrites listEmails with a fresh read; listAllData keeps what init built, and
            // initVisibility sees this new list when choosing the username field.
            listEmails = DBController.getAllEmails(getApplicationContext());

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Runs on the UI thread after the worker step, so it can safely touch the views that
            // init found.
            initVisibility();
        }
    }
}
