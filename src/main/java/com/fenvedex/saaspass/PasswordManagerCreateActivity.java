package com.fenvedex.saaspass;

import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.EmailPhonePicker;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.RestPasswordManager;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;

import java.util.ArrayList;
import java.util.List;

/**
 * Control adding password manager account
 *
 */
public class PasswordManagerCreateActivity extends BaseActivity implements View.OnTouchListener  {

	public static final String SINGLE_SSO_HINT_URL = "http://www.example.com/login";
	private static final String SLACK_HINT_URL = "https://teamdomain.slack.com";
	private static final String SLACK_CLICK_URL = "https://.slack.com";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_manager_create_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			serviceName = extras.getString("EXTRA_SELECTED_AUTH");
		}
		setTitleActionBar(getResources().getString(R.string.ADD_LOGIN_ITEM_TIT_LBL));
		init();

	}

	/**
	 * everything start from here
	 */
	private void init() {
		try {
			// get all emails
			listEmails = DBController.getAllEmails(getApplicationContext());
			//get all phones
			listPhone = DBController.getAllPhones(getApplicationContext());
			//set it together to show it on account adding
			listAllData.addAll(listEmails);
			// Emails are added before phones, so the picker lists them in that order; if loading
			// throws part-way, listAllData keeps whatever was added before the failure.
			listAllData.addAll(listPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		txtService = (TextView) findViewById(R.id.txtService);
		lblUsername = (TextView) findViewById(R.id.txtUsername);
		lblPassword = (TextView) findViewById(R.id.lblPassword);
		lblServiceUrl = (TextView) findViewById(R.id.lblServiceUrl);
		txtServiceID = (TextView) findViewById(R.id.txtServiceID);
		addServiceName = (EditText) findViewById(R.id.add_service_name);
		txtUsername = (EditText) findViewById(R.id.editTextUsername);
		txtUsernameEmpty =
				(EditText) findViewById(R.id.editTextUsername1);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtNote = (EditText) findViewById(R.id.txtNote);
		txtServiceUrl = (EditText) findViewById(R.id.txtServiceUrl);
		llServiceUrl = (LinearLayout) findViewById(R.id.llServiceUrl);
		rlChooseService = (RelativeLayout) findViewById(R.id.rlChooseService);
		btnSave = (Button) findViewById(R.id.btnSave);
		// create gesture
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		onSwipeView();
		// add listeners to the views
		listener = new Listener();
		// Touches on txtUsername go to this activity's onTouch, which opens the email and phone
		// picker from the right icon.
		txtUsername.setOnTouchListener(this);
		addServiceName.setOnClickListener(listener);
		txtPassword.setOnClickListener(listener);
		txtUsernameEmpty.setOnClickListener(listener);
		txtUsername.setOnClickListener(listener);
		txtServiceUrl.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
		rlChooseService.setOnClickListener(listener);

		/* fire hint value and set position of cursor for SLACK value only*/
		txtServiceUrl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//getting the type of service
						if (txtService.getVisibility() == View.VISIBLE) {
							//get of name of the service
							String service = txtService.getText().toString();
							if (service.equals(getString(R.string.Slack))) {
								/* check if user write data or not*/
								if (txtServiceUrl.getText().toString().equals("")) {
									// and text is empty
									if (txtServiceUrl.getText().toString().length() == 0) {
										// Only an empty field gets the template; text the user
										// already typed is kept.
										txtServiceUrl.setText(SLACK_CLICK_URL);
									}
								}
								txtServiceUrl.setFocusable(true);
								txtServiceUrl.requestFocus();
								txtServiceUrl.setSelection(Math.max(0,
										txtServiceUrl.getText().length()
												- slackCursorPosition));
							} else {
								txtServiceUrl.setFocusable(true);
								txtServiceUrl.requestFocus();
							}
						} else {
							txtServiceUrl.setFocusable(true);
							txtServiceUrl.requestFocus();
						}
						InputMethodManager imm =
								(InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(txtServiceUrl, InputMethodManager.SHOW_IMPLICIT);
						break;
					case MotionEvent.ACTION_UP:
						v.performClick();
						break;
				}
				// Every event is consumed, so the EditText's own touch handling never runs; focus
				// and the soft keyboard are therefore requested by hand on ACTION_DOWN, and
				// ACTION_UP calls performClick so the click listener and accessibility click still
				// fire.
				return true;
			}
		});

		// listen to see if user quit Edittext view and handle it to change color
		// if one of them is look like data
		txtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The view's own focus is checked, so only gaining focus clears the red validation
				// look; losing focus leaves the colours as they are.
				if (txtUsername.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						txtUsername.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
					} else {
						txtUsername.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					lblUsername.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
				}
			}
		});
		// listen to see if user quit Edittext view and handle it to change color
		// if one of them is look like data
		txtUsernameEmpty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (txtUsernameEmpty.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						txtUsernameEmpty.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
					} else {
						txtUsernameEmpty.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					lblUsername.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
				}
			}
		});

		// listen to see if user quit Edittext view and handle it to change color
		// if one of them is look like data
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (txtPassword.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						txtPassword.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
					} else {
						txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					lblPassword.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
				}
			}
		});

		// listen to see if user quit Edittext view and handle it to change color
		// if one of them is look like data
		addServiceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (addServiceName.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						addServiceName.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
					} else {
						addServiceName.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					txtServiceID.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
				}
			}
		});


		// listen to see if user quit Edittext view and handle it to change color
		// if one of them is look like data
		txtServiceUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (txtServiceUrl.hasFocus()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						txtServiceUrl.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
					} else {
						txtServiceUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
					}
					lblServiceUrl.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
				}
			}
		});
		// set click drawable in the on touch listener in the password
		// area to handle showing password data
		txtPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of getCompoundDrawables() is the right-hand drawable, so txtPassword
					// must always have one set in the layout; a tap is treated as hitting the icon
					// when its x lies within the icon's width from the right edge.
					if (event.getX() >= (txtPassword.getRight()
							- txtPassword.getCompoundDrawables()[2].getBounds().width())) {
						// change visibility data
						if (txtPassword.getInputType() == 129) {
							txtPassword.setInputType(144);
							// change icon
							txtPassword.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, R.drawable.passwordshow, 0);

						} else {
							txtPassword.setInputType(129);
							txtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.passwordhidden, 0);

						}
					}
				}
				// Returns false so the EditText still gets the touch for focus, cursor placement
				// and its click listener after the icon check.
				return false;
			}
		});
		// let the note area scroll inside the parent
		txtNote.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking the gesture, so a drag scrolls the note text
				// instead of the enclosing view.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_SCROLL:
						// A scroll action (such as a mouse wheel) gives interception back to the
						// parent and is consumed here.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						return true;
				}
				return false;
			}
		});
		//set value of the name service from authenticator chooser
		txtService.setText(serviceName);
		/* handle show addable section
		 * and public services
		 * And all service like google or Amazon
		 * */
		handleSelectedService(serviceName);

		// Which username field is shown depends only on stored emails: with no emails, or if
		// loading failed and listEmails stayed null, the plain field is used and the picker icon
		// field is hidden, even when phones exist.
		if (listEmails != null && listEmails.size() > 0) {
			txtUsername.setVisibility(View.VISIBLE);
			txtUsernameEmpty.setVisibility(View.GONE);

		} else {
			txtUsernameEmpty.setVisibility(View.VISIBLE);
			txtUsername.setVisibility(View.GONE);
		}


	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP){
			// touch on the right drawable opens the email/phone picker
			if(event.getRawX()>=txtUsername.getRight()
					- txtUsername.getCompoundDrawables()[2].getBounds().width()){
				EmailPhonePicker emailPicker = new EmailPhonePicker(PasswordManagerCreateActivity.this, txtUsername);
				emailPicker.showEmailPicker(listAllData);
				// Consuming the event keeps the EditText from taking focus and raising the
				// keyboard while the picker opens; touches elsewhere return false and edit
				// normally.
				return true;
			}
		}

		return false;
	}

	/**
	 * if success or any activity brought back to this activity
	 * handle this activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one used when starting AuthenticatorChooserActivity from
		// rlChooseService.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String selectedAuthName = data.getStringExtra("EXTRA_SELECTED_AUTH");
				handleSelectedService(selectedAuthName);
			}
		}
	}

	/**
	 * handle other service !!
	 * @param selectedAuthName name of auth service selected BY USER
	 */
	private void handleSelectedService(String selectedAuthName) {
		// selectedAuthName must not be null; onCreate passes serviceName, which stays null when
		// the launching intent has no extras.
		if (selectedAuthName.equals(getString(R.string.AUTHENTICATOR_OTHER_SERVICE_TEXT))) {
			/*
			 *  if user select other to add name and linKID for it
			 *  rather than select from the picker view
			 */
			addServiceName.setVisibility(View.VISIBLE);
			llServiceUrl.setVisibility(View.VISIBLE);
			txtService.setVisibility(View.GONE);
			txtServiceUrl.setHint(SINGLE_SSO_HINT_URL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				addServiceName.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
			} else {
				addServiceName.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
			}
			// Resets the label from the red validation colour left by an earlier failed save.
			txtServiceID.setTextColor(Color.BLACK);

			/*to focus at service name*/
			addServiceName.requestFocus();
		} else {
			//check if select public service to add url"
			NewPublicService publicServiceByAppName =
					Engine.getInstance().getPublicServiceByAppName(
							getApplicationContext(), selectedAuthName);
			// Only a known public service with getR() true shows the URL row; an unknown name or
			// getR() false falls through to the case with no URL.
			if (publicServiceByAppName != null &&
					publicServiceByAppName.getR()) {
				//this case is public service like gmail or facebook or twitter
				llServiceUrl.setVisibility(View.VISIBLE);
				addServiceName.setVisibility(View.GONE);
				txtService.setVisibility(View.VISIBLE);
				txtServiceID.setTextColor(Color.BLACK);
				txtService.setTextColor(Color.BLACK);
				txtService.setText(selectedAuthName);
				/* case of spacial service like
				 * slack service
				 * */
				if (selectedAuthName.equals(getString(R.string.Slack))) {
					txtServiceUrl.setHint(SLACK_HINT_URL);

				} else {
					txtServiceUrl.setHint(SINGLE_SSO_HINT_URL);
					txtServiceUrl.setOnClickListener(listener);
				}
			} else {
				//case of auth and QR code
				addServiceName.setVisibility(View.GONE);
				llServiceUrl.setVisibility(View.GONE);
				txtService.setVisibility(View.VISIBLE);
				txtServiceID.setTextColor(Color.BLACK);
				txtService.setText(selectedAuthName);
				txtService.setTextColor(Color.BLACK);
			}
		}

	}

	/**
	 * create password manager service
	 */
	private void createPasswordManagerAccount(String serviceID) {
		/* get value of username
		if got from login is email or user name
		*/
		if (txtUsername.getVisibility() == View.VISIBLE){
			username = txtUsername.getText().toString();
		} else if (txtUsernameEmpty.getVisibility() == View.VISIBLE){
			username = txtUsernameEmpty.getText().toString();
		}
		//validation
		cheekFieldValidation();

		if (!isReadyToCreateAccount()) {
			return;
		}
		//check the case of slack
		if (txtServiceUrl.getText().toString().equals(SLACK_CLICK_URL)) {
			serviceUrl = "";
		} else {
			serviceUrl = txtServiceUrl.getText().toString();
		}
		Connection connection = new Connection(this);
		// The progress dialog is shown before the request is built, so it is already up when
		// execute starts.
		connection.showDialog(RequestType.PASSWORD_MANAGER_ADD);
		String pass = txtPassword.getText().toString();
		String note = txtNote.getText().toString();

		Engine.getInstance()
				.getDetailPublicServices(getApplicationContext(), serviceID);
		String auth = LoginType.LOGIN_ITEM.name();
		String name = serviceID;
		String userName = username;
		String password = pass;
		String noteFor = note;
		String url = serviceUrl;

		RestPasswordManager.Request request =
				new RestPasswordManager.Request(auth, name, userName, password, noteFor, url,
						true);

		final String json = Connection.getGson().toJson(request);

		connection.execute(RequestType.PASSWORD_MANAGER_ADD.name(), json);

	}

	/**
	 * handle validation of main field like service name or linkID
	 * and value to be used in other purpose like email or phone
	 */
	private void cheekFieldValidation() {
		//case of add service or name
		if ((addServiceName.getVisibility() == View.VISIBLE) &&
				addServiceName.getText().toString().length() == 0) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				addServiceName.setBackground(getResources().getDrawable(R.drawable.validation_edit_text, null));
			} else {
				addServiceName.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			}
			txtServiceID.setTextColor(Color.RED);
		}
		/* case of selected service like gmail & QR code or authenticator
		* it means user select the service from picker view and not from adding view
		* */
		if (txtService.getVisibility() == View.VISIBLE
				&& (txtService.getText().toString()
				.equals(getString(R.string.ADD_LOGIN_ITEM_CHOOSE_LBL)) ||
						txtService.getText().toString().equals("")
				)){
			txtService.setTextColor(Color.RED);
			txtServiceID.setTextColor(Color.RED);
		}

		// case of both value
		// username edittext or username textview
		if (txtUsername.getVisibility() == View.VISIBLE &&
				txtUsername.getText().toString().length() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				txtUsername.setBackground(getResources().getDrawable(R.drawable.validation_edit_text, null));
			} else {
				txtUsername.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			}
			lblUsername.setTextColor(Color.RED);
		}

		if (txtUsernameEmpty.getVisibility() == View.VISIBLE &&
				txtUsernameEmpty.getText().toString().length() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				txtUsernameEmpty.setBackground(getResources().getDrawable(R.drawable.validation_edit_text, null));
			} else {
				txtUsernameEmpty.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			}
			lblUsername.setTextColor(Color.RED);
		}

		if (txtPassword.getText().toString().length() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				txtPassword.setBackground(getResources().getDrawable(R.drawable.validation_edit_text, null));
			} else {
				txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.validation_edit_text));
			}
			lblPassword.setTextColor(Color.RED);
		}
	}

	/**
	 * check state of password manager account for service like gmail & facebook
	 *
	 * @return false if any value is not correct or not exist
	 */
	private boolean isReadyToCreateAccount() {


		if (addServiceName.getVisibility() == View.VISIBLE &&
				addServiceName.getText().toString().length() == 0) {
			return false;
		}
		//check all usernames case
		if (txtUsername.getVisibility() == View.VISIBLE &&
				txtUsername.getText().toString().length() == 0) {
			return false;
		}
		if (txtUsernameEmpty.getVisibility() == View.VISIBLE &&
				txtUsernameEmpty.getText().toString().length() == 0) {
			return false;
		}
		if (txtPassword.getText().toString().length() == 0) {
			return false;
		}

		// The placeholder label or an empty label means no service has been picked yet.
		if (txtService.getVisibility() == View.VISIBLE
				&& (txtService.getText().toString()
				.equals(getString(R.string.ADD_LOGIN_ITEM_CHOOSE_LBL)) ||
				txtService.getText().toString().equals(""))) {
			return false;
		}

		return true;
	}

	private TextView txtService;
	private EditText txtUsername;
	private EditText txtUsernameEmpty;
	private EditText addServiceName;
	private EditText txtServiceUrl;
	private TextView lblUsername;
	private TextView lblServiceUrl;
	private TextView txtServiceID;
	private EditText txtPassword;
	private EditText txtNote;
	private Button btnSave;
	private Listener listener;
	private String username = "";
	private String serviceUrl;
	private TextView lblPassword;
	private List<EmailAddress> listEmails;
	private List<Phone> listPhone;
	private Phone recoveryNumber;
	private LinearLayout llServiceUrl;
	private RelativeLayout rlChooseService;
	private String serviceName;
	/*cursor offset from the end of the slack url*/
	private int slackCursorPosition = 10;

	private List<Object> listAllData = new ArrayList<Object>();

	public static final String IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS = "IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS";

	private class Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//txtUsername
			if ((txtUsername.getVisibility() == View.VISIBLE) && v == txtUsername) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					txtUsername.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
				} else {
					txtUsername.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
				}
				lblUsername.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
			}else if ((txtUsernameEmpty.getVisibility() == View.VISIBLE) && v == txtUsernameEmpty) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					txtUsernameEmpty.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
				} else {
					txtUsernameEmpty.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
				}
				lblUsername.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
			} else if ( v == txtPassword) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					txtPassword.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
				} else {
					txtPassword.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
				}
				lblPassword.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
			} else if (v == addServiceName) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					addServiceName.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
				} else {
					addServiceName.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
				}
				txtServiceID.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
			} else if (v == txtServiceUrl) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					txtServiceUrl.setBackground(getResources().getDrawable(R.drawable.sp_edit_text_selector, null));
				} else {
					txtServiceUrl.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_edit_text_selector));
				}
				lblServiceUrl.setTextColor(ContextCompat.getColor(PasswordManagerCreateActivity.this, R.color.dark_blue_sp));
			} else if (v == btnSave) {
				// case of adding service or get it from picker view
				if (addServiceName.getVisibility() == View.VISIBLE) {
					createPasswordManagerAccount(addServiceName.getText().toString());
				} else {
					createPasswordManagerAccount(txtService.getText().toString());
				}
			}else if (v == rlChooseService){
				// Clears the URL so a Slack template or an old URL is not carried over to the next
				// chosen service.
				txtServiceUrl.setText("");
				Intent intent =
						new Intent(getApplicationContext(), AuthenticatorChooserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Tells the chooser it was opened to pick a service for login items.
				intent.putExtra(IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS, true);
				startActivityForResult(intent, 100);
				finish();
			}
		}
	}



}
