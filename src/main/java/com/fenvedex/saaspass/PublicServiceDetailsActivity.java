/*
 * Collects a service name, user name and secret key to add a time-based one-time-password
 * authenticator, then sends it to the server through Connection. The fields can be prefilled from
 * a scanned QR code, from the authenticator chooser's extras or from a password-manager login
 * item. onCreate starts InitInBackground, whose onPreExecute runs init on the UI thread; init
 * reads the intent and may call addAuthenticator, which can submit at once. Fields shared across
 * the flow include serviceName, userName, secretKey, helperServiceName, the selected digits and
 * algorithm, and con, which MakeConnectionInBackground creates before makeConnection uses it.
 * Validation in saveContactAccount only marks bad fields red, so every submit path repeats the
 * same length and emptiness checks before starting a request.
 */
package com.fenvedex.saaspass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.EmailPhonePicker;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupPref;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;

import java.util.ArrayList;
import java.util.List;

public final class PublicServiceDetailsActivity extends BaseActivity implements
		View.OnTouchListener {

	/**
	 * Intent extra keys; the four EXTRA_ keys are read from the incoming intent in init and from
	 * the scanner's result intent in onActivityResult.
	 */
	public static final String IS_FROM_PUBLIC_SERVICE_ACTIVITY = "isFromPublic";
	public static final String IS_FROM_CAPTURE_ACTIVITY = "is_from_capture_activity";
	public static final String EXTRA_APP_NAME = "extra_app_name";
	public static final String EXTRA_USER_NAME = "extra_user_name";
	public static final String EXTRA_SECRET_KEY = "extra_secret_key";
	public static final String EXTRA_OTP_AOUTH = "extra_otp_aouth";

	/**
	 * Copy of serviceName taken each time addAuthenticator runs, so a later chooser result that
	 * carries no name can reuse it.
	 */
	private String helperServiceName;

	/**
	 * Request code for the authenticator chooser; 1001 is used for advanced options and 0 for the
	 * barcode scanner.
	 */
	public static final int REQUEST_GET_AUTHENTICATOR = 100;

	/**
	 * Labels turn dark blue when their field gains focus or is clicked, and red when
	 * saveContactAccount finds that field invalid.
	 */
	private TextView info, info1, usernameTit, sekretkeyTit, txtCompanyName,
			serviceTit, service, txtAdvencedOptions;
	/**
	 * putUsername and putUsernameEmpty are alternative user name fields; the code shows
	 * putUsername when saved emails or phones exist and putUsernameEmpty otherwise, and readers
	 * take the text of whichever is visible.
	 */
	private EditText putSekretKey, putCompanyName, putService, putUsername,
			putUsernameEmpty;
	private Button scan_barcode, pairAccount;
	private Listener listener;
	private RelativeLayout rlChooseService;
	/**
	 * Replaced by a new Connection on every submission in MakeConnectionInBackground.onPreExecute,
	 * before makeConnection reads it.
	 */
	private Connection con;
	private View rlAdvencedOptions;
	private String keyOtp;
	private String serviceName;
	/**
	 * Passed as the last argument of every AUTHENTICATOR_ADD request.
	 */
	private final String ssoEnabled = "0";
	private String username = "";
	/**
	 * Set only on the login-item path and forwarded unchanged with the request; serviceUrl stays
	 * empty otherwise.
	 */
	private String password;
	private String serviceUrl = "";

	/**
	 * Loaded in init; the username field choice depends on whether both lists are empty.
	 */
	private List<EmailAddress> listEmails;
	private List<Phone> listPhone;

	private String secretKey;
	private String userName;

	private boolean isFromCaptureActivity = false;
	private InputMethodManager imm;

	/**
	 * Defaults shown in the advanced-options label at start; the selected pair changes only
	 * through the 1001 result and goes into the otpauth URL.
	 */
	private int defaultDigits = 6;
	private String defaultAlgorithm = "SHA1";
	private int selectedDigit = defaultDigits;
	private String selectedAlgorithm = defaultAlgorithm;

	/**
	 * Emails followed by phones, in that order, handed to EmailPhonePicker when the user name
	 * field's end icon is tapped.
	 */
	private List<Object> listAllData = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate adds any content, so this call
		// comes first.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.public_service_detail);
		try {
			// execute runs onPreExecute, and with it init, synchronously on this thread before
			// returning.
			new InitInBackground().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void init() {

		try {
			listEmails = DBController.getAllEmails(getApplicationContext());
			listPhone = DBController.getAllPhones(getApplicationContext());
			// Emails are added before phones, which sets the order the picker shows them in.
			listAllData.addAll(listEmails);
			listAllData.addAll(listPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}

		info = (TextView) findViewById(R.id.info_service);
		info1 = (TextView) findViewById(R.id.info_service1);
		usernameTit = (TextView) findViewById(R.id.pub_username);
		sekretkeyTit = (TextView) findViewById(R.id.pub_sekret_key);
		txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);
		serviceTit = (TextView) findViewById(R.id.txtServiceID);
		service = (TextView) findViewById(R.id.txtService);
		txtAdvencedOptions = (TextView) findViewById(R.id.txtAdvencedOptions);
		putUsername = (EditText) findViewById(R.id.add_username);
		putUsernameEmpty = (EditText) findViewById(R.id.add_username1);
		putSekretKey = (EditText) findViewById(R.id.add_sekret_key);
		putService = (EditText) findViewById(R.id.add_service_name);
		putCompanyName = (EditText) findViewById(R.id.etCompanyName);
		scan_barcode = (Button) findViewById(R.id.scan_barcode);
		pairAccount = (Button) findViewById(R.id.pair_account);
		rlChooseService = (RelativeLayout) findViewById(R.id.rlChooseService);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();

		// Secret key starts as plain text; setUpUnnecessaryField switches it to a masked password
		// input.
		putSekretKey.setInputType(InputType.TYPE_CLASS_TEXT);
		rlAdvencedOptions = findViewById(R.id.rlAdvencedOptions);
		// With the defaults the label's argument is "SHA1, 6".
		txtAdvencedOptions.setText(getString(
				R.string.AUTHENTICATOR_ADVANCED_OPTIONS_XDIGITS,
				defaultAlgorithm + ", " + defaultDigits));
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		// The local variable declared further down shadows this field and reads the same extra.
		isFromCaptureActivity = getIntent().getBooleanExtra(
				IS_FROM_CAPTURE_ACTIVITY, false);

		listener = new Listener();
		// One Listener serves every clickable view; putUsername also gets onTouch so its end icon
		// can open the picker.
		putUsername.setOnClickListener(listener);
		putUsername.setOnTouchListener(this);
		putUsernameEmpty.setOnClickListener(listener);
		putSekretKey.setOnClickListener(listener);
		putService.setOnClickListener(listener);
		putCompanyName.setOnClickListener(listener);
		rlChooseService.setOnClickListener(listener);
		pairAccount.setOnClickListener(listener);
		scan_barcode.setOnClickListener(listener);
		rlAdvencedOptions.setOnClickListener(listener);

		// Focus listeners fire on the view losing focus as well, so each one checks which other
		// field now holds focus and restores that field's normal border and dark-blue label,
		// clearing any red validation styling.
		putUsername
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (putSekretKey.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putSekretKey
										.setBackground(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector,
														null));

							} else {
								putSekretKey
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector));
							}
							sekretkeyTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						} else if (putService.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putService.setBackground(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector,
												null));

							} else {
								putService.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector));
							}
							serviceTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						}
					}
				});
		putUsernameEmpty
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (putSekretKey.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putSekretKey
										.setBackground(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector,
														null));

							} else {
								putSekretKey
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector));
							}
							sekretkeyTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						} else if (putService.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putService.setBackground(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector,
												null));

							} else {
								putService.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector));
							}
							serviceTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						}
					}
				});
		putSekretKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (putUsername.hasFocus() || putUsernameEmpty.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						putUsernameEmpty.setBackground(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector,
										null));
						putUsername.setBackground(getResources().getDrawable(
								R.drawable.sp_edit_text_selector, null));

					} else {
						putUsernameEmpty.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector));
						putUsername.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector));
					}
					usernameTit.setTextColor(ContextCompat.getColor(
							PublicServiceDetailsActivity.this,
							R.color.dark_blue_sp));
				} else if (putService.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						putService.setBackground(getResources().getDrawable(
								R.drawable.sp_edit_text_selector, null));

					} else {
						putService.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector));
					}
					serviceTit.setTextColor(ContextCompat.getColor(
							PublicServiceDetailsActivity.this,
							R.color.dark_blue_sp));
				}
			}
		});
		putService.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (putUsername.hasFocus() || putUsernameEmpty.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						putUsername.setBackground(getResources().getDrawable(
								R.drawable.sp_edit_text_selector, null));
						putUsernameEmpty.setBackground(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector,
										null));

					} else {
						putUsername.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector));
						putUsernameEmpty.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.sp_edit_text_selector));
					}
					usernameTit.setTextColor(ContextCompat.getColor(
							PublicServiceDetailsActivity.this,
							R.color.dark_blue_sp));
				} else if (putSekretKey.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						putSekretKey
								.setBackground(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector,
												null));

					} else {
						putSekretKey
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector));
					}
					sekretkeyTit.setTextColor(ContextCompat.getColor(
							PublicServiceDetailsActivity.this,
							R.color.dark_blue_sp));
				}
			}
		});

		// Unlike the others, this listener also restyles its own field when it is the one gaining
		// focus.
		putCompanyName
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (putCompanyName.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putCompanyName.setBackground(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector,
												null));
							} else {
								putCompanyName
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector));
							}
							txtCompanyName.setTextColor(ContextCompat
									.getColor(PublicServiceDetailsActivity.this,
											R.color.dark_blue_sp));
						} else if (putUsername.hasFocus() || putUsernameEmpty.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putUsername.setBackground(getResources()
										.getDrawable(
												R.drawable.sp_edit_text_selector,
												null));
								putUsernameEmpty.setBackground(getResources()
										.getDrawable(R.drawable.sp_edit_text_selector,
												null));
							} else {
								putUsername
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector));
								putUsernameEmpty.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.sp_edit_text_selector));
							}
							usernameTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						} else if (putSekretKey.hasFocus()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								putSekretKey
										.setBackground(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector,
														null));
							} else {
								putSekretKey
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.sp_edit_text_selector));
							}
							sekretkeyTit.setTextColor(ContextCompat.getColor(
									PublicServiceDetailsActivity.this,
									R.color.dark_blue_sp));
						}
					}
				});

		setTitleActionBar(getResources().getString(
				R.string.ADD_AUTHENTICATOR_TIT_LBL));

		// Navigate data depending on source
		boolean isFromCaptureActivity = getIntent().getBooleanExtra(
				PublicServiceDetailsActivity.IS_FROM_CAPTURE_ACTIVITY, false);
		boolean isFromLoginItemActivity = getIntent().getBooleanExtra(
				PasswordManagerEditActivity.EXTRA_IS_FROM_LOGIN_ITEM, false);

		// Scanner path: values come from extras, and a missing user name or secret falls back to
		// the chooser's extras.
		if (isFromCaptureActivity) {
			serviceName = getIntent().getStringExtra(
					PublicServiceDetailsActivity.EXTRA_APP_NAME);
			userName = getIntent().getStringExtra(
					PublicServiceDetailsActivity.EXTRA_USER_NAME);
			secretKey = getIntent().getStringExtra(
					PublicServiceDetailsActivity.EXTRA_SECRET_KEY);
			keyOtp = getIntent().getStringExtra(
					PublicServiceDetailsActivity.EXTRA_OTP_AOUTH);

			try {
				if (userName == null) {
					userName = getIntent().getStringExtra(
							"EMAIL/USERNAME_FROM_CHOOSER");
					if (userName != null) {
						// The string "undefined" is treated as no user name.
						if (userName.equals("undefined"))
							userName = "";
						putUsername.setText(userName);
						putUsername.setVisibility(View.VISIBLE);
						putUsernameEmpty.setVisibility(View.GONE);
					} else {
						// With no saved emails or phones there is nothing to pick, so the plain
						// field is shown instead of the one with the picker icon.
						if (listEmails.size() == 0 && listPhone.size() == 0) {
							putUsername.setVisibility(View.GONE);
							putUsernameEmpty.setVisibility(View.VISIBLE);
						} else {
							putUsername.setVisibility(View.VISIBLE);
							putUsernameEmpty.setVisibility(View.GONE);
						}
					}
				} else {
					if (listEmails.size() == 0 && listPhone.size() == 0) {
						putUsername.setVisibility(View.GONE);
						putUsernameEmpty.setVisibility(View.VISIBLE);
					} else {
						putUsername.setVisibility(View.VISIBLE);
						putUsernameEmpty.setVisibility(View.GONE);
					}
				}

				if (secretKey == null) {
					secretKey = getIntent().getStringExtra(
							"SECRET KEY_FROM_CHOOSER");
					putSekretKey.setText(secretKey);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Fills the fields and may submit at once when all values are complete for a known
			// service.
			addAuthenticator();
		}

		// Login-item path: service, user name, password and URL come from
		// PasswordManagerEditActivity's extras.
		if (isFromLoginItemActivity) {
			this.serviceName = getIntent().getStringExtra(
					PasswordManagerEditActivity.EXTRA_SERVICE);
			this.username = getIntent().getStringExtra(
					PasswordManagerEditActivity.EXTRA_USERNAME);
			this.password = getIntent().getStringExtra(
					PasswordManagerEditActivity.EXTRA_PASSWORD);
			this.serviceUrl = getIntent().getStringExtra(
					PasswordManagerEditActivity.EXTRA_SERVICE_URL);
			addLoginItemAsAuthenticator(this.serviceName, this.username,
					this.password, this.serviceUrl);
		}

		// Opened without prefilled data: only the username field choice is made.
		if (!(isFromCaptureActivity || isFromLoginItemActivity)) {
			if (listEmails.size() == 0 && listPhone.size() == 0) {
				putUsername.setVisibility(View.GONE);
				putUsernameEmpty.setVisibility(View.VISIBLE);
			} else {
				putUsername.setVisibility(View.VISIBLE);
				putUsernameEmpty.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Applies the service choice first so the right service view is visible, then fills the user
	 * name into both username fields and the name into the visible service view.
	 */
	private void addLoginItemAsAuthenticator(String serviceName,
			String username, String password, String serviceUrl) {
		handleSelectedAuthenticator(serviceName);

		if (username.equals("undefined"))
			username = "";
		putUsername.setText(username);
		putUsernameEmpty.setText(username);

		// A custom service uses the editable field; a known service shows its name in the label.
		if (putService.getVisibility() == View.VISIBLE) {
			putService.setText(serviceName);
		} else {
			service.setText(serviceName);
		}

		this.password = password;
		this.serviceUrl = serviceUrl;

		// Put the password into the secret key field unless that field is
		// labelled as a secret key
		if (!sekretkeyTit.getText().equals(
				getString(R.string.ADD_AUTHENTICATOR_SECRET_KEY_LBL))) {
			putSekretKey.setText(password);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getRawX() >= (putUsername.getRight() - putUsername
					.getCompoundDrawables()[2].getBounds().width())) {
				new EmailPhonePicker(this, putUsername)
						.showEmailPicker(listAllData);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only marks invalid visible fields red; it returns nothing and blocks nothing, so callers
	 * check the same rules themselves before submitting. Rules: service label still showing the
	 * choose prompt or empty, empty company name, secret shorter than 8 characters (a 7-character
	 * key fails), empty visible user name field, empty custom service field.
	 */
	private void saveContactAccount() {

		if (service.getVisibility() == View.VISIBLE
				&& ((service
						.getText()
						.toString()
						.equals(getString(R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL))) || (service
						.getText().toString().equals("")))) {

			service.setTextColor(Color.RED);
			serviceTit.setTextColor(Color.RED);
		}

		if (putCompanyName.getVisibility() == View.VISIBLE
				&& !(putCompanyName.getText().toString().length() > 0)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putCompanyName.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				putCompanyName.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.validation_edit_text));
			}
			txtCompanyName.setTextColor(Color.RED);
		}
		// The secret key length check applies whether or not the field is visible.
		if (!(putSekretKey.getText().toString().length() >= 8)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putSekretKey.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				putSekretKey.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
			}
			sekretkeyTit.setTextColor(Color.RED);
		}
		if (putUsername.getVisibility() == View.VISIBLE
				&& !(putUsername.getText().toString().length() > 0)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putUsername.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				putUsername.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
			}
			usernameTit.setTextColor(Color.RED);
		}
        if (putUsernameEmpty.getVisibility() == View.VISIBLE
                && !(putUsernameEmpty.getText().toString().length() > 0)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                putUsernameEmpty.setBackground(getResources().getDrawable(
                        R.drawable.validation_edit_text, null));
            } else {
                putUsernameEmpty.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.validation_edit_text));
            }
            usernameTit.setTextColor(Color.RED);
        }
		if (putService.getVisibility() == View.VISIBLE
				&& !(putService.getText().toString().length() > 0)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putService.setBackground(getResources().getDrawable(
						R.drawable.validation_edit_text, null));
			} else {
				putService.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.validation_edit_text));
			}
			// For the custom service field the typed text turns red rather than its label.
			putService.setTextColor(Color.RED);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_GET_AUTHENTICATOR) {
			if (resultCode == Activity.RESULT_OK) {
				// The chooser's name may arrive under either key; a null from both leaves
				// handleSelectedAuthenticator to fall back to helperServiceName.
				String selectedAuthenticator = data
						.getStringExtra("EXTRA_SELECTED_AUTH");
				if (selectedAuthenticator == null) {
					selectedAuthenticator = data
							.getStringExtra(EXTRA_APP_NAME);
				}
				handleSelectedAuthenticator(selectedAuthenticator);
			}
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {

				selectedAlgorithm = data
						.getStringExtra("EXTRA_SELECTED_ALGORITHM");
				// The digit count travels as a string; for example "8" becomes 8 and the label
				// shows "SHA1, 8" if SHA1 stays selected.
				selectedDigit = Integer
						.parseInt(data
								.getStringExtra("EXTRA_SELECTED_DIGIT"));
				txtAdvencedOptions.setText(getString(
						R.string.AUTHENTICATOR_ADVANCED_OPTIONS_XDIGITS,
						selectedAlgorithm + ", " + selectedDigit));

			}
		} else {
			// Result from scanned qr code
			if (resultCode == 10) {
				this.serviceName = data
						.getStringExtra(PublicServiceDetailsActivity.EXTRA_APP_NAME);
				this.userName = data
						.getStringExtra(PublicServiceDetailsActivity.EXTRA_USER_NAME);
				this.secretKey = data
						.getStringExtra(PublicServiceDetailsActivity.EXTRA_SECRET_KEY);
				this.keyOtp = data
						.getStringExtra(PublicServiceDetailsActivity.EXTRA_OTP_AOUTH);

				// Scanned data is applied through the same addAuthenticator path as an incoming
				// scanner intent.
				if (userName.equals("undefined"))
					userName = "";

				addAuthenticator();
			}
		}

	}

	/**
	 * Switches the form between a custom service, identified by AUTHENTICATOR_OTHER_SERVICE_TEXT,
	 * with an editable name field and advanced options, and a known service whose name is shown in
	 * a fixed label.
	 */
	private void handleSelectedAuthenticator(String selectedAuthenticator) {

		// Fall back to the service name remembered by addAuthenticator
		if (selectedAuthenticator == null) {
			selectedAuthenticator = helperServiceName;
		}

		// If its Custom authenticator
		if (selectedAuthenticator
				.equals(getString(R.string.AUTHENTICATOR_OTHER_SERVICE_TEXT))) {
			putService.setVisibility(View.VISIBLE);
			service.setVisibility(View.GONE);
			putSekretKey.setInputType(InputType.TYPE_CLASS_TEXT);
			rlAdvencedOptions.setVisibility(View.VISIBLE);

			// Setting labels
			usernameTit.setText(R.string.ADD_AUTHENTICATOR_USERNAME_LBL);
			sekretkeyTit
					.setText(R.string.ADD_AUTHENTICATOR_SECRET_KEY_LBL);

			// START - Setting ServiceID Border
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				putService.setBackground(getResources().getDrawable(
						R.drawable.sp_edit_text_selector, null));

			} else {
				putService.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.sp_edit_text_selector));
			}
			// END - Setting ServiceID Border

			if (putCompanyName.getVisibility() == View.VISIBLE)
				putCompanyName.setVisibility(View.GONE);
			if (txtCompanyName.getVisibility() == View.VISIBLE)
				txtCompanyName.setVisibility(View.GONE);

			// Passes putService's window token to ask for the soft keyboard before focus moves
			// there.
			imm.showSoftInputFromInputMethod(putService.getWindowToken(), 0);

			// When a custom name is already present, validation runs so any other missing fields
			// show red right away.
			if (putService.getText().toString().length() > 0) {
				saveContactAccount();
			}
			putService.requestFocus();

		} else {
			// REGULAR AUTHENTICATOR
			setUpUnnecessaryField();

			// Setting labels
			usernameTit.setText(R.string.ADD_AUTHENTICATOR_USERNAME_LBL);
			sekretkeyTit.setText(R.string.ADD_AUTHENTICATOR_SECRET_KEY_LBL);
			// Drops any compound drawables from the secret key field for a known service.
			putSekretKey.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			// These lines run after setUpUnnecessaryField and override it, so a known service ends
			// with advanced options visible and an unmasked secret field.
			putService.setVisibility(View.GONE);
			service.setVisibility(View.VISIBLE);
			putSekretKey.setInputType(InputType.TYPE_CLASS_TEXT);
			rlAdvencedOptions.setVisibility(View.VISIBLE);

			// Show the selected service name
			service.setText(selectedAuthenticator);

			service.setTextColor(Color.BLACK);
			serviceTit.setTextColor(Color.BLACK);
			pairAccount.setClickable(true);
		}
	}

	/**
	 * Resets the form for a known service: hides company fields, shows the service label in black,
	 * enables the pair button, hides the custom name field and advanced options, and masks the
	 * secret.
	 */
	private void setUpUnnecessaryField() {
		if (putCompanyName.getVisibility() == View.VISIBLE)
			putCompanyName.setVisibility(View.GONE);
		if (txtCompanyName.getVisibility() == View.VISIBLE)
			txtCompanyName.setVisibility(View.GONE);
		if (service.getVisibility() == View.GONE)
			service.setVisibility(View.VISIBLE);

		service.setTextColor(Color.BLACK);
		serviceTit.setTextColor(Color.BLACK);
		pairAccount.setClickable(true);
		putService.setVisibility(View.GONE);
		rlAdvencedOptions.setVisibility(View.GONE);
		putSekretKey.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Returns the text of whichever user name field is visible, or null when neither is.
	 */
	private String getUsername() {
		if (putUsername.getVisibility() == View.VISIBLE) {
			return putUsername.getText().toString();
		} else if (putUsernameEmpty.getVisibility() == View.VISIBLE) {
			return putUsernameEmpty.getText().toString();
		}
		return null;
	}

	/**
	 * Decides whether serviceName is a known public service by asking Engine; known names go in
	 * the label, unknown ones in the editable field, and a null name leaves the choose prompt. It
	 * then fills the user name and secret, runs validation when everything looks complete, and for
	 * a known service submits without a tap.
	 */
	private void addAuthenticator() {
		boolean isPublicService = false;
		this.helperServiceName = this.serviceName;
		if (serviceName != null) {
			if (Engine.getInstance().getPublicServiceByAppName(
					getApplicationContext(), serviceName) != null) {
				service.setText(serviceName);
				isPublicService = true;
			} else {
				service.setVisibility(View.GONE);
				putService.setVisibility(View.VISIBLE);
				putService.setText(serviceName);
			}
		} else {
			service.setText(getResources().getString(
					R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL));
		}
		// The chooser hands on no user name when none was typed; the typed secret comes with it.
		if (userName == null)
			userName = "";
		try {
			if (userName.equals("undefined"))
				userName = "";
			putUsername.setText(userName);
			putUsernameEmpty.setText(userName);
		}catch(Exception e){
			e.printStackTrace();
		}
		putSekretKey.setText(secretKey);
		// The choose-prompt check keeps validation from running before a service is picked.
		if (putSekretKey.getText().toString().length() > 0
				&& (putSekretKey.getText().toString().length() >= 8)
				&& (userName.length() > 0)
				&& !(userName.equals(""))
				&& !(service.getText().toString()
						.equals(getString(R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL)))) {
			saveContactAccount();
		}
		if (isPublicService) {
			// isFromAuth bypasses the checks here: the && chain is grouped before || isFromAuth,
			// so the extra alone lets this branch run.
			boolean isFromAuth = getIntent().getBooleanExtra(
					"isFromAuth", false);

			// This sets the lowercase username field from the extra, separate from userName; it is
			// what gets sent.
			username = getIntent().getStringExtra(
					"extra_user_name");
			if (putService.getVisibility() == View.VISIBLE) {
				if ((putSekretKey.getText().toString().length() > 0)
						&& (putSekretKey.getText().toString().length() >= 8)
						&& (userName.length() > 0) && !(userName.equals(""))
						&& (putService.getText().toString().length() > 0)
						|| isFromAuth) {
					// An "undefined" user name empties both fields and sends nothing, leaving the
					// user to type one. Without a user name extra, the visible field's text is used.
					if (username == null) {
						username = getUsername();
					}
					if ("undefined".equals(username)) {
						username = "";
						putUsername.getText().clear();
						putUsername.setText("");
                        putUsernameEmpty.getText().clear();
                        putUsernameEmpty.setText("");
					} else {
						new MakeConnectionInBackground().execute(secretKey,
								serviceName, username);
					}
				}
			} else {
				// Known service shown in the label: the same checks as before, with the label not
				// holding the choose prompt.
				if (putSekretKey.getText().toString().length() > 0
						&& (putSekretKey.getText().toString().length() >= 8)
						&& (userName.length() > 0) && !(userName.equals(""))
						&& !(service.getText().toString()
								.equals(getString(R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL)))) {
					if (username == null) {
						username = putUsername.getText().toString();
					}
					new MakeConnectionInBackground().execute(secretKey,
							serviceName, username);
				}
			}
		}
	}

	private void makeConnection(String secretKey, String service,
			String username) {
		Engine.getInstance().getDetailPublicServices(
				this.getApplicationContext(), service);
		// Only spaces are removed from the secret; service and user name are inserted as they are.
		String otpauthURL = "otpauth://totp/" + service + ":" + username
				+ "?secret=" + secretKey.replace(" ", "") + "&issuer="
				+ service + "&digits=" + selectedDigit + "&algorithm="
				+ selectedAlgorithm;
		String otpMD5 = Engine.getInstance().getOTPAuth(otpauthURL);
		// A null or empty value from getOTPAuth both lead to the invalid-URL error dialog and no
		// request.
		if (otpMD5 == null) {
			ErrorDialog.getInstance(this,
					getString(R.string.ADD_AUTHENTICATOR_INVALID_OTPAUTH_URL_MSG));
		} else if (otpMD5.length() == 0) {
			ErrorDialog.getInstance(this,
					getString(R.string.ADD_AUTHENTICATOR_INVALID_OTPAUTH_URL_MSG));
		} else {
			// Argument order for the request: type, user name, null, service, URL, login type,
			// service URL, password, SSO flag.
			con.execute(RequestType.AUTHENTICATOR_ADD.toString(), username,
					null, service, otpauthURL, LoginType.AUTHENTICATOR.name(),
					this.serviceUrl, this.password, ssoEnabled);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wraps one submission: the progress dialog is shown and dismissed for AUTHENTICATOR_ADD on
	 * the UI thread around makeConnection. Parameters must be passed in the order secret key,
	 * service name, user name.
	 */
	private class MakeConnectionInBackground extends
			AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh Connection per submission is stored in the shared field that makeConnection
			// reads.
			con = new Connection(PublicServiceDetailsActivity.this);
			con.showDialog(RequestType.AUTHENTICATOR_ADD);
		}

		@Override
		protected String doInBackground(String... params) {
			String secretKey = params[0];
			String service = params[1];
			String username = params[2];
			makeConnection(secretKey, service, username);
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			con.dismissDialog(RequestType.AUTHENTICATOR_ADD);
		}

	}

	/**
	 * Sets up the screen: onPreExecute runs init, then sets the service views from serviceName;
	 * doInBackground reloads the emails, and onPostExecute shows the plain user name field when
	 * there are none.
	 */
	private class InitInBackground extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			init();
			// A null name hides the label; the literal "Custom" shows an empty editable field; any
			// other name shows the label and putUsername.
			if (serviceName == null) {
				service.setVisibility(View.GONE);
			} else if (serviceName.equals("Custom")) {

				service.setVisibility(View.GONE);
				putService.setVisibility(View.VISIBLE);
				putService.setText("");
			} else {
				service.setVisibility(View.VISIBLE);
				putUsername.setVisibility(View.VISIBLE);
				putService.setVisibility(View.GONE);
				putUsernameEmpty.setVisibility(View.GONE);
				service.setText(serviceName);
			}

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				listEmails = DBController.getAllEmails(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only emails are checked here, so with saved phones but no emails the plain field is
			// shown after init chose putUsername.
			if (listEmails.isEmpty()) {
				putUsername.setVisibility(View.GONE);
				putUsernameEmpty.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Handles every click: field taps restore normal styling and re-enable the pair button; the
	 * scan, pair, advanced options and choose-service views start their flows.
	 */
	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The user name comes from whichever field is visible, and stays empty when neither
			// is.
			String userNameFromEditText = "";

			if (putUsername.getVisibility() == View.VISIBLE) {
				userNameFromEditText = putUsername.getText().toString();
			} else if (putUsernameEmpty.getVisibility() == View.VISIBLE) {
				userNameFromEditText = putUsernameEmpty.getText().toString();
			}

			if (putUsername.getVisibility() == View.VISIBLE && v == putUsername) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					putUsername.setBackground(getResources().getDrawable(
							R.drawable.sp_edit_text_selector, null));

				} else {
					putUsername.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sp_edit_text_selector));
				}
				usernameTit.setTextColor(ContextCompat.getColor(
						PublicServiceDetailsActivity.this, R.color.dark_blue_sp));
				pairAccount.setClickable(true);

			} else if (putUsernameEmpty.getVisibility() == View.VISIBLE && v == putUsernameEmpty) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					putUsernameEmpty.setBackground(getResources().getDrawable(
							R.drawable.sp_edit_text_selector, null));

				} else {
					putUsernameEmpty.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sp_edit_text_selector));
				}
				usernameTit.setTextColor(ContextCompat.getColor(
						PublicServiceDetailsActivity.this, R.color.dark_blue_sp));
				pairAccount.setClickable(true);

			} else if (v == putSekretKey) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					putSekretKey.setBackground(getResources().getDrawable(
							R.drawable.sp_edit_text_selector, null));

				} else {
					putSekretKey.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sp_edit_text_selector));
				}
				sekretkeyTit.setTextColor(ContextCompat.getColor(
						PublicServiceDetailsActivity.this, R.color.dark_blue_sp));
				pairAccount.setClickable(true);

			} else if (v == putService) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					putService.setBackground(getResources().getDrawable(
							R.drawable.sp_edit_text_selector, null));

				} else {
					putService.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sp_edit_text_selector));
				}
				serviceTit.setTextColor(ContextCompat.getColor(
						PublicServiceDetailsActivity.this, R.color.dark_blue_sp));
				pairAccount.setClickable(true);

			} else if (v == putCompanyName) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					putCompanyName.setBackground(getResources().getDrawable(
							R.drawable.sp_edit_text_selector, null));
				} else {
					putCompanyName.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.sp_edit_text_selector));
				}
				txtCompanyName.setTextColor(ContextCompat.getColor(
						PublicServiceDetailsActivity.this, R.color.dark_blue_sp));
				pairAccount.setClickable(true);

			} else if (v == scan_barcode) {
				// A return of -1 from hasFrontCamera means scanning is refused with an error
				// dialog.
				if (Engine.getInstance().hasFrontCamera(
						getApplicationContext()) == -1) {
					ErrorDialog.getInstance(TimeOutBaseActivity.currentActivity,
							getString(R.string.DEVICE_NO_CAMERA));
				} else {
					// Engine's TYPE_OF_BTN is set to 1 before scanning and to 2 before pairing.
					Engine.getInstance().TYPE_OF_BTN = 1;
					Intent intentBarcode = new Intent(
							PublicServiceDetailsActivity.this,
							CaptureActivity.class);
					intentBarcode.putExtra(
							PublicServiceDetailsActivity.IS_FROM_PUBLIC_SERVICE_ACTIVITY,
							true);
					intentBarcode.putExtra("IS FROM DETAILS", true);
					// Request code 0 sends the scan result to the last branch of onActivityResult,
					// which expects result code 10.
					startActivityForResult(intentBarcode, 0);
					overridePendingTransition(R.anim.abc_fade_in,
							R.anim.slide_down_stay_anim);
				}

			} else if (v == pairAccount) {
				Intent i = getIntent();
				// When opened with FROM_SECURITY set to "yes", pairing marks the security checkup
				// list as changed before anything is validated.
				String result = i.getStringExtra("FROM_SECURITY");
				if(result!=null){
					if(result.equals("yes")) {
						SecurityCheckupPref.with(PublicServiceDetailsActivity.this).setIsListChanged(true);
					}
				}

				Engine.getInstance().TYPE_OF_BTN = 2;
				// Marks every invalid field first; the checks below then decide whether a request
				// is sent.
				saveContactAccount();
				// With the custom field visible, its text is the service name sent; the secret
				// must be at least 8 characters and a user name present.
				if (putService.getVisibility() == View.VISIBLE) {
					if ((putSekretKey.getText().toString().length() > 0)
							&& (putSekretKey.getText().toString().length() >= 8)
							&& (userNameFromEditText.length() > 0) && !(userNameFromEditText.equals(""))
							&& (putService.getText().toString().length() > 0)) {
						String customName = putService.getText().toString();
						customName = putService.getText().toString();
						new MakeConnectionInBackground().execute(
								putSekretKey.getText().toString(), customName,
								userNameFromEditText);
					}

				} else {
					if (putSekretKey.getText().toString().length() > 0
							&& (putSekretKey.getText().toString().length() >= 8)
							&& (userNameFromEditText.length() > 0) && !(userNameFromEditText.equals(""))
							&& !(service
							.getText()
							.toString()
							.equals(getString(R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL)))) {

						// For a known service the label text is the name sent, except when the
						// label shows the other-service text, in which case the custom field's
						// text is used.
						String helper = service.getText().toString();
						String customName = helper;
						if (helper
								.equals(getResources()
										.getString(
												R.string.AUTHENTICATOR_OTHER_SERVICE_TEXT))) {
							customName = putService.getText().toString();
						}
						new MakeConnectionInBackground().execute(
								putSekretKey.getText().toString(), customName,
								userNameFromEditText);
					}else if (putSekretKey.getText().toString().length() > 0
							&& (putSekretKey.getText().toString().length() >= 8)
							&& (userNameFromEditText.length() > 0) && !(userNameFromEditText.equals(""))
							&& !(service
							.getText()
							.toString()
							.equals(getString(R.string.ADD_AUTHENTICATOR_CHOOSE_AUTH_LBL)))) {

						String helper = service.getText().toString();
						String customName = helper;
						if (helper
								.equals(getResources()
										.getString(
												R.string.AUTHENTICATOR_OTHER_SERVICE_TEXT))) {
							customName = putService.getText().toString();
						}
						new MakeConnectionInBackground().execute(
								putSekretKey.getText().toString(), customName,
								userNameFromEditText);
					}
				}

			} else if (v == rlAdvencedOptions) {
				// Current options go out as strings because the result is parsed back with
				// parseInt; 1001 must match the branch in onActivityResult.
				Intent intentAdvencedOptions = new Intent(
						PublicServiceDetailsActivity.this,
						AuthenticatorAdvancedOptionsActivity.class);
				intentAdvencedOptions.putExtra(
						"EXTRA_SELECTED_DIGIT",
						String.valueOf(selectedDigit));
				intentAdvencedOptions
						.putExtra(
								"EXTRA_SELECTED_ALGORITHM",
								selectedAlgorithm);
				intentAdvencedOptions
						.putExtra(
								"EXTRA_REQUEST",
								1001);
				intentAdvencedOptions
						.putExtra(
								"EXTRA_IS_FROM_DETAIL_ACTIVITY",
								false);
				startActivityForResult(intentAdvencedOptions, 1001);

			} else if (v == rlChooseService) {

				// Carries the typed user name and secret to the chooser; putUsername is preferred,
				// then putUsernameEmpty, and if both are empty the last stored userName is sent.
				Context context = getApplicationContext();
				Intent openActivity = new Intent(context,
						AuthenticatorChooserActivity.class);
				openActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openActivity
						.putExtra(
								"IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS",
								false);

				if (!putUsername.getText().toString().equals("")) {
					userName = putUsername.getText().toString();
				} else if(!putUsernameEmpty.getText().toString().equals("")){
					userName = putUsernameEmpty.getText().toString();
				}
				openActivity.putExtra("EMAIL/USERNAME", userName);
				openActivity.putExtra("SECRET KEY", putSekretKey.getText().toString());
				startActivityForResult(openActivity, REQUEST_GET_AUTHENTICATOR);
				// This screen closes right after starting the chooser; init reads values back from
				// the chooser-suffixed extras.
				finish();

			}
		}

	}

}
