/*
 * Shows the detail screen for one account passed in as JSON and builds one of four layouts by app
 * type: GOOGLE_APPS, RADIUS, EPM, or any other. onCreate decodes the account and loads its sibling
 * accounts from DBController. It then runs the per-type setup and, for every type except EPM, init
 * plus shared logic that decides which of the default-login row, SSO button, open-in-mobile-app
 * button and description text are visible. Button handlers first pass through BiometricHelper when
 * the account requires a fingerprint, then open a browser URL, start OpenInBrowserActivity, or
 * send a request through Connection. A password edited here is stored locally and, when
 * keepPasswordOnServer holds, also sent to the server; onBackPressed compares the field with the
 * stored password to warn about unsaved edits.
 */
package com.fenvedex.saaspass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.controlers.sso.instructions.OpenInBrowserActivity;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.DefaultAppTextPref;
import com.fenvedex.saaspass.db.preferences.TempPublicServicePref;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.toasts.FinishActivityAfterSuccessShow;
import com.fenvedex.saaspass.dialogs.toasts.SaveAccountPassword;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.AccountStatus;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.UpdateAccountPassword;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @see <p>
 *      <b>AccountDetailActivity</b> is for following features:
 *      <p>
 *      1 - display account detail information
 *      <p>
 *      2 - button "Open in mobile app" for single-click logon on mobile app
 *      <p>
 *      3 - password field for accounts whose login requires a password
 *      <p>
 *      4 - button "Login in external browser" if account is SSO type
 *      <p>
 *      5 - switch for choosing the default account
 * 
 */

public final class AccountDetailActivity extends BaseActivity implements
		XmppResponseListener {
	/**
	 * Debounce flag for the fallback branch of openInExternalBrowserEPM. It is set when that
	 * branch opens a URL and cleared 500 ms later by a Handler, so further taps within that window
	 * open nothing.
	 */
	private boolean clicked = false;
	/**
	 * Intent extra key whose value is the Account serialized by Gson; onCreate decodes it into
	 * account.
	 */
	public static final String EXTRA_ACCOUNT = "extra_account";
	public static final String EXTRA_AUTH = "extra_auth";

	private EditText editPassword, txtNote;
	private TextView accountEndUserandService, accountUserName, loginWith,
			accountStatus, textDescription, textViewPassword, textDescriptionEpm;
	private Button loginWithGoogle, deleteAccount, buttonOpenInBrowser,
			buttonLogin, btnOpenInMobileApp;
	private ToggleButton switchOn;
	private LinearLayout layout, noteLayout, layoutPassword, layoutButton;
	private View view1, viewSplit;
	/**
	 * Accounts sharing this account's app name, type and company, as returned by DBController in
	 * onCreate. The password branch counts entries with the same app key, and setDefaultLogic
	 * counts entries with the same app name, to decide whether the default-login row is shown.
	 */
	private List<Account> listAccByAppName;
	private Account account;
	/**
	 * Raw default flag read back from DBController in setDefaultLogic; "1" means this account is
	 * the default.
	 */
	private String accStatus;
	private ImageButton imgBtnNoteCopy, imgBtnPasswordCopy, imgBtnPasswordShow;

	/**
	 * Read from the "Position_id" extra; 0 when the extra is absent.
	 */
	private int position;

	/**
	 * Set only on the EPM path, inside initEPM. It stays null if the lookup fails, and the login
	 * button then builds a fresh Authenticator instead.
	 */
	private Authenticator authenticator;
	/**
	 * Also filled only by initEPM; the EPM login button does nothing while it is null.
	 */
	private PublicServices publicServices;

	private TextView textAccountAppName;

	private TextView textAccountUsername;

	private ImageView imageIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call comes
		// before super.onCreate and the setContentView calls below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String accountJson = null;
		// When the extra is missing, account stays null. The first use of account, inside the try
		// below, then throws, and that exception is handled by returning to MainActivity.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			accountJson = bundle.getString(EXTRA_ACCOUNT);
		}
		if (accountJson != null) {
			Gson gson = new Gson();
			account = gson.fromJson(accountJson, Account.class);
		}

		Intent intent = getIntent();
		position = intent.getIntExtra("Position_id", 0);

		// take list of account by current Application
		try {
			// Any failure here, including a null account, restarts MainActivity and returns before
			// a layout is set, so none of the view setup below runs.
			listAccByAppName = DBController.getAllApplications(
					getApplicationContext(), account.getAppName(),
					account.getAppType(), account.getCompanyName());
		} catch (Exception e) {
			e.printStackTrace();
			BaseActivity.startNewMainActivity(AccountDetailActivity.this,
					MainActivity.class);
			return;
		}

		// Creating different layouts depending on the account type
		if (account.getAppType().equals(AccountsType.GOOGLE_APPS.getName())) {
			// SetGoogle binds its own views because init has not run yet. RADIUS calls init first
			// because SetRadius writes to views that only init binds.
			setContentView(R.layout.account_detail_layout);
			SetGoogle();
		} else if (account.getAppType().equals(AccountsType.RADIUS.getName())) {
			setContentView(R.layout.account_detail_layout);
			init();
			SetRadius();
		} else if (account.getAppType().equals(AccountsType.EPM.getName())) {
			// EPM uses a separate layout. initEPM wires that whole screen, and the shared non-EPM
			// block below is skipped.
			setContentView(R.layout.account_detail_layout_epm);
			initEPM();
			initSaasPassId();
		} else {
			setContentView(R.layout.account_detail_layout);
			SetOthers();
		}

		// Shared setup for the non-EPM layouts. init runs here even when it already ran for
		// RADIUS, which rebinds the same view ids.
		if (!account.getAppType().equals(AccountsType.EPM.getName())) {
			init();

			// getSso returns a Boolean, so the null check keeps unboxing from throwing. The
			// btnVerify button is reused as the SSO "open in browser" button and is handled by
			// ClickListener.
			if (account.getSso() != null && account.getSso()) {
				// Start the SSO when user clicks
				ClickListener clickListener = new ClickListener();
				loginWithGoogle = (Button) findViewById(R.id.btnVerify);
				loginWithGoogle.setOnClickListener(clickListener);
				loginWithGoogle.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
				loginWithGoogle.setText(getResources().getString(
						R.string.OPEN_IN_BROWSER_BTN));
			}

			// For computer-login accounts the mobile-app button and its divider keep their
			// visibility from the layout.
			if (!account.isComputerLogin()) {
				if (account.getApp2app()) {
					btnOpenInMobileApp.setVisibility(View.VISIBLE);

					viewSplit.setVisibility(View.VISIBLE);

					btnOpenInMobileApp.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With a required fingerprint, the open request runs only when
							// authentication reports success. A failed or cancelled check leaves
							// the screen unchanged.
							if (account.getRequiresfp()) {
								new BiometricHelper(AccountDetailActivity.this)
										.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
											public void onBiometricAuthenticationFinished(
													boolean result) {
												if (result) {
													performOpenInMobileApp();
												}
											}
										});
							} else {
								performOpenInMobileApp();
							}
						}
					});
				} else {
					btnOpenInMobileApp.setVisibility(View.GONE);
					viewSplit.setVisibility(View.GONE);
				}
			}

			initSaasPassId();

			// Collects the help text for textDescription. It stays empty unless a branch below
			// chooses a string, and it is applied once at the end of this block.
			String description = "";

			if (loginWithGoogle != null && layout != null && account != null) {
				// Checking if there is Initial login or Default Login

				if (account.getIl() != null && account.getSso() != null) {
					if (!account.getIl() && !account.getSso()) {
						// hide textDescription and SSO data
						layout.setVisibility(View.GONE);
						loginWithGoogle.setVisibility(View.GONE);
						view1.setVisibility(View.GONE);
						textDescription.setVisibility(View.GONE);
					} else {
						if (!account.getIl() && account.getSso()) {
							// Hide Default Login/ Initial Login
							layout.setVisibility(View.GONE);
							description = getResources().getString(
									R.string.MANAGE_ACCOUNT_LOGIN_HINT_LBL);
						}

						if (!account.getSso() && account.getIl()) {
							// Hide SSO
							loginWithGoogle.setVisibility(View.GONE);
							view1.setVisibility(View.GONE);
							description = getResources()
									.getString(
											R.string.MANAGE_ACCOUNT_DEFAULT_USER_HINT_LBL);
						}

						if (account.getSso() && account.getIl()) {
							// Show both SSO and Default Login

							if (loginWithGoogle.getVisibility() == View.VISIBLE
									&& layout.getVisibility() == View.VISIBLE) {
								// Both views are visible here, so both hints are joined with a
								// blank line between them.
								description = getResources()
										.getString(
												R.string.MANAGE_ACCOUNT_DEFAULT_USER_HINT_LBL)
										+ "\n"
										+ "\n"
										+ getResources()
												.getString(
														R.string.MANAGE_ACCOUNT_LOGIN_HINT_LBL);
							} else if (loginWithGoogle.getVisibility() == View.VISIBLE) {
								description = getResources()
										.getString(
												R.string.MANAGE_ACCOUNT_LOGIN_HINT_LBL);
							} else if (layout.getVisibility() == View.VISIBLE) {
								description = getResources()
										.getString(
												R.string.MANAGE_ACCOUNT_DEFAULT_USER_HINT_LBL);
							}
						}
					}
				}

				// Any status other than ACTIVE hides the login controls and the description,
				// whatever the il/sso branch above decided.
				if (account.getStatus() != null) {
					if (!account.getStatus().equals(AccountStatus.ACTIVE.name())) {
						layout.setVisibility(View.GONE);
						loginWithGoogle.setVisibility(View.GONE);
						view1.setVisibility(View.GONE);
						textDescription.setVisibility(View.GONE);
					}
					// PENDING is coloured orange only here. The Set* methods colour IR_PENDING but
					// leave PENDING with the layout's colour.
					if (account.getStatus().equals(AccountStatus.PENDING
							.name())
							|| account.getStatus().equals(
									AccountStatus.IR_PENDING.name())) {
						accountStatus.setTextColor(getResources().getColor(
								R.color.orange));
					}
				}

				// Counts other accounts (different accId) that share this app key. Example: the
				// list holds this account plus one more with the same key, so countAppKey is 1 and
				// the default row shows unless il is set; with no such sibling the row is hidden.
				if (account != null && account.getLoginRequiresPassword(this)) {
					int countAppKey = 0;
					for (int i = 0; i < listAccByAppName.size(); i++) {
						if (account.getAppKey().equals(
								listAccByAppName.get(i).getAppKey())
								&& !account.getAccId().equals(
										listAccByAppName.get(i).getAccId())) {
							countAppKey++;
						}
					}
					if (countAppKey > 0) {
						if (!account.getIl()) {
							layout.setVisibility(View.VISIBLE);
						}
					} else {
						layout.setVisibility(View.GONE);
					}
					textDescription.setVisibility(View.VISIBLE);
					// SetThinRDP rebinds the password field and the Save button for computer-login
					// accounts. The description chosen right after it replaces the help text
					// SetThinRDP set, and the computer-list text wins over the password text.
					SetThinRDP();
					if (account.getIlRequiresComputer(this)) {
						description = getString(R.string.THINRDP_ACCOUNT_PASSWORD_HELPTEXT);
					} else if (account.getLoginRequiresPassword(this)) {
						description = getString(R.string.TSPLUS_ACC_PAGE_HELPTEXT);
					}
				}

				// Runs even when description is still empty, so an empty result clears any hint
				// text set earlier by SetGoogle, SetOthers or SetThinRDP.
				textDescription.setText(description);
			}

			// Each non-EPM detail view wipes the stored default-app text preferences.
			DefaultAppTextPref.with(this).clearAll();
		}
	}

	/**
	 * Stores the app key in the Engine singleton before the request is sent. It then shows the
	 * progress dialog and passes Connection the request name, app key and account id, in that
	 * order, as strings.
	 */
	public void performOpenInMobileApp() {
		// set app key for the engine
		Engine.getInstance().setAppKey(account.getAppKey());

		final Connection con = new Connection(AccountDetailActivity.this);
		con.showDialog(RequestType.OPEN_IN_MOBILE_APP);
		con.execute(new String[] { RequestType.OPEN_IN_MOBILE_APP.name(),
				account.getAppKey(), account.getAccId().toString() });
	}

	/**
	 * Binds the views shared by the non-EPM layouts and fills the password field from the stored
	 * password, which onBackPressed later compares against. gesture must be assigned before
	 * onSwipeView is called.
	 */
	private void init() {
		initNoteLayout();
		accountEndUserandService = (TextView) findViewById(R.id.acc_detail_end_user);
		accountUserName = (TextView) findViewById(R.id.acc_detail_end_user_name);
		accountStatus = (TextView) findViewById(R.id.acc_detail_end_user_status);
		loginWith = (TextView) findViewById(R.id.login_with);
		layout = (LinearLayout) findViewById(R.id.acc_layout_end_user_status);
		view1 = (View) findViewById(R.id.acc_view_end_user_status1);
		loginWithGoogle = (Button) findViewById(R.id.btnVerify);
		this.textDescription = (TextView) findViewById(R.id.text_description);
		btnOpenInMobileApp = (Button) findViewById(R.id.btnOpenInMobileApp);
		viewSplit = (View) findViewById(R.id.viewSplit);
		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		editPassword = (EditText) findViewById(R.id.txtPassword);
		editPassword.setText(account.getPassword());

		// set on swipe with gesture on account detail page
		onSwipeView();
	}

	/**
	 * The note field may sit inside a scrolling parent. Each touch asks the parent not to
	 * intercept so the note itself can scroll; an ACTION_SCROLL event hands interception back and
	 * is consumed. Every other event returns false so the EditText still handles it normally.
	 */
	private void initNoteLayout() {

		noteLayout = (LinearLayout) findViewById(R.id.llNote);
		txtNote = (EditText) findViewById(R.id.txtNote);
		imgBtnNoteCopy = (ImageButton) findViewById(R.id.imageButtonNoteCopyNote);

		txtNote.setOnTouchListener(new EditText.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
					view.getParent()
							.requestDisallowInterceptTouchEvent(false);
					return true;
				}
				return false;
			}
		});

		imgBtnNoteCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the android.text ClipboardManager, whose setText replaces the clipboard
				// content with the note text.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(txtNote.getText());
				SuccessDialog.showToast(AccountDetailActivity.this,
						getString(R.string.COPIED_TO_CLIPBOARD_MSG),
						ToastDialog.ToastType.SUCCESSFUL);

			}
		});

		// The note row appears only when the account's showNote flag is set; otherwise the note
		// text is not loaded.
		if (account.getShowNote()) {
			noteLayout.setVisibility(View.VISIBLE);
			txtNote.setText(account.getNote());
		} else {
			noteLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the EPM screen: note area, icon, app name, username, password row with copy and show
	 * toggles, and buttons for the browser, internal-browser login and saving the password.
	 * Visibility follows the account's password permissions, its SSO flag and whether a stored
	 * password exists.
	 */
	private void initEPM() {

		// Change title on action bar
		setTitleActionBar(getResources().getString(
				R.string.MANAGE_ACCOUNT_TIT_LBL));

		// Init note layout
		initNoteLayout();

		gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);

		viewSplit = (View) findViewById(R.id.viewSplit);

		// Init buttons
		buttonOpenInBrowser = (Button) findViewById(R.id.btnBrowser);
		buttonLogin = (Button) findViewById(R.id.btnLogin);

		// Init ImageButtons
		imgBtnPasswordCopy = (ImageButton) findViewById(R.id.imageButtonPasswordCopyPassword);
		imgBtnPasswordShow = (ImageButton) findViewById(R.id.imageButtonPasswordVisible);

		// Password layout
		layoutPassword = (LinearLayout) findViewById(R.id.llPassword);

		// Button layout
		layoutButton = (LinearLayout) findViewById(R.id.buttonBottom);

		// Password label
		textViewPassword = (TextView) findViewById(R.id.TextViewPassword);

		// TextView below
		textDescriptionEpm = (TextView) findViewById(R.id.text_description);
		textDescriptionEpm.setText(R.string.LOGIN_ITEM_SSO_HINT_LBL);

		imageIcon = (ImageView) findViewById(R.id.image_view_icon);

		// Take public services
		try {
			// onCreate runs on the UI thread, so runOnUiThread executes each Runnable at once and
			// in order. That lets the authenticator lookup below read publicServices, and lets the
			// surrounding try catch exceptions thrown inside run.
			runOnUiThread(new Runnable() {
				public void run() {
					publicServices = account
							.getPublicService(AccountDetailActivity.this);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Take authenticator by public service
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// If publicServices is null, this throws; the exception is caught below and
					// authenticator stays null.
					authenticator = DBController.getAuthByName(
							AccountDetailActivity.this, publicServices.getAuthName());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set icon for the account
				account.setIconForAccountEPM(AccountDetailActivity.this,
						imageIcon, 48);
			}
		});

		// Set app name
		textAccountAppName = (TextView) findViewById(R.id.text_view_account_app_name);
		textAccountAppName.setText(account.getAppName());

		// Set username
		textAccountAppName = (TextView) findViewById(R.id.text_view_account_username);
		textAccountAppName.setText(account.getUsername());

		// Set password
		editPassword = (EditText) findViewById(R.id.txtPassword);
		editPassword.setText(account.getPassword());

		// Check permissions about password
		if (account.getCanUserSetPass() || account.getCanUserViewPass()) {
			// If can set password or can view password and if cannot set, then
			// cannot change password
			if (!account.getCanUserSetPass() && account.getCanUserViewPass()) {
				editPassword.setFocusable(false);
				editPassword.setSelectAllOnFocus(false);
				editPassword.setTextColor(getResources().getColor(R.color.dark_gray));
				editPassword.setFocusableInTouchMode(false);
				editPassword.setLongClickable(false);

				layoutButton.setVisibility(View.GONE);

				textViewPassword.setTextColor(getResources().getColor(R.color.dark_gray));
			}
		} else {
			layoutPassword.setVisibility(View.GONE);
			layoutButton.setVisibility(View.GONE);
		}

		if (account.getSso()) {
			buttonOpenInBrowser.setVisibility(View.VISIBLE);
		} else {
			buttonOpenInBrowser.setVisibility(View.GONE);
		}

		// If password is null
		if (account.getPassword() == null) {
			buttonLogin.setVisibility(View.GONE);
		} else if (account.getPassword().isEmpty()) {
			buttonLogin.setVisibility(View.GONE);
		} else {
			buttonLogin.setVisibility(View.VISIBLE);
		}

		imgBtnPasswordCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(editPassword.getText());
				SuccessDialog.showToast(AccountDetailActivity.this,
						getString(R.string.COPIED_TO_CLIPBOARD_MSG),
						ToastDialog.ToastType.SUCCESSFUL);

			}
		});

		imgBtnPasswordShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles by exact input-type match. Any type other than the hidden-password
				// combination, including the layout's initial type, switches to hidden. The icon
				// is updated only on API 21 and above.
				if (editPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
					editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					if (Build.VERSION.SDK_INT >= 21) {
						imgBtnPasswordShow
								.setBackgroundResource(R.drawable.passwordshow);
					}
				} else {
					editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					if (Build.VERSION.SDK_INT >= 21) {
						imgBtnPasswordShow
								.setBackgroundResource(R.drawable.passwordhidden);
					}
				}
			}
		});

		buttonOpenInBrowser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The browser button is gated by a fingerprint the same way as the mobile-app
				// button; a failed check opens nothing.
				if (account.getRequiresfp()) {
					new BiometricHelper(AccountDetailActivity.this)
							.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
								public void onBiometricAuthenticationFinished(
										boolean result) {
									if (result) {
										openInExternalBrowserEPM(account);
									}
								}
							});
				} else {
					openInExternalBrowserEPM(account);
				}
			}
		});

		buttonLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing while publicServices is null. A stored authenticator has its URL,
				// username and password overwritten from the public service and account. Otherwise
				// a new AUTHENTICATOR-type one is built, and psUrl is ignored when it is null or
				// the literal "null". The fingerprint check happens later, in internalBrwLogic.
				if (publicServices != null) {
					if (authenticator != null) {

						authenticator.setServiceUrl(publicServices.getSso()
								.getServiceURL());
						authenticator.setUsername(account.getUsername());
						authenticator.setPassword(AccountDetailActivity.this,
								account.getPassword());

						internalBrwLogic(publicServices, authenticator);
					} else {

						Authenticator authenticator = new Authenticator();
						if (account.getPsUrl() == null
								|| account.getPsUrl().equals("null")) {
							authenticator.setServiceUrl(publicServices.getSso()
									.getServiceURL());
						} else {
							authenticator.setServiceUrl(account.getPsUrl());
						}
						authenticator.setUsername(account.getUsername());
						authenticator.setPassword(AccountDetailActivity.this,
								account.getPassword());
						authenticator.setAccountType(LoginType.AUTHENTICATOR
								.name());
						authenticator.setAppName(account.getAppName());

						internalBrwLogic(publicServices, authenticator);
					}
				}
			}
		});

		/*
		 * ====== Btn Verify. Save the password on server or locally =========
		 */

		Button btnSave = (Button) findViewById(R.id.btnVerify);
		// btnVerify is relabelled and made visible as the EPM Save button.
		btnSave.setText(getString(R.string.GENERIC_BTN_SAVE));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.txtDomainUserName);

				// find password
				EditText editPassword = (EditText) findViewById(R.id.txtPassword);

				// check if password more than 0
				if (editPassword.getText() != null
						&& !editPassword.getText().toString().equals("")) {

					// save new password in base
					account.setPassword(getApplicationContext(), editPassword
							.getText().toString());

					/*
					 * saving password to server - SAVE_PASSWORD_ON_SERVER case
					 * in Connection will do this task
					 */
					if (account.keepPasswordOnServer(AccountDetailActivity.this)) {
						// Server path: a one-element list of UpdateAccountPassword is serialized
						// with Gson and sent as the second argument of the SAVE_PASSWORD_ON_SERVER
						// request.
						List<UpdateAccountPassword> list = new ArrayList<UpdateAccountPassword>();
						list.add(new UpdateAccountPassword(account.getAccId(),
								account.getAppKey(), account.getPassword()));
						final Connection con = new Connection(
								AccountDetailActivity.this);
						con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
						con.execute(new String[] {
								RequestType.SAVE_PASSWORD_ON_SERVER.toString(),
								new Gson().toJson(list) });
					} else {
						// if keep password on server is off, then store
						// password only locally
						account.savePasswordTodataBase(getApplicationContext());

						// Local-only path: the password is written to the database and a success
						// dialog is shown on TimeOutBaseActivity.currentActivity with a
						// FinishActivityAfterSuccessShow callback.
						SuccessDialog.getInstance(
								TimeOutBaseActivity.currentActivity,
								getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
								new FinishActivityAfterSuccessShow(
										TimeOutBaseActivity.currentActivity));
					}

				} else {

					// set drawable another color
					editPassword
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.validation_edit_text));

					editPassword.setTextColor(Color.RED);

				}
			}
		});

		onSwipeView();
	}

	/**
	 * First tries the authenticator path for LOGIN_ITEM accounts and sets openServices only when
	 * that path finishes without an exception. A null authenticator, a different account type or
	 * any exception falls through to the debounced psUrl fallback below.
	 */
	private void openInExternalBrowserEPM(final Account account) {

		boolean openServices = false;
		try {
			if (authenticator
					.getAccountType()
					.equals(com.fenvedex.saaspass.enums.LoginType.LOGIN_ITEM
							.name())) {

				PublicServices publicservice = authenticator
						.getPublicService(getApplicationContext());

				if (publicservice != null
						&& publicservice.isExternalBrwSupported()) {

					// Requires external-browser support and either no required URL, or a required
					// URL that the authenticator supplies as a non-empty string.
					if (publicservice.isExternalBrwSupported()
							&& !publicservice.getSso().getUrlRequired()
							|| publicservice.isExternalBrwSupported()
							&& publicservice.getSso().getUrlRequired()
							&& authenticator.getServiceUrl() != null
							&& authenticator.getServiceUrl().length() > 0) {

						String url = authenticator.getServiceUrl();

						if (url == null) {
							url = publicservice.getSso().getServiceURL();
						}

						// A required, non-empty URL is opened as is; otherwise the public
						// service's SSO URL is used. Example: urlRequired false with an
						// authenticator URL set still opens the service URL.
						String openUrl = publicservice.getSso()
								.getUrlRequired()
								&& url.length() != 0 ? url
								: publicservice.getSso().getServiceURL();

						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(openUrl));

						// A missing browser is caught here, so the password is still copied and a
						// message shown.
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(myIntent);
						} catch (android.content.ActivityNotFoundException e) {
							e.printStackTrace();
						}

						CopyTextToClipboard(authenticator.getPassword());

						// The message depends on whether the authenticator's password is empty.
						if (authenticator.getPassword().isEmpty()) {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.USERNAME_COPIED));
						} else {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
						}

					}
				} else {
					authenticator.getSsoEnabled().booleanValue();
					// Path without external-browser support or without a public service: the
					// authenticator URL is used, and an empty URL falls back to the service URL
					// only when a public service exists and does not require a URL.
					String url = authenticator.getServiceUrl();
					String openUrl = null;
					if (url == null)
						url = "";

					if ((url.length() == 0) && publicservice != null
							&& !publicservice.getSso().getUrlRequired()) {
						openUrl = publicservice.getSso().getServiceURL();
						url = openUrl;
					}

					if (url != null && url.length() > 0) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// This startActivity has no ActivityNotFoundException handler. A failure
						// reaches the outer catch, openServices stays false, and the fallback
						// below runs.
						startActivity(myIntent);

						CopyTextToClipboard(authenticator.getPassword());

						if (authenticator.getPassword().isEmpty()) {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.USERNAME_COPIED));
						} else {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
						}

					} else {

						// With no URL at all, only the password is copied and the message is
						// shown.
						CopyTextToClipboard(authenticator.getPassword());

						if (authenticator.getPassword().isEmpty()) {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.USERNAME_COPIED));
						} else {
							SuccessDialog.getInstance(
									AccountDetailActivity.this,
									getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
						}
					}

				}

				openServices = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fallback: opens the account's psUrl, or the public service's SSO URL, and copies the
		// account password.
		if (!openServices) {
			try {
				if (clicked == false) {
					clicked = true;

					String url = account.getPsUrl();
					String openUrl = null;
					// psUrl is replaced when it is null, the literal "null" or empty. The second
					// check also catches "" and a single space; for example psUrl " " passes the
					// first test and is replaced by the second.
					if (url == null || url.equals("null")
							|| url.length() == 0) {
						url = publicServices.getSso().getServiceURL();
					}
					openUrl = url;

					if (openUrl == null || openUrl.equals("")
							|| openUrl.equals(" ")) {
						openUrl = publicServices.getSso().getServiceURL();
					}

					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(openUrl));
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(myIntent);

						CopyTextToClipboard(account.getPassword());

						SuccessDialog.getInstance(AccountDetailActivity.this,
								getString(R.string.LOGIN_ITEM_PASSWORD_COPIED));
					} catch (android.content.ActivityNotFoundException e) {
						e.printStackTrace();
					}

				}

				// allow the next click after a short delay
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						clicked = false;
					}
				}, 500);
			} catch (Exception e) {
				clicked = false;
				e.printStackTrace();
			}
		}

	}

	/**
	 * Relies on init having bound the views it writes to. An empty company name leaves the header
	 * and username untouched. The SSO branch in onCreate can later make the SSO button visible
	 * again after this method hides it.
	 */
	private void SetRadius() {
		setTitleActionBar(getResources().getString(
				R.string.MANAGE_ACCOUNT_TIT_LBL));
		if (!account.getCompanyName().equals("")) {
			accountEndUserandService.setText(account.getCompanyName() + "-"
					+ account.getAppName());
			accountUserName.setText(account.getUsername().replace(" ", ""));
		}
		if (account.getStatus() != null) {
			// Known statuses get a text and colour only for ACTIVE (green) and IR_PENDING
			// (orange); other known statuses keep the layout's text. An unknown status shows the
			// orange unknown label.
			if (account.isKnownStatus()) {
				if (account.getStatus().equals(AccountStatus.ACTIVE.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_ACTIVE));
					accountStatus.setTextColor(Color.rgb(0, 174, 77));
				}
				if (account.getStatus().equals(AccountStatus.IR_PENDING.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_IRPENDING));
					accountStatus.setTextColor(getResources().getColor(
							R.color.orange));
				}

			} else {

				accountStatus.setText(getResources().getString(
						R.string.STATUS_UNKNOWN));
				accountStatus.setTextColor(getResources()
						.getColor(R.color.orange));
			}

		}

		loginWithGoogle.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
		textDescription.setVisibility(View.GONE);
	}

	/**
	 * Runs before init, so it binds its own views, including the default toggle. The header uses "
	 * - " as separator, while the other types use "-".
	 */
	private void SetGoogle() {
		setTitleActionBar(getResources().getString(
				R.string.MANAGE_ACCOUNT_TIT_LBL));

		accountEndUserandService = (TextView) findViewById(R.id.acc_detail_end_user);
		accountUserName = (TextView) findViewById(R.id.acc_detail_end_user_name);
		accountStatus = (TextView) findViewById(R.id.acc_detail_end_user_status);
		loginWith = (TextView) findViewById(R.id.login_with);
		layout = (LinearLayout) findViewById(R.id.acc_layout_end_user_status);
		view1 = (View) findViewById(R.id.acc_view_end_user_status1);
		switchOn = (ToggleButton) findViewById(R.id.toggleButton);
		textDescription = (TextView) findViewById(R.id.text_description);
		textDescription
				.setText(getString(R.string.MANAGE_ACCOUNT_LOGIN_HINT_LBL));

		loginWithGoogle = (Button) findViewById(R.id.btnVerify);

		if (!account.getCompanyName().equals("")) {
			accountEndUserandService.setText(account.getCompanyName() + " - "
					+ account.getAppName());
			accountUserName.setText(account.getUsername().replace(" ", ""));
		}
		if (account.getStatus() != null) {
			if (account.isKnownStatus()) {
				if (account.getStatus().equals(AccountStatus.ACTIVE.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_ACTIVE));
					accountStatus.setTextColor(Color.rgb(0, 174, 77));
				}
				if (account.getStatus().equals(AccountStatus.IR_PENDING.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_IRPENDING));
					accountStatus.setTextColor(getResources().getColor(
							R.color.orange));
				}

			} else {

				accountStatus.setText(getResources().getString(
						R.string.STATUS_UNKNOWN));
				accountStatus.setTextColor(getResources()
						.getColor(R.color.orange));
			}

		}

		final Listener listener = new Listener();
		switchOn.setOnCheckedChangeListener(listener);
		// setDefaultLogic attaches its own Listener again and sets the toggle from the database.
		setDefaultLogic();
	}

	/**
	 * The status first shows the raw status string and is replaced only for ACTIVE, IR_PENDING or
	 * an unknown status. btnVerify starts hidden here but may later be shown as the SSO button.
	 */
	private void SetOthers() {
		setTitleActionBar(getResources().getString(
				R.string.MANAGE_ACCOUNT_TIT_LBL));

		accountEndUserandService = (TextView) findViewById(R.id.acc_detail_end_user);
		accountUserName = (TextView) findViewById(R.id.acc_detail_end_user_name);
		switchOn = (ToggleButton) findViewById(R.id.toggleButton);
		accountStatus = (TextView) findViewById(R.id.acc_detail_end_user_status);
		layout = (LinearLayout) findViewById(R.id.acc_layout_end_user_status);
		view1 = (View) findViewById(R.id.acc_view_end_user_status1);
		loginWith = (TextView) findViewById(R.id.login_with);
		deleteAccount = (Button) findViewById(R.id.btnVerify);
		textDescription = (TextView) findViewById(R.id.text_description);
		textDescription
				.setText(getString(R.string.MANAGE_ACCOUNT_DEFAULT_USER_HINT_LBL));

		accountUserName.setText(account.getUsername().replace(" ", ""));
		accountEndUserandService.setText(account.getCompanyName() + "-"
				+ account.getAppName());
		accountStatus.setText(account.getStatus());

		deleteAccount.setVisibility(View.GONE);

		if (account.getStatus() != null) {
			if (account.isKnownStatus()) {
				if (account.getStatus().equals(AccountStatus.ACTIVE.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_ACTIVE));
					accountStatus.setTextColor(Color.rgb(0, 174, 77));
				}
				if (account.getStatus().equals(AccountStatus.IR_PENDING.name())) {
					accountStatus.setText(getResources().getString(
							R.string.STATUS_IRPENDING));
					accountStatus.setTextColor(getResources().getColor(
							R.color.orange));
				}

			} else {

				accountStatus.setText(getResources().getString(
						R.string.STATUS_UNKNOWN));
				accountStatus.setTextColor(getResources()
						.getColor(R.color.orange));
			}

		}
		// The password row shows only for accounts whose login requires a password.
		setPasswordAndComputerListVisibility();
		setDefaultLogic();
	}

	private void setPasswordAndComputerListVisibility() {
		LinearLayout llPassword = (LinearLayout) findViewById(R.id.llPassword);
		if (account.getLoginRequiresPassword(this)) {
			llPassword.setVisibility(View.VISIBLE);
		} else {
			llPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * Configures the computer-login password screen. The computer list is shown when il requires a
	 * computer, and a password requirement switches the title and help text. The field's touch
	 * listener resets the red validation styling; the Save button validates, stores and optionally
	 * uploads the password.
	 */
	private void SetThinRDP() {
		LinearLayout llADComputerList = (LinearLayout) findViewById(R.id.llADComputerList);

		setTitleActionBar(getResources().getString(
				R.string.COMPUTER_LOGIN_ACCOUNT_TIT));

		// find existing text view
		final EditText editPassword = (EditText) findViewById(R.id.txtPassword);
		final TextView textPassword = (TextView) findViewById(R.id.TextViewPassword);
		textDescription = (TextView) findViewById(R.id.text_description);
		textDescription
				.setText(getString(R.string.THINRDP_ACCOUNT_PASSWORD_HELPTEXT));

		if (account.getIlRequiresComputer(this)) {
			llADComputerList.setVisibility(View.VISIBLE);
		}
		if (account.getLoginRequiresPassword(this)) {
			setTitleActionBar(getResources().getString(
					R.string.TSPLUS_ACC_PAGE_PASS_LBL));
			textDescription.setText(getString(R.string.TSPLUS_ACC_PAGE_HELPTEXT));
		}
		// set on touch listener for the password:
		// if user touches the password field, then clean the red
		// background and label color

		editPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// set drawable another color
				editPassword
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.sp_edit_text_selector));

				// change color of the password
				textPassword.setTextColor(Color.BLACK);

				// touching the right drawable toggles password visibility
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// On ACTION_UP, a touch whose x lies within the right drawable's width from
					// the field's right edge toggles between visible and hidden password, and the
					// icon changes to match. Returning false lets the EditText still place the
					// cursor and show the keyboard.
					if (event.getX() >= (editPassword.getRight() - editPassword
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {

						if (editPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
							editPassword
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

							editPassword
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0, R.drawable.passwordshow, 0);
						} else {
							editPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
											| InputType.TYPE_CLASS_TEXT);

							editPassword
									.setCompoundDrawablesWithIntrinsicBounds(0,
											0, R.drawable.passwordhidden, 0);
						}

						return false;
					}
				}
				return false;
			}
		});
		// Filled after the listener is attached. The label text is set last, replacing whatever
		// the layout provided.
		editPassword.setText(account.getPassword());
		textPassword.setText(getString(R.string.THINRDP_ACCOUNT_PASSWORD_LBL));

		Button btnSave = (Button) findViewById(R.id.btnVerify);
		btnSave.setText(getString(R.string.GENERIC_BTN_SAVE));
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.txtDomainUserName);

				// find password
				EditText editPassword = (EditText) findViewById(R.id.txtPassword);

				// check if password more than 0
				if (editPassword.getText() != null
						&& !editPassword.getText().toString().equals("")) {

					// save new password in base
					account.setPassword(getApplicationContext(), editPassword
							.getText().toString());

					/*
					 * saving password to server - SAVE_PASSWORD_ON_SERVER case
					 * in Connection will do this task
					 */
					if (account.keepPasswordOnServer(AccountDetailActivity.this)) {
						List<UpdateAccountPassword> list = new ArrayList<UpdateAccountPassword>();
						list.add(new UpdateAccountPassword(account.getAccId(),
								account.getAppKey(), account.getPassword()));
						final Connection con = new Connection(
								AccountDetailActivity.this);
						con.showDialog(RequestType.SAVE_PASSWORD_ON_SERVER);
						con.execute(new String[] {
								RequestType.SAVE_PASSWORD_ON_SERVER.toString(),
								new Gson().toJson(list) });
					} else {
						// if keep password on server is off, then store
						// password only locally
						account.savePasswordTodataBase(getApplicationContext());

						SuccessDialog.getInstance(
								TimeOutBaseActivity.currentActivity,
								getString(R.string.COMPUTER_LOGIN_PASSWORD_SAVED),
								new FinishActivityAfterSuccessShow(
										TimeOutBaseActivity.currentActivity));
					}

				} else {

					// set drawable another color
					editPassword
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.validation_edit_text));

					textPassword.setTextColor(Color.RED);

				}
			}
		});

	}

	/**
	 * Decides whether the default-login row and description show, then sets the default toggle
	 * from the database. A list of one hides the row and divider. Otherwise the first account with
	 * this app name hides them, and each later match shows the description and, when il is true,
	 * the row. Example: two same-name entries give cnt 1 then 2, so the row ends up visible if il
	 * is true.
	 */
	private void setDefaultLogic() {
		// Defining the ON/OFF mechanism
		final Listener listener = new Listener();
		switchOn.setOnCheckedChangeListener(listener);

		int cnt = 0;
		for (int i = 0; i < listAccByAppName.size(); i++) {

			// With exactly one entry, the description still shows for GOOGLE_APPS, computer-login
			// or SSO accounts. An empty list skips the loop entirely.
			if (listAccByAppName.size() == 1) {
				view1.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				if (account.getAppType().equals(
						AccountsType.GOOGLE_APPS.getName())
						|| account.isComputerLogin()) {

					textDescription.setVisibility(View.VISIBLE);
				} else {
					if (account.getSso()) {
						textDescription.setVisibility(View.VISIBLE);
					} else {
						textDescription.setVisibility(View.GONE);
					}

				}
			} else if (account.getAppName().equals(
					listAccByAppName.get(i).getAppName())) {

				cnt++;

				if (cnt > 1) {
					if (account.getIl() != null && account.getIl())
						layout.setVisibility(View.VISIBLE);
					textDescription.setVisibility(View.VISIBLE);

				} else {
					layout.setVisibility(View.GONE);
					view1.setVisibility(View.GONE);

					if (account.getAppType().equals(
							AccountsType.GOOGLE_APPS.getName())
							|| account.isComputerLogin()) {
						textDescription.setVisibility(View.VISIBLE);
					} else {
						if (account.getSso()) {
							textDescription.setVisibility(View.VISIBLE);
						} else {
							textDescription.setVisibility(View.GONE);
						}

					}
				}
			}

		}

		accStatus = DBController.getApplicationsStatus(
				getApplicationContext(), account.getAppKey(), account.getAccId());

		// The listener is already attached, so setChecked calls it whenever the stored state
		// differs from the toggle's current state. It then rewrites the same value and raises the
		// default-changed flag.
		if (accStatus.toString().equals("1")) {

			switchOn.setChecked(true);
		} else {
			switchOn.setChecked(false);
		}

	}

	/**
	 * Persists the default switch. Checking first calls the app-name/type overload of
	 * updateApplication and then writes "1" for this app key and account id; unchecking writes
	 * "0". Both branches update the in-memory account, clear the default-app text preferences and
	 * set the changed flag.
	 */
	private class Listener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				DBController.updateApplication(getApplicationContext(),
						account.getAppName(), account.getAppType());
				DBController.updateApplication(getApplicationContext(), "1",
						account.getAppKey(), account.getAccId());

				account.setDefault(true);

				DefaultAppTextPref.with(AccountDetailActivity.this)
						.clearAll();

				DefaultAppTextPref.with(AccountDetailActivity.this)
						.setIsDefaultAppChanged(true);

			} else {

				DBController.updateApplication(getApplicationContext(), "0",
						account.getAppKey(), account.getAccId());

				account.setDefault(false);

				DefaultAppTextPref.with(AccountDetailActivity.this)
						.clearAll();

				DefaultAppTextPref.with(AccountDetailActivity.this)
						.setIsDefaultAppChanged(true);

			}

		}
	}

	/**
	 * Handler for the SSO open-in-browser button; with a required fingerprint, openInBrowser runs
	 * only after successful authentication.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (account.getRequiresfp()) {
				new BiometricHelper(AccountDetailActivity.this)
						.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
							public void onBiometricAuthenticationFinished(
									boolean result) {
								if (result) {

									openInBrowser(account);
								}
							}
						});
			} else {
				openInBrowser(account);
			}
		}
	}

	/**
	 * Applies the fingerprint check, when the account requires one, before
	 * continueInternalBrwLogic; a failed check does nothing.
	 */
	private void internalBrwLogic(
			final PublicServices publicServices,
			final Authenticator authenticator) {

		if (account.getRequiresfp()) {
			new BiometricHelper(AccountDetailActivity.this)
					.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
						public void onBiometricAuthenticationFinished(
								boolean result) {
							if (result) {
								continueInternalBrwLogic(publicServices,
										authenticator);
							}
						}
					});
		} else {
			continueInternalBrwLogic(publicServices, authenticator);
		}

	}

	/**
	 * Starts OpenInBrowserActivity only when the public service supports the internal browser and
	 * has non-empty Android instructions; otherwise the tap has no effect. The instructions go
	 * through TempPublicServicePref, cleared first, while the authenticator travels as an intent
	 * extra.
	 */
	private void continueInternalBrwLogic(
			final PublicServices publicServices,
			final Authenticator authenticator) {

		if (publicServices != null) {

			if (publicServices.isInternalBrwSupported()) {

				if (publicServices.getSsoAndroidInstructions() != null
						&& publicServices.getSsoAndroidInstructions().length() > 0) {

					Intent myIntent = new Intent(AccountDetailActivity.this,
							OpenInBrowserActivity.class);

					myIntent.putExtra("EXTRA_AUTHENTICATOR_DETAIL",
							authenticator);

					TempPublicServicePref.with(AccountDetailActivity.this)
							.clearAll();

					TempPublicServicePref.with(AccountDetailActivity.this)
							.setTempPublicServiceInstructions(
									publicServices.getSsoAndroidInstructions());

					startActivity(myIntent);

					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}

		}
	}

	/**
	 * Starts OpenInBrowserActivity with the whole account as an extra, using the same slide
	 * transition as the authenticator path.
	 */
	private void internalBrwLogic2(final Account account) {

		Intent myIntent = new Intent(AccountDetailActivity.this,
				OpenInBrowserActivity.class);

		myIntent.putExtra("EXTRA_ACCOUNT_DETAIL", account);

		startActivity(myIntent);

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@SuppressWarnings("unused")
	private String getOTP(final String iSoftwareConfigKey) {
		try {
			byte[] ckey = Engine.getInstance().getCkey();
			FenveDexService sps = FenveDexService
					.getInstance(getApplicationContext());

			final String localOTP = sps.generateOTPAuthOTP(iSoftwareConfigKey,
					ckey);

			return localOTP;
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void onXmppMessageReceived(String messageType, MainResponse response) {

		ImageView imageview = (ImageView) findViewById(R.id.imgConnectorAutoLogin);
		account.setAllowAutoLogin(!account.getAllowAutoLogin());

		if (account.getAllowAutoLogin()) {
			imageview.setImageResource(R.drawable.switch_on);
		} else {
			imageview.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	public void onBackPressed() {

		EditText editText = (EditText) findViewById(R.id.txtPassword);

		// Only the password counts as unsaved. It is unsaved when a stored password exists and
		// differs from the field, or when none is stored and the field is non-empty. Example:
		// nothing stored and an empty field closes the screen without a warning.
		if ((!(editText.getText().toString().equals(account.getPassword())) && account
				.getPassword() != null)
				|| ((editText.getText().toString().length() > 0 && account
						.getPassword() == null))) {

			// warning dialog shown if the page has unsaved data

			WarningDialogEditForms warningDialogEditForms = WarningDialogEditForms
					.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT),
							getString(R.string.UNSAVED_CHANGES_MSG));

			// Confirming saves through SaveAccountPassword with this account and field; discarding
			// uses DiscardChanges with a null argument.
			warningDialogEditForms.setOnPositiveClick(new SaveAccountPassword(
					AccountDetailActivity.this, account, editText));

			warningDialogEditForms
					.setOnDiscardClick((new DiscardChanges(null)));

			DialogControler.showDialog(currentActivity,
					warningDialogEditForms);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds the SSO web URL: the Engine supplies the MAC, the client id comes from the bkey, and
	 * those values plus the account and app ids are encrypted into the URL template chosen by the
	 * package name. For any other package name the URL stays empty. The Engine's OTP code is set
	 * before the browser intent is started.
	 */
	public void openInBrowser(Account singleAccount) {
		String strDomainName = Engine.getInstance().getMAC(
				getApplicationContext());

		String appId = singleAccount.getAppId().toString();
		String accId = singleAccount.getAccId().toString();

		byte[] bkey = Engine.getInstance().getBkey();
		FenveDexService sps = FenveDexService
				.getInstance(getApplicationContext());
		String clientId = new String(sps.getClientid(bkey));

		String encrypUrl = "";
		if (getPackageName().equals("com.fenvedex.saaspass")) {

			encrypUrl = String.format(

					Constant.ssoWebUrlPD,

					Engine.getInstance()
							.getEncryptionCorporateUsers(
									this.getApplicationContext(), clientId,
									strDomainName, accId, appId));

		} else if (getPackageName().equals("com.fenvedex.saaspass.setlockone")) {

			encrypUrl = String.format(

					Constant.ssoWebUrlSET,

					Engine.getInstance()
							.getEncryptionCorporateUsers(
									this.getApplicationContext(), clientId,
									strDomainName, accId, appId));
		} else if (getPackageName().equals(
				"com.fenvedex.saaspass.newbayone.test")) {

			encrypUrl = String.format(

					Constant.ssoWebUrlNB,

					Engine.getInstance()
							.getEncryptionCorporateUsers(
									this.getApplicationContext(), clientId,
									strDomainName, accId, appId));
		} else if (getPackageName().equals("com.fenvedex.saaspass.onprem")) {

			encrypUrl = String.format(

					Constant.ssoWebUrlOP,

					Engine.getInstance()
							.getEncryptionCorporateUsers(
									this.getApplicationContext(), clientId,
									strDomainName, accId, appId));
		}

		Engine.getInstance().setOtpCode(getApplicationContext());
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(encrypUrl));
		startActivity(myIntent);

	}

}
