/*
 * Runs the main menu screen: a RecyclerView of section headers and model rows (accounts,
 * authenticators, password-manager entries, computer logins, shared accounts, profiles, emails,
 * phones) loaded through DBController and ordered by Engine's stored menu ordering. onResume
 * reloads the lists when Engine flags it, then starts a 100 ms timer that refreshes OTP countdowns
 * in visible holders. Adapter callbacks mostly open other activities, while expand toggles flip a
 * collapse flag in Engine and rebuild rows via initMainMenu then updateViewOnSync. Search refills
 * the section lists in place from listAllData, with collapse flags opened before filtering and
 * restored when the query is cleared.
 */
package com.fenvedex.saaspass;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenAdapter;
import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AccountTitleViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.AuthenticatorItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.ComputerLoginItemViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.OneTimePasswordViewHolder;
import com.fenvedex.saaspass.adapters.menuscreen.viewholders.SharedAccountsItemViewHolder;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.controlers.CustomAppController;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.HidingScrollListener;
import com.fenvedex.saaspass.controlers.SPController;
import com.fenvedex.saaspass.controlers.TranslationCtrl;
import com.fenvedex.saaspass.controlers.biometric.BiometricHelper;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.DefaultAppTextPref;
import com.fenvedex.saaspass.db.preferences.ExplanationScreenPref;
import com.fenvedex.saaspass.db.preferences.MenuSectionVisibilityValuesPref;
import com.fenvedex.saaspass.db.preferences.SaasPassIdPref;
import com.fenvedex.saaspass.db.preferences.WrongPinPref;
import com.fenvedex.saaspass.dialogs.DialogAddNew;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.dialogs.ExplanationPageFragment;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.ToastDialog;
import com.fenvedex.saaspass.enums.MenuItemType;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.enums.RecoveryActionType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.helpers.ActivatePushNotificationFileAsyn;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ExpandedView;
import com.fenvedex.saaspass.interfaces.XmppResponseListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.ActiveDirectoryComputer;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MainMenu;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.MenuScreenItem;
import com.fenvedex.saaspass.model.MenuScreenItemView;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestComputerLogin;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.services.WearableDataListener;
import com.fenvedex.saaspass.util.Constant;
import com.fenvedex.saaspass.util.SPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for swipe refresh, adapter row clicks (MenuScreenView), section
 * toggles (ExpandedView) and XMPP responses, and it supplies the search Filter; updateViewOnSync
 * hands this instance to the adapter for three of its constructor arguments.
 */
public final class MenuScreenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MenuScreenView,
		ExpandedView, XmppResponseListener,ComponentCallbacks2, Filterable {

	/** Index of the context menu item for copying to clipboard. */
	protected static final int CONTEXT_MENU_COPY_SAASPASS_ID = 1;

	public static final String EXTRA_AFTER_ACTIVATION = "EXTRA_AFTER_ACTIVATION";
	public static final String EXTRA_IS_FROM_MAIN = "EXTRA_IS_FROM_MAIN";
	public static final String EXTRA_IS_FROM_MENU_SCREEN = "isFromMenuScreen";
	/**
	 * The three send-request extras are read together in setThinRdpShowDialog: this boolean gates
	 * the check, and both the session string and the parcelable account must be non-null before
	 * the add-computer dialog is shown.
	 */
	public static final String EXTRA_IS_SEND_REQUEST = "extra_send_request_sp";
	public static final String EXTRA_SEND_REQUEST_ACCOUNT = "extra_send_request_account";
	public static final String EXTRA_SEND_REQUEST_SESSION = "extra_send_request_session";
	public static final String EXTRA_SEND_REQUEST_TYPE = "extra_send_request_type";
	/**
	 * Read once in init into isFromCaptureActivity, defaulting to false when the extra is absent.
	 */
	public static final String FROM_CAPTURE_ACTIVITY = "FROM_CAPTURE_ACTIVITY";
	/**
	 * Holds the same key string that startFromAuth writes as a literal when it launches
	 * CaptureActivity.
	 */
	public static final String IS_FROM_PUBLIC_SERVICE_ACTIVITY = "isFromPublic";

	/**
	 * The Listener tells clicks apart by comparing the clicked view with these fields by
	 * reference, so they must hold the exact views registered in init.
	 */
	private ImageView imageViewSettingsBtn, imageEditMainMenu;
	private TextView txtTitle;
	/** The recovery remainder line - Tapping this goes to recovery page. */
	private RelativeLayout recoveryRemainder;
	private ImageView recoverySign;
	private View separatorLine;//line on the bottom of recovery reminder
	private RecyclerView recyclerView;
	private TextView txtRecoveryReminder;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Rows handed to the adapter. initMainMenu replaces this with a new list on each rebuild, so
	 * the adapter only sees the change once updateViewOnSync passes it through setData.
	 */
	private List<MenuScreenItemView> listViews;
	private DialogFragment dialogFragment;

	/**
	 * A new Timer is created on each onResume and cancelled in onPause and onDestroy; a cancelled
	 * java.util.Timer cannot schedule more tasks, so it is recreated rather than reused.
	 */
	private Timer timer;
	private SearchView searchView;
	/**
	 * Set by updateListData; null means the database holds no recovery phone, which is one of the
	 * conditions for showing the recovery reminder.
	 */
	private Phone recoveryNumber;
	private MenuScreenAdapter menuScreenAdapter;

	/**
	 * Filled in init from the username FenveDexService returns for Engine's ckey; it is passed to
	 * the adapter and copied by the context menu.
	 */
	private String saasPassId;
	/**
	 * True while the explanation screen is up; initMainMenu then shows headers for empty sections
	 * and forces their empty flags to false, and onResume hides the recovery reminder.
	 */
	public boolean isDialog = false;
	private Toolbar mToolbar;
	/**
	 * Shared by setRecoveryReminder and onResume, each of which builds fresh WRAP_CONTENT params,
	 * overrides only the height and applies them to the toolbar.
	 */
	private FrameLayout.LayoutParams param;

	/** The auth user name. */
	private String authUserName;

	/** The list accounts. */
	private List<Account> listAccounts = new ArrayList<>();

	/** The list emails. */
	private List<EmailAddress> listEmails = new ArrayList<>();

	/** The computer logins. */
	private List<ComputerLogin> computerLogins = new ArrayList<>();

	/** The list auth. */
	private List<Authenticator> listAuth = new ArrayList<>();
	/**
	 * Section data. updateListData replaces these references with the lists from MenuScreenData,
	 * and the search filter clears and refills them in place, so a list obtained from a getter
	 * below can later be emptied or swapped out.
	 */
	private List<Authenticator> listPasswordManager = new ArrayList<>();
	private List<Profile> listProfiles = new ArrayList<>();
	private List<Phone> listPhone = new ArrayList<>();
	private List<SharedAccounts> listSharedAccounts = new ArrayList<>();
	private boolean isFromCaptureActivity = false;

	/*Keeping track of pausing and resuming the activity*/
	private long timePaused = 0;

	public void setFromCaptureActivity(boolean isFromCaptureActivity) {
		this.isFromCaptureActivity = isFromCaptureActivity;
	}

	/**
	 * Local copies of Engine's per-section collapse flags. They are read in onCreate and updated
	 * after each toggle, but setViewsOnFilter leaves them alone, so
	 * setOriginalViewStateOnFilterClear can put back the user's choice once a search is cleared.
	 */
	private boolean isSharedAccCollapsed;
	private boolean isAccountCollapsed;
	private boolean isAuthCollapsed;
	private boolean isComputerLoginCollapsed;
	private boolean isPhoneCollapsed;
	private boolean isMailCollapsed;
	private boolean isProfileCollapsed;
	private boolean isPassManagerCollapsed;

	//-------------Lists used for collapsed sections-BEGINS
	private List<Account> collapseListAccounts = new ArrayList<>();
	/**
	 * Nothing in this class adds to these collapse lists and onResume replaces them with new empty
	 * ones, so when initMainMenu picks a collapse list instead of the full one, the section shows
	 * only its header row.
	 */
	private List<EmailAddress> collapseListEmails = new ArrayList<>();
	private List<ComputerLogin> collapseComputerLogins = new ArrayList<>();
	private List<Authenticator> collapseListAuth = new ArrayList<>();
	private List<Authenticator> collapseListPasswordManager = new ArrayList<>();
	private List<Profile> collapseListProfiles = new ArrayList<>();
	private List<Phone> collapseListPhone = new ArrayList<>();
	private List<SharedAccounts> collapseListSharedAccounts = new ArrayList<>();
	//-------------Lists used for collapsed sections-ENDS

    private List<Object> listFiltered = new ArrayList<>();
	/**
	 * Flat snapshot of every section's items, rebuilt at the end of updateListData. The filter
	 * copies it into listFiltered just above, whose size initMainMenu checks to decide whether
	 * empty company-application and shared-account sections keep their headers during a search.
	 */
	private List<Object> listAllData = new ArrayList<>();
    private int passManagerLimit;
	/**
	 * Record which camera request is pending, so onRequestPermissionsResult can continue the right
	 * flow; both paths use the same request code.
	 */
	private boolean isPermisionFromScan=false;
	private boolean isPermissionFromAuth = false;

	/**
	 * Registered as a field initializer because AndroidX requires registerForActivityResult before
	 * the activity reaches STARTED; the callback ignores whether notifications were granted.
	 */
	private final ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(),
					isGranted -> {
					});

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Publishes this activity through a static field of CustomAppController, replacing
		// whatever context it held before.
		CustomAppController.context = this;
		resetDisconnectTimer();

		// These two update flags are the same ones onResume raises after a pause that outlasts the
		// OTP window.
		Engine.getInstance().setAuthUpdate(true);
		Engine.getInstance().setLogServUpdate(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.menu_screen);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitleActionBar(this.getResources().getString(R.string.SAASPASS_TIT_LBL));
		// Cleared again in onBackPressed on each branch that finishes the activity.
		Engine.getInstance().IS_LOGIN = true;

		// Re-applies the language already in effect to this activity before any strings are
		// fetched below.
		String currentLang = TranslationCtrl.getCurrentLanguage(this).getLanguage();
		TranslationCtrl.setLanguage(currentLang, this);

		// set pending notification data file to isActivated push notification.
		ActivatePushNotificationFileAsyn activatePushNotification = new ActivatePushNotificationFileAsyn(this);
		// Runs as a background task; nothing in onCreate waits for it to finish.
		activatePushNotification.execute();
		// Snapshot of each section's collapse state as Engine holds it now; these copies are what
		// a cleared search restores.
		isSharedAccCollapsed = Engine.getInstance().isCollapseSharedAcc(getApplicationContext());
		isAccountCollapsed = Engine.getInstance().isCollapseAccounts(getApplicationContext());
		isPassManagerCollapsed = Engine.getInstance().isCollapsePassManager(getApplicationContext());
		isAuthCollapsed = Engine.getInstance().isCollapseAuth(getApplicationContext());
		isComputerLoginCollapsed = Engine.getInstance().isCollapseCompLogin(getApplicationContext());
		isPhoneCollapsed = Engine.getInstance().isCollapsePhone(getApplicationContext());
		isMailCollapsed = Engine.getInstance().isCollapseEmail(getApplicationContext());
		isProfileCollapsed = Engine.getInstance().isCollapseProfile(getApplicationContext());

		// Must run before updateViewOnSync, because it binds recyclerView and fills saasPassId,
		// both of which adapter creation uses.
		init();
		// An id is stored only when none was saved yet; Engine's value was set by init just above,
		// or left unchanged if decoding failed.
		if ((SPUtil.isNullOrEmpty(SaasPassIdPref.with(this).getSavedSpId()))) {
			SaasPassIdPref.with(this).setSavedSpId(Engine.getInstance().getSaasPassId());
		}
		// isDialog is set before showExplanationDialog because the initMainMenu call inside it
		// reads the flag to keep headers for empty sections.
		if (ExplanationScreenPref.with(this).getIsExplanationScreen()) {
			isDialog = true;
			showExplanationDialog();
		}
		// ====================================== LOAD MAIN MENU
		updateViewOnSync();
		// Clearing the flag here means the first onResume skips updateListData unless something
		// sets the flag again between the two callbacks.
		Engine.getInstance().setNeedToUpdateMainMenu(false);
		// The count is computed only while the cached value is still zero, so later starts reuse
		// it.
		if(Engine.getInstance().listsCount==0) {
			Engine.getInstance().listsCount = Engine.getInstance().getListsCount();
		}
		// Calls this activity's own ComponentCallbacks2 onTrimMemory directly; most UI methods
		// below end with the same call at the RUNNING_CRITICAL level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_LOW);
		}
		// The wrong-PIN screen flag is reset each time this screen is created.
		WrongPinPref.with(this).setIsWrongPinScreen(false);
		// Asks only on Android 13 and above; see askNotificationPermission.
		askNotificationPermission();
	}

	/**
	 * Writes the collapsed state straight into Engine but leaves the local copies untouched, so
	 * those still hold the values read in onCreate before this ran.
	 */
	void showExplanationDialog() {
		Engine.getInstance().setIsCollapsedAccounts(true);
		Engine.getInstance().setIsCollapsedSharedAcc(true);
		Engine.getInstance().setIsCollapsedPassManager(true);
		Engine.getInstance().setIsCollapseAuth(this, true);
		Engine.getInstance().setIsCollapsedComputerLogin(true);
		Engine.getInstance().setIsCollapsedPhone(true);
		Engine.getInstance().setIsCollapsedMail(true);
		Engine.getInstance().setIsCollapsedProfile(true);
		// Rebuilds rows with every section collapsed and, since isDialog is true, with headers
		// shown even for empty sections.
		initMainMenu();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Create and show the dialog.
		ExplanationPageFragment newFragment = new ExplanationPageFragment();
		// The fragment is shown full screen under the tag explanation_dialog.
		newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
		newFragment.show(ft, "explanation_dialog");
	}

	/** Sends account and authenticator data to the connected Android Wear nodes. */
	private void syncWatchData() {

		// Upper bound, in milliseconds, for the blocking connect done on the worker thread.
		int TIMEOUT_MS = 30000;

		// Get the list of connected nodes
		final GoogleApiClient googleClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();

		// connect() only starts the connection; the worker thread below waits for it with
		// blockingConnect.
		googleClient.connect();

		// blockingConnect and await block the calling thread and must not run on the main thread,
		// so the node lookup and the sends happen on a separate thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Ensure that the Google API client is connected or don't continue
				if (!googleClient.blockingConnect(TIMEOUT_MS, TimeUnit.MILLISECONDS).isSuccess()) {
					// Gives up with only this log line; no message is sent to any node.
					Log.e("WEAR", "Failed to connect to GoogleApiClient.");
					return;
				}

				NodeApi.GetConnectedNodesResult nodes = null;
				// In order to sync data with android wear need to get connected nodes to get their ids.
				nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();

				if (nodes != null && nodes.getNodes() != null) {
					// Each connected node gets both an account sync and an authenticator sync
					// message, addressed by its node id.
					for (Node node : nodes.getNodes()) {
						// Send the message with ids of nodes as receivers of the message
						WearableDataListener.sendSyncAccountResposne(MenuScreenActivity.this, node.getId());
						WearableDataListener.sendSyncAuthenticatorResposne(MenuScreenActivity.this, node.getId());
					}

					googleClient.disconnect();

				}
			}
		}).start();
		// Runs right after starting the thread, without waiting for the sync to finish.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}
	}

	/** Initialize required fields, also set listeners. */
	private void init() {
		// One Listener instance serves the settings button, the title, the recovery reminder text
		// and the edit-menu button.
		Listener listener = new Listener();
		isFromCaptureActivity = getIntent().getBooleanExtra(FROM_CAPTURE_ACTIVITY, false);

		recoveryRemainder = (RelativeLayout) findViewById(R.id.recoveryRemainder);
		recoverySign = (ImageView) findViewById(R.id.recovery_sign);
		separatorLine = findViewById(R.id.separatorLine);

		// Pulling down calls onRefresh; in this class the spinner is stopped only by
		// onXmppMessageReceived.
		swipeRefresh = findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		// Configure the refreshing colors
		swipeRefresh.setColorSchemeResources(R.color.blue_normal,
				R.color.red_normal,
				R.color.dark_orange,
				R.color.background_color);
		// With scale false, the spinner travels between 0 and 200 pixels from the top while
		// dragged; the call is made only on KitKat and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			swipeRefresh.setProgressViewOffset(false, 0,
					200);
		}

		//SET UP TOOLBAR
		mToolbar = (Toolbar) findViewById(R.id.top_bar);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		setSupportActionBar(mToolbar);

		//SETTING SCROLL LISTENER
		final RecyclerView.OnScrollListener scrollListener = new HidingScrollListener() {
			// HidingScrollListener decides when to call onHide and onShow; here they only slide
			// the toolbar out of view and back.
			@Override
			public void onHide() {
				hideViews();
			}

			@Override
			public void onShow() {
				showViews();
			}
		};
		// setOnScrollListener replaces any earlier scroll listener rather than adding another one.
		recyclerView.setOnScrollListener(scrollListener);


		imageViewSettingsBtn = (ImageView) findViewById(R.id.imageView1);
		imageViewSettingsBtn.setOnClickListener(listener);
		txtRecoveryReminder = (TextView) findViewById(R.id.tvRecoveryReminder);
		txtTitle = findViewById(R.id.title_lbl);
		txtTitle.setOnClickListener(listener);
		txtRecoveryReminder.setOnClickListener(listener);
		imageEditMainMenu = findViewById(R.id.imgEditMainMenu);
		imageEditMainMenu.setOnClickListener(listener);


		// Any exception while reading the key or decoding the username resets all application data
		// and restarts at MainActivity; saasPassId then stays null.
		try {
			byte[] ckey = Engine.getInstance().getCkey();
			saasPassId = new String(FenveDexService.getInstance(getApplicationContext()).getUsername(ckey));
			Engine.getInstance().setSaasPassId(saasPassId);
		} catch (Exception e) {
			// Clear the entire application data and restart the application
			BaseActivity.startNewMainActivityAfterReset(this, MainActivity.class);
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}

		// search
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchView = findViewById(R.id.action_search);
		searchView.setVisibility(View.VISIBLE);
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		}
		// Lifts the default width cap so the search view can stretch across the toolbar.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// Submitting first opens every section that has items, so matches are not hidden under
		// collapsed headers; typing alone filters without opening sections.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {	// override this on submit
				// Returns false so the SearchView still performs its default submit handling after
				// filtering starts.
				setViewsOnFilter();
				getFilter().filter(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {	// override this on change
				//filter
				if (TextUtils.isEmpty(query)) {
					//restore the collapse state of the main menu headers
					setOriginalViewStateOnFilterClear();

				}
				// An empty query is filtered too; since any string contains the empty string,
				// publishResults then puts every matchable item back into its list.
				getFilter().filter(query);
				return true;
			}
		});
	}

	/**
	 * Expands each section whose list is non-empty by writing Engine's flags only. The lists may
	 * already be narrowed by an earlier filter pass, so a section emptied by that pass keeps its
	 * current collapse state.
	 */
	private void setViewsOnFilter() {
		if(listSharedAccounts.size() != 0){

			Engine.getInstance().setIsCollapseSharedAcc(getApplicationContext(), false);
		}
		if(listAccounts.size() != 0){
			Engine.getInstance().setIsCollapseAccounts(getApplicationContext(), false);
		}
		if(listPasswordManager.size() != 0){
			Engine.getInstance().setIsCollapsePassManger(getApplicationContext(), false);
		}

		if(listAuth.size() != 0){
			Engine.getInstance().setIsCollapseAuth(getApplicationContext(), false);
		}
		if(computerLogins.size() != 0){
			Engine.getInstance().setIsCollapseCompLogin(getApplicationContext(), false);
		}
		if(listPhone.size() != 0){
			Engine.getInstance().setIsCollapsePhone(getApplicationContext(), false);
		}
		if(listEmails.size() != 0){
			Engine.getInstance().setIsCollapseEmail(getApplicationContext(), false);
		}
		if(listProfiles.size() != 0){
			Engine.getInstance().setIsCollapseProfile(getApplicationContext(), false);
		}
		// Only tells the adapter to redraw; listViews itself is rebuilt by the filter's
		// publishResults, which runs after this.
		menuScreenAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the local copies back into Engine without rebuilding rows; the getFilter().filter
	 * call that follows in onQueryTextChange does the rebuild.
	 */
	public void setOriginalViewStateOnFilterClear(){
			Engine.getInstance().setIsCollapseSharedAcc(getApplicationContext(), isSharedAccCollapsed);
			Engine.getInstance().setIsCollapseAccounts(getApplicationContext(), isAccountCollapsed);
			Engine.getInstance().setIsCollapsePassManger(getApplicationContext(), isPassManagerCollapsed);
			Engine.getInstance().setIsCollapseAuth(getApplicationContext(), isAuthCollapsed);
			Engine.getInstance().setIsCollapseCompLogin(getApplicationContext(), isComputerLoginCollapsed);
			Engine.getInstance().setIsCollapsePhone(getApplicationContext(), isPhoneCollapsed);
			Engine.getInstance().setIsCollapseEmail(getApplicationContext(), isMailCollapsed);
			Engine.getInstance().setIsCollapseProfile(getApplicationContext(), isProfileCollapsed);
	}

	/**
	 * Set by updateListData; null when the database holds no recovery number.
	 */
	public Phone getRecoveryNumber() {
		return recoveryNumber;
	}

	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view == imageViewSettingsBtn) {
				// Settings opens with a boolean extra under EXTRA_IS_FROM_MENU_SCREEN set to true.
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				i.putExtra(EXTRA_IS_FROM_MENU_SCREEN, true);
				i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (view == txtRecoveryReminder) {
				// The PIN screen is started for a result; RESULT_OK with ACTION_RECOVERY makes
				// onActivityResult open the recovery settings.
				Intent i = new Intent(getApplicationContext(), EnterPinActivity.class);
				i.putExtra("isActivityForResult", true);
				i.putExtra("isChangePin", false);
				startActivityForResult(i, ACTION_RECOVERY);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (view == imageEditMainMenu) {
				// Opens the screen where the section order is edited; initMainMenu reads that
				// order back from Engine on the next rebuild.
				Intent i = new Intent(getApplicationContext(), ReorderMainMenuActivity.class);
				i.putExtra(ReorderMainMenuActivity.EXTRA_IS_FROM_MAIN_ACTIVITY, true);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else if(view==txtTitle){
				// The title is visible only when every list is empty; tapping it scrolls to
				// position 0 with an offset equal to the recycler's bottom coordinate.
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if(layoutManager instanceof LinearLayoutManager) {
					((LinearLayoutManager) layoutManager)
							.scrollToPositionWithOffset(0, recyclerView.getBottom());
				}
			}
		}
	}

	/**
	 * These are the request codes onActivityResult tells apart. Other codes used here return to
	 * the locker branch on RESULT_OK: 0 from the locker PIN and from the scanner.
	 */
	private final static int ACTION_BACKUP = 1;
	/**
	 * Request code for the PIN check started from the recovery reminder text.
	 */
	private final static int ACTION_RECOVERY = 5;
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume() */
	@Override
	public final void onResume() {
		// The adapter already exists here, because onCreate created it through updateViewOnSync.
		menuScreenAdapter.notifyDataSetChanged();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}
		// When Engine has no bKey, resume stops after the framework call: no reload, no OTP timer,
		// no send-request dialog and no pending sync.
		byte[] bKey = Engine.getInstance().getBkey();
		if (bKey == null) {
			super.onResume();
			return;
		}

		// setRecoveryReminder posts its UI work through currentActivity, so this must be set
		// before updateListData runs below.
		currentActivity = this;
		long timeNow = Calendar.getInstance().getTimeInMillis();

		// timePaused marks the start of the OTP window running at pause (see onPause), so this
		// holds once the resume is more than 30 s past that start. Example: paused at T with 12 s
		// left gives T - 18000; resuming at T + 13000 gives 31000 > 30000.
		if (timePaused == 0 || ((timeNow - timePaused) > 30000)) {
			Engine.getInstance().setAuthUpdate(true);
			Engine.getInstance().setLogServUpdate(true);
		}

		// The reload reads the database and rebuilds rows; on the explanation screen it also
		// shrinks the toolbar to plain action-bar height and pads the recycler by the same amount.
		if (Engine.getInstance().getNeedToUpdateMainMenu()) {
			try {
				updateListData();
				// The recovery reminder is hidden on the explanation screen, so the toolbar needs
				// no room for it.
				if(isDialog){
					param  = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
					);
					int indentationForActionbar = (int) getResources().getDimension(R.dimen.global_action_bar_height);
					recoveryRemainder.setVisibility(View.GONE);
					separatorLine.setVisibility(View.GONE);
					param.height = indentationForActionbar;
					mToolbar.setLayoutParams(param);
					recyclerView.setPadding(0,indentationForActionbar, 0, 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// ====================================== LOAD MAIN MENU
			updateViewOnSync();
			Engine.getInstance().setNeedToUpdateMainMenu(false);
		}
		updateMigratedDefaultProfile();
		// The timer thread is named otp_auth; a fresh one is needed each resume because onPause
		// cancels the previous Timer.
		timer = new java.util.Timer("otp_auth");

		// Starts at once and repeats every 100 ms on the timer thread; only the regeneration check
		// runs there, while holder updates are posted to the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Regenerate the main OTP code when its remaining time reaches 39.
				final long mainOtpRemainingTime = Engine.getInstance().getMainOtpRemainingTime();
				// The test is an exact match, so regeneration happens only on ticks where the main
				// OTP's remaining time reads exactly 39.
				if (mainOtpRemainingTime == 39) {
					Engine.getInstance().setOtpCode(getApplicationContext());
				}
				// This code will refresh only otp UI items remaining values.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViewholderTimeCounter();
					}
				});
			}
		}, 0, 100);//for 100 ms
		// The Handler is created on the main thread, so the send-request check runs there 500 ms
		// after this resume.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MenuScreenActivity.this.setThinRdpShowDialog();
			}
		}, 500L);

		//-------------Lists used for collapsed sections-BEGINS
		collapseListAccounts = new ArrayList<>();
		// Fresh empty lists; they take effect at the next initMainMenu.
		collapseListPasswordManager = new ArrayList<>();
		collapseListPhone = new ArrayList<>();
		collapseListProfiles = new ArrayList<>();
		collapseComputerLogins = new ArrayList<>();
		collapseListAuth = new ArrayList<>();
		collapseListEmails = new ArrayList<>();
		collapseListSharedAccounts = new ArrayList<>();
		//-------------Lists used for collapsed sections-ENDS

		if (DefaultAppTextPref.with(this).isDefaultAppChanged()) {
			// A new pool of 60 core and 80 maximum threads with an 80-slot queue is built just for
			// this one request.
			final ThreadPoolExecutor taskpoolExecutor;
			final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(80);
			/** PoolSize, MaxPoolSize,, KeepAliveTime, TimeUnit, WorkQueue. */
			taskpoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, taskQueue);

			final Connection c = new Connection(this);
			// executeOnExecutor exists from API 11; older devices fall back to plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				c.executeOnExecutor(taskpoolExecutor, RequestType.PULL_DOWN_SYNCHRONIZATION.name());
			} else {
				c.execute(RequestType.PULL_DOWN_SYNCHRONIZATION.name());
			}
			// Clearing the preference makes this synchronization run once per change of the
			// default app.
			DefaultAppTextPref.with(this).clearAll();
		}
		// The adapter is notified both before and after super.onResume.
		super.onResume();
		menuScreenAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads a stored default profile id (0 when absent) and, when it is positive, sends a request
	 * marking that profile as default; this method does not clear the stored id, so the request is
	 * sent on each resume while the id is set.
	 */
	private void updateMigratedDefaultProfile() {
		Long defaultProfileId = new SPController(getApplicationContext(), "myCustomSharedPrefs").getValue("KEY_VALUE_KEEP_DEFAULT_PROFILE", 0L);
		if (defaultProfileId != null && defaultProfileId > 0L) {
			final Connection connection = new Connection(this);
			connection.execute(RequestType.PROFILE_SET_IS_DEFAULT.name(), defaultProfileId.toString(),"true");

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}

	}

	/**
	 * Posted to the UI thread by the otp_auth timer every 100 ms while the activity is resumed. Both remaining
	 * times are read once per pass, so all holders of one kind show the same value. Computer
	 * login, authenticator and shared account holders use the authenticator window. Account title
	 * and one-time password holders use the main OTP time. Only attached children are visited, so
	 * off-screen holders pick up the time when they are rebound. Collapsed computer login,
	 * authenticator and shared account sections are skipped. Nothing is updated while the
	 * explanation screen flag is set.
	 */
	public void updateViewholderTimeCounter() {

		// Holder updates are skipped while the explanation screen is flagged, or before init has
		// bound the recycler.
		if (!ExplanationScreenPref.with(this).getIsExplanationScreen() && recyclerView != null) {
			//get and set OTP, timings constants that are same for each view holder
			final int computerLoginRemningTime = Authenticator.getOtpReminingTime();
			final int mainOTPRemningTime = (int) Engine.getInstance().getMainOtpRemainingTime();
			//-------------------------------------------------------------------------------------------------------------
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				View v = recyclerView.getChildAt(i);
				if (recyclerView.getChildViewHolder(v) != null) {
					RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(v);
					//search for all types of holders and call their timer
					if (viewHolder instanceof ComputerLoginItemViewHolder && !Engine.getInstance().isCollapsedComputerLogin()) {
						((ComputerLoginItemViewHolder) viewHolder).initTimer(computerLoginRemningTime);
					}
					if (viewHolder instanceof AuthenticatorItemViewHolder && !Engine.getInstance().isCollapsedAuth()) {
						((AuthenticatorItemViewHolder) viewHolder).initTimer(computerLoginRemningTime);
					}
					if (viewHolder instanceof AccountTitleViewHolder) {
						((AccountTitleViewHolder) viewHolder).initTimer(mainOTPRemningTime);
					}
					if (viewHolder instanceof OneTimePasswordViewHolder) {
						((OneTimePasswordViewHolder) viewHolder).initTimer(mainOTPRemningTime);
					}
					if (viewHolder instanceof SharedAccountsItemViewHolder && !Engine.getInstance().isCollapsedSharedAcc()) {
						((SharedAccountsItemViewHolder) viewHolder).initTimer(computerLoginRemningTime);

					}
				}
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);

		}
	}

	/**
	 * To Add/Remove Recovery Icon.
	 *
	 * @param recoveryNumber the recovery number
	 */
	public void setRecoveryReminder(final Phone recoveryNumber) {

		// Both flags come from the same preference file; the reminder defaults to on and the
		// turned-off flag to off, so with no preferences saved and no recovery number the reminder
		// shows.
		final SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");
		final boolean recoveryReminder = spController.getValue("recovery_reminder", true);
		final boolean recoveryTurnedOff = spController.getValue("recovery_turned_off", false);

		param  = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// The toolbar is grown to the reminder holder height when the reminder shows and to plain
		// action-bar height otherwise; the recycler gets the same top padding so its first row
		// starts below the toolbar.
		final int indentationForRecoveryReminder = (int) getResources().getDimension(R.dimen.global_menu_up_down_holderHeight);
		final int actionbarHeight = (int) getResources().getDimension(R.dimen.global_action_bar_height);

		// Posted through currentActivity, the static set in onResume; when called on the UI
		// thread, runOnUiThread runs the block immediately.
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// All three conditions must hold; for example, a stored recovery phone alone hides
				// the reminder even when the reminder preference is on.
				if (recoveryReminder && recoveryNumber == null && recoveryTurnedOff == false)// no Recovery setting are active, then show Recovery icon
				{
					recoveryRemainder.setVisibility(View.VISIBLE);
					separatorLine.setVisibility(View.VISIBLE);
					param.height = indentationForRecoveryReminder;
					mToolbar.setLayoutParams(param);
					recoverySign.setVisibility(ImageView.VISIBLE);
					recyclerView.setPadding(0, indentationForRecoveryReminder, 0, 0);
				}
				else// Recovery setting are active
				{
					recoveryRemainder.setVisibility(View.GONE);
					recoverySign.setVisibility(ImageView.GONE);
					separatorLine.setVisibility(View.GONE);
					param.height = actionbarHeight;
					mToolbar.setLayoutParams(param);
					recyclerView.setPadding(0,actionbarHeight, 0, 0);
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}
	}

	/**
	 * The scan button goes through the camera permission check, which marks the scan path for the
	 * permission result.
	 */
	@Override
	public void onScanButtonClick() {
		askForPermissionScan(Manifest.permission.CAMERA,MY_PERMISSIONS_REQUEST_CAMERA);
	}

	/**
	 * hasFrontCamera returning -1 is treated as no camera, shown as an error dialog instead of
	 * opening the scanner.
	 */
	private void startCaptureActivity() {
		int cameraID = Engine.getInstance().hasFrontCamera(getApplicationContext());
		if (cameraID == -1) {
			ErrorDialog.getInstance(this, getString(R.string.DEVICE_NO_CAMERA));
		} else {
			captureActivity();
		}
	}

	/**
	 * Also equal to ACTION_BACKUP, but permission results arrive in onRequestPermissionsResult,
	 * not onActivityResult, so the two codes never meet.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

	//-------------------------------------------------USER PERMISSION AND ANDROID QUESTION API
	private void askForPermissionScan(String permission, Integer requestCode) {

		// Both rationale branches issue the same request; the flag is set right after, before the
		// asynchronous result comes back.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				/*When runtime permisison pcamera is denied - this methos request permisisons again */

				//This is called if user has denied the permission before
				//In this case I am just asking the permission again
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
				isPermisionFromScan = true;
			} else {

				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
				isPermisionFromScan = true;
			}
		} else {
			// Already granted: the scanner opens straight away and no flag is set.
			startCaptureActivity();
		}
	}

	/**
	 * The request code is not checked; which flow continues depends on the two flags, with the
	 * scan flag tested first.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The grant is read back with checkSelfPermission for the first requested permission
		// rather than from grantResults; an empty permissions array, as when the request is
		// interrupted, counts as denied.
		if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
			if (isPermisionFromScan) {
				startCaptureActivity();
				// add from authenticator click opreation
			} else if (isPermissionFromAuth) {
				startFromAuth();
			}
		} else {
			// Both flags are reset only in this denial branch.
			Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
			isPermissionFromAuth = false;
			isPermisionFromScan = false;
		}
	}

	//-------------------------------------------------------------------------------------------------
	@Override
	public void onSaaspassIdClick() {
		// Uses the android.text ClipboardManager API, which stores plain text only.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(Engine.getInstance().getSaasPassId());
		SuccessDialog.showToast(this, getString(R.string.COPIED_TO_CLIPBOARD_MSG), ToastDialog.ToastType.SUCCESSFUL);
	}

	@Override
	public void onAccountHeaderClick() {
	}

	@Override
	public void onFooterOrcaClick() {
		startActivity(new Intent(getApplicationContext(), AboutPage.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


    /**
     * Computer-login accounts open the domain screen, all others the account detail screen; both
     * receive the account as a Gson JSON string under extra_account, so the receiving screen must
     * parse it back with Gson.
     */
    @Override
	public void onAccountItemClick(Account account) {
		Intent intent = null;
		if (account.isComputerLogin()) {
			intent = new Intent(getApplicationContext(), ComputerDomainActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), AccountDetailActivity.class);
		}
		intent.putExtra("extra_account", new Gson().toJson(account));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onOneTimePasswordClick() {
		Intent i = new Intent(this, OneTimePasswordActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onComputerLoginHeaderClick() {
		Intent i = new Intent(getApplicationContext(), ComputerLoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Authenticator entries get the object itself, the authenticator OTP time and the shown code;
	 * Account entries get JSON as in onAccountItemClick. Any other ComputerLogin type does
	 * nothing.
	 */
	@Override
	public void onComputerLoginItemClick(ComputerLogin computerLogin, String code) {
		Intent intent;
		if (computerLogin instanceof Authenticator) {
			intent = new Intent(getApplicationContext(), ComputerLoginDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_authenticator", (Authenticator) computerLogin);
			intent.putExtra("extra_app_otp_time", Authenticator.getOtpReminingTime());
			intent.putExtra("extra_app_otp", code);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (computerLogin instanceof Account) {
			intent = new Intent(getApplicationContext(), ComputerDomainActivity.class);
			intent.putExtra("extra_account", new Gson().toJson(computerLogin));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Authenticators are locked through the public-account path, accounts through the
	 * computer-account path, behind a biometric check when the account requires one; when that
	 * check fails the lock request is not sent.
	 */
	@Override
	public void onComputerLoginButtonLockClick(ComputerLogin computerLogin) {
		if (computerLogin instanceof Authenticator) {
			// Get the authenticator from computer login service.
			final Authenticator publicAccountToLock = (Authenticator) computerLogin;
			final Engine engine = Engine.getInstance();
			engine.remoteLockPublicAccount(this, publicAccountToLock);
		} else if (computerLogin instanceof Account) {
			final Account availablePC = (Account) computerLogin;
			final ComputerLogin finalComputerLogin = computerLogin;
			if (availablePC.getRequiresfp()) {
				final BiometricHelper biometricHelper = new BiometricHelper(this);
				biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
					@Override
					public void onBiometricAuthenticationFinished(boolean isAuthenticated) {
						if (isAuthenticated) {
							Engine.getInstance().remoteLockComputerAccount(MenuScreenActivity.this, (Account) finalComputerLogin, null);
						}
					}
				});
			}else{
				Engine.getInstance().remoteLockComputerAccount(this, availablePC, null);
			}
		}
	}

    /**
     * Shares MY_PERMISSIONS_REQUEST_CAMERA with the scan button; the auth flag records that this
     * path asked.
     */
    @Override
    public void onAuthenticatorHeaderClick() {

		askForPermissionAuth(Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_CAMERA);
		// Invoke CaptureActivity after validating pre requisites
    }


	//function to look for user permission realted to authenticatrof -- nneded to enter applicatoion using authenticatorr camera
	private void askForPermissionAuth(String permission, Integer requestCode) {

		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				/*When runtime permisison pcamera is denied - this methos request permisisons again */

				//This is called if user has denied the permission before
				//In this case I am just asking the permission again
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
				isPermissionFromAuth=true;
			} else {

				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
				isPermissionFromAuth=true;
			}
		} else {
			startFromAuth();
		}
	}

	/**
	 * Without a camera the public-service details screen opens directly; with one, Engine's
	 * TYPE_OF_BTN is set to 1 and the scanner opens for request code 0 with three boolean extras
	 * set.
	 */
	private void startFromAuth()
	{
		if (Engine.getInstance().hasFrontCamera(getApplicationContext()) == -1) {
			// This user doesn't have camera
			final Intent publicIntent = new Intent(getApplicationContext(), PublicServiceDetailsActivity.class);
			publicIntent.putExtra("isFromCaptureActivity", false);
			publicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(publicIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else {
			// Repeats the camera lookup inside the with-camera branch; on -1 it shows the
			// no-camera error through currentActivity and stops.
			int cameraID = Engine.getInstance().hasFrontCamera(getApplicationContext());
			if (cameraID == -1) {
				ErrorDialog.getInstance(currentActivity, getString(R.string.DEVICE_NO_CAMERA));
				return;
			}
			Engine.getInstance().TYPE_OF_BTN = 1;
			Intent publicService = new Intent(this, CaptureActivity.class);
			publicService.putExtra("isFromPublic", true);
			publicService.putExtra("IS FROM DETAILS", true);
			publicService.putExtra("IS FROM MAIN", true);
			startActivityForResult(publicService, 0);
			overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_down_stay_anim);
		}
	}

	/**
	 * Unlike the computer-login paths, the remaining time passed here comes from
	 * Engine.getTimerCount rather than Authenticator.getOtpReminingTime.
	 */
	@Override
	public void onAuthenticatorItemClick(Authenticator authenticator, String OTP) {
		Intent intent = new Intent(getApplicationContext(), AuthenticatorDetailedActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_authenticator", authenticator);
		intent.putExtra("extra_app_otp_time", Engine.getInstance().getTimerCount());
		intent.putExtra("extra_app_otp", OTP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onPasswordManagerHeaderClick() {
		Intent i = new Intent(getApplicationContext(), AuthenticatorChooserActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("IS_PUBLIC_SERVICE_FOR_LOGIN_ITEMS", true);//Used to differentiate PasswordManager and Authenticator.
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Password-manager entries open their edit screen with the authenticator object as the extra,
	 * with no OTP extras.
	 */
	@Override
	public void onPasswordManagerItemClick(Authenticator authenticator) {
		Intent intent = new Intent(getApplicationContext(), PasswordManagerEditActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_authenticator", authenticator);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Shared accounts open their detail screen with the code shown on the row and Engine's timer
	 * count as the remaining time.
	 */
	@Override
	public void onSharedAccountItemClick(SharedAccounts sharedAccounts, String otp) {
		Intent intent = new Intent(getApplicationContext(), SharedAccountsDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_shared_account", sharedAccounts);
		intent.putExtra("extra_app_otp_time", Engine.getInstance().getTimerCount());
		intent.putExtra("extra_app_otp", otp);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * RESULT_OK from this PIN check, with request code 0, opens LockerActivity in
	 * onActivityResult.
	 */
	@Override
	public void onLockerClick() {
		Intent i = new Intent(this, EnterPinActivity.class);
		i.putExtra("isActivityForResult", true);
		startActivityForResult(i, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * A non-empty qrCodeURL starts a reverse instant login right away; otherwise authenticators
	 * open their detail screen and accounts start the directory-computer login flow with their
	 * stored password.
	 */
	@Override
	public void onComputerLoginButtonUnlockClick(ComputerLogin computerLogin, String otp, String qrCodeURL) {
		// Marks the login as not coming over Bluetooth before any login request below is built.
		Engine.getInstance().setFromBluetooth(false);

        String privateKey = computerLogin.getKey();
		byte[] bKey = Engine.getInstance().getCkey();
        FenveDexService.getInstance(getApplicationContext()).generateOTPAuthOTP(privateKey, bKey);

        System.currentTimeMillis();
		Long id;
		id = computerLogin.getId();
		// The user name and computer name are stored before any branch runs, whichever flow
		// follows.
		setAuthUserName(computerLogin.getUsername());
		Engine.getInstance().setComLoginComName(computerLogin.getComputerName());
		if (qrCodeURL != null && !qrCodeURL.equals("") ) {
					// Authenticator entries send the row id with the URL; account entries may
					// first need a biometric check.
					if (computerLogin instanceof Authenticator) {
							RestComputerLogin.ComputerAuthenticatorRemoteLogin remoteLogin = new RestComputerLogin.ComputerAuthenticatorRemoteLogin(id, qrCodeURL);
							Engine.getInstance().makeInstantLoginComputerReverse(this, remoteLogin);
					} else if (computerLogin instanceof Account) {
						final Account availablePC = (Account) computerLogin;
							if (availablePC.getRequiresfp()) {
								final BiometricHelper biometricHelper = new BiometricHelper(this);
								biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
									@Override
									public void onBiometricAuthenticationFinished(boolean isAuthenticated) {
										if (isAuthenticated) {
											performComputerLoginAccountUnlock(availablePC);
										}
									}
								});
							} else{
								performComputerLoginAccountUnlock(availablePC);
							}
					}
		} else { // if qrCodeURL is null need to go to login detail page
			if (computerLogin instanceof Authenticator) {
				Intent i = new Intent(getApplicationContext(), ComputerLoginDetailActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("extra_authenticator", (Authenticator) computerLogin);
				i.putExtra("extra_app_otp_time", Authenticator.getOtpReminingTime());
				i.putExtra("extra_app_otp", otp);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (computerLogin instanceof Account) {
				Account accountModel = (Account) computerLogin;

				// With no URL, accounts go through the directory-computer start point with their
				// stored password.
				Engine.getInstance().activeDirectoryComputerILStartPoint(MenuScreenActivity.this, accountModel, computerLogin.getPassword(), null);
			}
		}
	}

	/**
	 * Non-domain computers log in through the reverse-domain request after Engine is given the
	 * account and an ActiveDirectoryComputer for it; domain computers take the directory-computer
	 * start point with the stored password.
	 */
	public void performComputerLoginAccountUnlock(Account availablePC){
		if (availablePC.isNonDomainComputerLogin()) {
			Engine.getInstance().setCurrentAccount(availablePC);
			Engine.getInstance().setComLoginComName(availablePC.getComputerName());
			ActiveDirectoryComputer computer = null;
			// Built from Engine's current account, which the line above just set to availablePC,
			// so the id and app key are this account's.
			computer = new ActiveDirectoryComputer(null, Engine.getInstance().getCurrentAccount().getAccId(), Engine
					.getInstance().getCurrentAccount().getAppKey(), availablePC.getComputerName(), false);
			Engine.getInstance().setActiveDirectoryComputer(computer);
			// The request carries the account id, app key, stored password and computer name.
			RestComputerLogin.ComputerAccountRemoteLogin remoteLogin = new RestComputerLogin.ComputerAccountRemoteLogin(availablePC.getAccId(), availablePC.getAppKey(), availablePC.getPassword(), availablePC.getComputerName());
			Engine.getInstance().makeInstantLoginComputerReverseDomain(MenuScreenActivity.this, remoteLogin);

		}else{
			Engine.getInstance().activeDirectoryComputerILStartPoint(MenuScreenActivity.this, availablePC, availablePC.getPassword(), null);

		}
	}

	@Override
	public void onMainMenuClick() {
	}

	@Override
	public void onBtnOpenInBrowserClick(Account item) {
		// Accounts that require a fingerprint are opened only after a successful biometric check;
		// a failed check does nothing.
		if (item.getRequiresfp()) {
			final Account finalItem = item;//to enabled the logical access.
			final BiometricHelper biometricHelper = new BiometricHelper(this);
			biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
				@Override
				public void onBiometricAuthenticationFinished(boolean isAuthenticated) {
					if (isAuthenticated) {
						openInBrowser(finalItem);
					}
				}
			});
		} else {
			openInBrowser(item);
		}
	}

	/** when click on regular account item, this will set otp and open selected account info (at Webpage).
	 */
	public void openInBrowser(Account item) {
		// The URL embeds a value from Engine.getEncryptionCorporateUsers built from the client id,
		// MAC, account id and app id; the URL template is chosen by the running package name.
		String macAddress = Engine.getInstance().getMAC(getApplicationContext());
		String appId = item.getAppId().toString();
		String accountId = item.getAccId().toString();
		String clientId = new String(FenveDexService.getInstance(getApplicationContext()).getClientid());
		// For a package name other than the four checked below, url stays empty and the view
		// intent is built from an empty Uri.
		String url = "";
		if (getPackageName().equals("com.fenvedex.saaspass"))
			url = String.format(Constant.ssoWebUrlPD, Engine.getInstance().getEncryptionCorporateUsers(getApplicationContext(), clientId, macAddress, accountId, appId));
		else if (getPackageName().equals("com.fenvedex.saaspass.setlockone"))
			url = String.format(Constant.ssoWebUrlSET, Engine.getInstance().getEncryptionCorporateUsers(getApplicationContext(), clientId, macAddress, accountId, appId));
		else if (getPackageName().equals("com.fenvedex.saaspass.newbayone.test"))
			url = String.format(Constant.ssoWebUrlNB, Engine.getInstance().getEncryptionCorporateUsers(getApplicationContext(), clientId, macAddress, accountId, appId));
		else if (getPackageName().equals("com.fenvedex.saaspass.onprem"))
			url = String.format(Constant.ssoWebUrlOP, Engine.getInstance().getEncryptionCorporateUsers(getApplicationContext(), clientId, macAddress, accountId, appId));

		// A new main OTP is generated before the browser opens.
		Engine.getInstance().setOtpCode(getApplicationContext());
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(webIntent);

	}

	@Override
	public void onOpenInMobileAppClick(Account item) {
		if (item.getRequiresfp()) {
			final Account finalItem = item;//to enabled the logical access.
			final BiometricHelper biometricHelper = new BiometricHelper(this);
			biometricHelper.authenticateLogin(new BiometricHelper.BiometricAuthenticationListener() {
				@Override
				public void onBiometricAuthenticationFinished(boolean isAuthenticated) {
					if (isAuthenticated) {
						performOpenInMobileApp(finalItem);
					}
				}
			});
		} else {
			performOpenInMobileApp(item);
		}
	}

	//-------------Performing Open in mobile app functionality for fingerprint checkup-begins
	public void performOpenInMobileApp(Account mAccount){
		// The app key is stored on Engine before the request; the request itself also carries the
		// app key and the account id as a string.
		Engine.getInstance().setAppKey(mAccount.getAppKey());
		Connection c = new Connection(this);
		// Shows the progress dialog for this request type before the task starts.
		c.showDialog(RequestType.OPEN_IN_MOBILE_APP);
		c.execute(RequestType.OPEN_IN_MOBILE_APP.name(), mAccount.getAppKey(), mAccount.getAccId().toString());
	}
	//-------------Performing Open in mobile app functionality for fingerprint checkup-end


	@Override
	public void onProfileItemClick(Profile profile) {
		// CUSTOM and EMAIL profiles open the save-profile screen; any other type, including a null
		// type, opens the import screen.
		Intent i = new Intent(getApplicationContext(), NewProfileImportProfileActivity.class);
		if (profile.getType() != null && (profile.getType().getStatusCode().equals(ProfileSourceEnum.CUSTOM.getStatusCode()) || profile.getType().getStatusCode().equals(ProfileSourceEnum.EMAIL.getStatusCode()))) {
			i = new Intent(getApplicationContext(), NewProfileSaveProfileActivity.class);
		}
		// Both targets get the profile object under profile_obj and CurrentJob set to true,
		// started as a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("profile_obj", profile);
		i.putExtra("CurrentJob", true);
		startActivity(i);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onProximityHeaderClick() {
		startActivity(new Intent(this, SettingsProximityActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onPushLoginHeaderClick() {
		startActivity(new Intent(this, PushLoginActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onWifiLoginHeaderClick() {
		startActivity(new Intent(this, WiFiLoginActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Returns the live list, not a copy; see the note on the section-list fields.
	 */
	public final List<Account> getOTPListData() {
		return listAccounts;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy() */
	@Override
	public final void onDestroy() {
		// The timer may still be null when onResume returned early or never ran.
		if (timer != null)
			timer.cancel();
		// clear() empties whatever list objects the fields hold now, which after updateListData
		// are the ones MenuScreenData returned.
		listAccounts.clear();
		listEmails.clear();
		computerLogins.clear();
		listAuth.clear();
		listPasswordManager.clear();
		listProfiles.clear();
		listPhone.clear();
		listSharedAccounts.clear();
		super.onDestroy();
	}

	public final List<EmailAddress> getEmails() {
		return listEmails;
	}

	public final List<ComputerLogin> getLoginServices() {
		return computerLogins;
	}

	public final List<Authenticator> getAuthenticators() {
		return listAuth;
	}

	public final List<Authenticator> getPasswordManager() {
		return listPasswordManager;
	}

	public final List<Profile> getProfiles() {
		return listProfiles;
	}

	public final List<Phone> getPhones() {
		return listPhone;
	}

	public final String getAuthUserName() {
		return authUserName;
	}

	public final void setAuthUserName(String authUserName) {
		this.authUserName = authUserName;
	}

	@Override
	public void onEmailHeaderClick() {
		Intent intent = new Intent(this, EmailAddressAddActivity.class);
		intent.putExtra(EmailAddressAddActivity.IS_ADD_EMAIL, true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onMobileNumberHeaderClick() {
		Intent intent = new Intent(this, MobileNumberAddActivity.class);
		intent.putExtra(MobileNumberAddActivity.ACTION_TYPE_EDIT, false);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Email and phone rows pass their model object under the keys Email and Phone, each started as
	 * a new task.
	 */
	@Override
	public void onEmailItemClick(EmailAddress email) {
		final Intent emailIntent = new Intent(getApplicationContext(), EmailAddressEditActivity.class);
		emailIntent.putExtra("Email", email);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(emailIntent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onMobileItemClick(Phone mobile) {
		final Intent i_mobileNumberEdit = new Intent(getApplicationContext(), MobileNumberEditActivity.class);
		i_mobileNumberEdit.putExtra("Phone", mobile);
		i_mobileNumberEdit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i_mobileNumberEdit);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onRegistrationProfileHeaderClick() {
		startActivity(new Intent(this, NewProfileActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onPasswordGeneratorClick() {
		startActivity(new Intent(this, PasswordGeneratorActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onCompanyRegistrationClick() {
		startActivity(new Intent(this, CompanyRegistrationActivity.class));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	/**
	 * pos is not used; the toggle flips Engine's email flag, copies the new value into
	 * isMailCollapsed so a cleared search restores it, then rebuilds and rebinds the rows.
	 */
	@Override
	public void onExpandedEmailBtnClicked(final int pos) {
		final boolean isCollapsedMail = Engine.getInstance().isCollapseEmail(getApplicationContext());
        Engine.getInstance().setIsCollapseEmail(getApplicationContext(), !isCollapsedMail);
		isMailCollapsed = Engine.getInstance().isCollapseEmail(getApplicationContext());
				//-------Refreshing List on SCREEN-----------------BEGINS
        initMainMenu();
				updateViewOnSync();
	}

	@Override
	public void onExpandedProfileClicked(int pos) {
		// Profiles follow the same pattern: flag flipped in Engine, new state copied to
		// isProfileCollapsed, rows rebuilt.
		final boolean isCollapseProfile = Engine.getInstance().isCollapseProfile(getApplicationContext());
        Engine.getInstance().setIsCollapseProfile(getApplicationContext(), !isCollapseProfile);
		isProfileCollapsed = Engine.getInstance().isCollapseProfile(getApplicationContext());
		//-------Refreshing List on SCREEN-----------------BEGINS
				initMainMenu();
				updateViewOnSync();
	}

	@Override
	public void onExpandedPhoneClicked(int pos) {
		//-----------Expand/ collapse list by changing visibility of the list ->later->UI-----BEGINS
		//1. toggle visibility of the STATE_ITEM
		final boolean isCollapsedPhone = Engine.getInstance().isCollapsePhone(getApplicationContext());
        // Reading the flag back from Engine, rather than negating the local value, keeps the copy
        // equal to what Engine actually stored.
        Engine.getInstance().setIsCollapsePhone(getApplicationContext(), !isCollapsedPhone);

		//2. get if its collapsed, if colapsed-> remove list items from UI, else: Put LIST after the HEAADER ITEM, followed by the LIST_ITEM_EXPAND
		isPhoneCollapsed = Engine.getInstance().isCollapsePhone(getApplicationContext());
        initMainMenu();

		updateViewOnSync();
	}

	@Override
	public void onExpandedAuthClicked(int pos) {
        Engine.getInstance().setIsCollapseAuth(getApplicationContext(), !Engine.getInstance().isCollapseAuth(getApplicationContext()));

		isAuthCollapsed = Engine.getInstance().isCollapseAuth(getApplicationContext());
               initMainMenu();
		updateViewOnSync();
	}

	@Override
	public void onExpandedPassManager(int pos) {
        Engine.getInstance().setIsCollapsePassManger(getApplicationContext(), !Engine.getInstance().isCollapsePassManager(getApplicationContext()));

		isPassManagerCollapsed = Engine.getInstance().isCollapsePassManager(getApplicationContext());
               initMainMenu();

		updateViewOnSync();
	}

	@Override
	public void onExpandedAccountsClicked(int pos) {
		//-----------Expand/ collapse list by changing visibility of the list ->later->UI-----BEGINS
		//1. toggle visibility of the STATE_ITEM
		final Engine instance = Engine.getInstance();
		// The Engine instance is fetched once and reused for the read, the write and the
		// read-back.
		final boolean isCollapsedAccounts = instance.isCollapseAccounts(getApplicationContext());

        instance.setIsCollapseAccounts(getApplicationContext(), !isCollapsedAccounts);
		//2. get if its collapsed, if colapsed-> remove list items from UI, else: Put LIST after the HEAADER ITEM, followed by the LIST_ITEM_EXPAND
		isAccountCollapsed = instance.isCollapseAccounts(getApplicationContext());
               initMainMenu();
                updateViewOnSync();
	}

	@Override
	public void onExpandedCompLogin(int pos) {
		//-----------Expand/ collapse list by changing visibility of the list ->later->UI-----BEGINS
		//1. toggle visibility of the STATE_ITEM
		final boolean isCollapsedCompLogin = Engine.getInstance().isCollapseCompLogin(getApplicationContext());
        Engine.getInstance().setIsCollapseCompLogin(getApplicationContext(), !isCollapsedCompLogin);

		//2. get if its collapsed, if colapsed-> remove list items from UI, else: Put LIST after the HEAADER ITEM, followed by the LIST_ITEM_EXPAND
		isComputerLoginCollapsed = Engine.getInstance().isCollapseCompLogin(getApplicationContext());
        initMainMenu();
		updateViewOnSync();
	}

	@Override
	public void onExpandedSharedAcc(int pos) {
        Engine.getInstance().setIsCollapseSharedAcc(getApplicationContext(), !Engine.getInstance().isCollapseSharedAcc(getApplicationContext()));

		isSharedAccCollapsed = Engine.getInstance().isCollapseSharedAcc(getApplicationContext());
               initMainMenu();
		updateViewOnSync();
	}

	@Override
	public void onSecurityCheckupClick() {
		final Intent intent = new Intent(getApplicationContext(), SecurityCheckupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public List<SharedAccounts> getListSharedAccounts() {
		return listSharedAccounts;
	}

	/**
	 * Replaces the reference without rebuilding the menu or listAllData; the change shows only
	 * after the next initMainMenu and updateListData.
	 */
	public void setListSharedAccounts(List<SharedAccounts> listSharedAccounts) {
		this.listSharedAccounts = listSharedAccounts;
	}

	/**
	 * Any XMPP response ends the pull-to-refresh spinner; the service id and the message are not
	 * examined.
	 */
	@Override
	public void onXmppMessageReceived(String serviceId, MainResponse xmppMessage) {
		// The spinner is a view, so it is stopped on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				swipeRefresh.setRefreshing(false);
			}
		});
	}

	/**
	 * Opens the scanner without animation and finishes this activity, so the menu does not stay
	 * under the scanner on the back stack.
	 */
	private void captureActivity() {
		final Intent scanCodeActivity = new Intent(getApplicationContext(), CaptureActivity.class);
		scanCodeActivity.putExtra("isFromSelectActivity", true);
		scanCodeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		scanCodeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Engine.getInstance().getListsCount();
		startActivity(scanCodeActivity);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_down_stay_anim);
	}

	//-------------On back click leave the application, or open the scanner when it is the default screen and no camera is found
	@Override
	public final void onBackPressed() {
		// super.onBackPressed runs first; the branches below then decide whether IS_LOGIN is
		// cleared or the scanner is started.
		super.onBackPressed();
		if (isMenuScreenDefault()) {
			Engine.IS_LOGIN = false;
			finish();
		} else if (isScannerDefault()) {
			// hasFrontCamera returning -1 starts captureActivity, which also finishes this
			// activity; otherwise the login flag is cleared and the activity finishes.
			if (Engine.getInstance().hasFrontCamera(getApplicationContext()) == -1) {
				captureActivity();
			} else {
				Engine.IS_LOGIN = false;
				finish();
			}
		} else {
			Engine.IS_LOGIN = false;
			finish();
		}
	}

	/**
	 * Stores the start of the current 30 s authenticator window rather than the pause time: with
	 * 12 s remaining, timePaused is now minus 18000 ms. onResume compares against this value; the
	 * OTP timer is then stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		//Keeping track of pausing and resuming the activity
		timePaused = Calendar.getInstance().getTimeInMillis() - (30 - Authenticator.getOtpReminingTime()) * 1000;


		if (timer != null)
			timer.cancel();
	}

	private final void setThinRdpShowDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// getIntent returns the same Intent object on each call, so writing false back
				// into it keeps a later resume from showing the dialog again.
				Intent intent = getIntent();
				if (intent.getBooleanExtra(EXTRA_IS_SEND_REQUEST, false)) {
					// consume the request so it is shown only once
					intent.putExtra(EXTRA_IS_SEND_REQUEST, false);
					String session = intent.getStringExtra(EXTRA_SEND_REQUEST_SESSION);
					Account account = intent.getParcelableExtra(EXTRA_SEND_REQUEST_ACCOUNT);
					// Engine gets the account and an ActiveDirectoryComputer with an empty
					// computer name before the add-computer dialog opens; the session string is
					// only tested for null here.
					if (session != null && account != null) {
						Engine.getInstance().setCurrentAccount(account);
						ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null, Engine.getInstance().getCurrentAccount().getAccId(), Engine
								.getInstance().getCurrentAccount().getAppKey(), "", false);
						Engine.getInstance().setActiveDirectoryComputer(computer);
						DialogAddNew dialogAddNew = DialogAddNew.getInstance(getString(R.string.PG_ADD_NEW_COMPUTER_TITLE));
						DialogControler.showDialog(MenuScreenActivity.this, dialogAddNew);
					}
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}
	}

	/**
	 * Each pull builds its own executor; the spinner started by the gesture is stopped by
	 * onXmppMessageReceived.
	 */
	@Override
	public void onRefresh() {
		final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(80);
		final ThreadPoolExecutor taskpoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, taskQueue);

		final Connection c = new Connection(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			c.executeOnExecutor(taskpoolExecutor, RequestType.PULL_DOWN_SYNCHRONIZATION.name());
		} else {
			c.execute(RequestType.PULL_DOWN_SYNCHRONIZATION.name());
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK acts; any other result just passes through to super.
		if (resultCode == RESULT_OK) {
			// The recovery reminder's PIN check opens recovery settings in the SETTINGS_RECOVERY
			// content mode.
			if (requestCode == ACTION_RECOVERY) {
				// start settings recovery activity
				Intent i = new Intent(getApplicationContext(), SettingsRecoveryActivity.class);
				i.putExtra("recovery_content_type", RecoveryActionType.SETTINGS_RECOVERY.getTypeInteger());
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (requestCode == ACTION_BACKUP) {
				// start settings remove data activity
				Intent i = new Intent(getApplicationContext(), SettingsRemoveDataActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// start locker activity
				Intent i = new Intent(this, LockerActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		// super is called after the branches, for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Synchronized on the activity, so two reloads cannot interleave their list assignments.
	 * Order: load the snapshot, swap in the lists, update the recovery reminder and header
	 * controls, rebuild rows, then post icon loading; callers still need updateViewOnSync to show
	 * the rows.
	 */
	public synchronized void updateListData() {
		try {
			MenuScreenData menuScreenData = DBController.getMenuScreenData(getApplicationContext());

			listEmails = menuScreenData.getListEmails();
			listProfiles = menuScreenData.getListProfiles();

			listAccounts = menuScreenData.getListAccounts();
			listAuth = menuScreenData.getListAuth();
			listSharedAccounts = menuScreenData.getSharedAccounts();
			listPasswordManager = menuScreenData.getListPasswordManager();
			computerLogins = menuScreenData.getLoginServices();

			listPhone = menuScreenData.getListPhone();
			// Passed straight to setRecoveryReminder, which shows the reminder only when it is
			// null and the preferences allow.
			recoveryNumber = menuScreenData.getRecoveryNumber();
			setRecoveryReminder(recoveryNumber);
			setReorderingMenu();
			initMainMenu();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initIcons();
				}
			});

		} catch (
				Exception e) {
			// The exception is only printed; listAllData is still rebuilt below from whatever
			// lists were assigned before the failure.
			e.printStackTrace();
		}

		//collect all items, used as the source for search filtering
		listAllData.clear();
		// Source for the search filter, which refills each section in the order items appear here.
		listAllData.addAll(listPasswordManager);
		listAllData.addAll(listAuth);
		listAllData.addAll(listEmails);
		listAllData.addAll(listAccounts);
		listAllData.addAll(listProfiles);
		listAllData.addAll(listSharedAccounts);
		listAllData.addAll(computerLogins);
		listAllData.addAll(listPhone);
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
	}

	/**
	 * Hides the edit-order button and search when every section list is empty and shows the title
	 * text instead; the title's click handler scrolls the list to its top.
	 */
	private void setReorderingMenu() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//if there are no listings show the default images to show
				if (listEmails.size() < 1 && listProfiles.size() < 1 && computerLogins.size() < 1 && listPhone.size() < 1
						&& listAuth.size() < 1 && listPasswordManager.size() < 1 && listAccounts.size() < 1  && listSharedAccounts.size() < 1) {
					imageEditMainMenu.setVisibility(View.GONE);
					searchView.setVisibility(View.GONE);
					txtTitle.setVisibility(View.VISIBLE);
				} else {
					imageEditMainMenu.setVisibility(View.VISIBLE);
					searchView.setVisibility(View.VISIBLE);
					txtTitle.setVisibility(View.GONE);
				}
			}
		});
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
	}

	/**
	 * Icons are fetched off the UI thread only while Engine reports an internet connection; the
	 * executor built here receives one task, the AsyncTask below.
	 */
	private void initIcons() {

		// copies of the lists, so the background task is not affected by later changes
		List<ComputerLogin> comLoginSerList = new ArrayList<>(computerLogins);
		List<Account> accountSerList = new ArrayList<>(listAccounts);
		List<Authenticator> autheticatorSerList = new ArrayList<>(listAuth);
		List<SharedAccounts> sharedSerList = new ArrayList<>(listSharedAccounts);
		List<Authenticator> passwordSerList = new ArrayList<>(listPasswordManager);

		// A new pool with 5 core threads, 128 maximum and a 10-slot queue is created on each call.
		final ThreadPoolExecutor initIconExecutor;

		int corePoolSize = 5;
		int maxPoolSize = 128;
		long keepAliveTime = 10;

		BlockingQueue<Runnable> apiQueue = new LinkedBlockingQueue<Runnable>(10);

		initIconExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, apiQueue);

		// An AsyncTask has to be created and executed on the UI thread, which is why
		// updateListData posts initIcons through runOnUiThread.
		final AsyncTask<Void, Void, Void> apiTasks = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
                if (Engine.getInstance().isConnectingToInternet(getApplicationContext())) {
					//PASSWORD MANAGER
					for (Authenticator aut : passwordSerList) {
						PublicServices pubSer = aut.getPublicService(MenuScreenActivity.this);
						// For password-manager, authenticator and shared-account entries, the
						// image is fetched only when it is missing locally and the service's icon
						// set version is above zero.
						if (pubSer != null && !pubSer.isImageDownloaded(MenuScreenActivity.this) && pubSer.getIconSetVersion() > 0) { // Image might be updated at server, send request to get new image
							pubSer.downloadImage(MenuScreenActivity.this, 48);
						}
						// Details are requested for whatever service names Engine reports as
						// needing an update; a null or empty list skips the request.
						if (pubSer != null) {
							List<String> serviceByAppName = Engine.getInstance().getUpdateRequiredServiceByAppName(getApplicationContext(), pubSer);
							if (serviceByAppName != null && serviceByAppName.size() > 0) {
								pubSer.getDetails(serviceByAppName);
							}
						}
					}
					//AUTHENTICATOR
					for (Authenticator aut : autheticatorSerList) {
						PublicServices pubSer = aut.getPublicService(MenuScreenActivity.this);
						if (pubSer != null && !pubSer.isImageDownloaded(MenuScreenActivity.this) && pubSer.getIconSetVersion() > 0) { // Image might be updated at server, send request to get new image
							pubSer.downloadImage(MenuScreenActivity.this, 48);
						}
						if (pubSer != null) {
							List<String> serviceByAppName = Engine.getInstance().getUpdateRequiredServiceByAppName(getApplicationContext(), pubSer);
							if (serviceByAppName != null && serviceByAppName.size() > 0) {
								pubSer.getDetails(serviceByAppName);
							}
						}
					}
					//ACCOUNTS
					for (Account acc : accountSerList) {
						// Account icons, and the computer-login icons below, are fetched whenever
						// missing, with no icon set version check.
						ApplicationsListItem appItem = acc.getApplicationsListItem(MenuScreenActivity.this);
						if (appItem != null && !appItem.isImageDownloaded(MenuScreenActivity.this)) { // Image might be updated at server, send request to get new image
							appItem.downloadImage(MenuScreenActivity.this, 48);
						}
					}
					//COMPUTERLOGINS
					for (int i = 0; i < comLoginSerList.size(); i++) {
						// Computer logins may hold either Authenticators or Accounts, and each
						// kind has its own icon source.
						ComputerLogin aut = comLoginSerList.get(i);
						if (aut instanceof Authenticator) {
							PublicServices pubSer = ((Authenticator) aut).getPublicService(MenuScreenActivity.this);
							if (pubSer != null && !pubSer.isImageDownloaded(MenuScreenActivity.this)) { // Image might be updated at server, send request to get new image
								pubSer.downloadImage(MenuScreenActivity.this, 48);
							}
						} else if (aut instanceof Account) {
							ApplicationsListItem appItem = ((Account) aut).getApplicationsListItem(MenuScreenActivity.this);
							if (appItem != null && !appItem.isImageDownloaded(MenuScreenActivity.this)) { // Image might be updated at server, send request to get new image
								appItem.downloadImage(MenuScreenActivity.this, 48);
							}
						}
					}
					//SHARED ACCOUNTS
					for (SharedAccounts sha : sharedSerList) {
						PublicServices pubSer = sha.getPublicService(getApplicationContext());
						if (pubSer != null && !pubSer.isImageDownloaded(MenuScreenActivity.this) && pubSer.getIconSetVersion() > 0) { // Image might be updated at server, send request to get new image
							pubSer.downloadImage(MenuScreenActivity.this, 48);
						}
						if (pubSer != null) {
							List<String> serviceByAppName = Engine.getInstance().getUpdateRequiredServiceByAppName(getApplicationContext(), pubSer);
							if (serviceByAppName != null && serviceByAppName.size() > 0) {
								pubSer.getDetails(serviceByAppName);
							}
						}
					}
					// Both Engine queues are run, image saving first and then service details,
					// after all the loops have finished.
					Engine.getInstance().getImageSavingQueue().run(MenuScreenActivity.this);
					Engine.getInstance().getPublicServiceDetails().run(MenuScreenActivity.this); //executes one by one in background
				}

				return null;
			}
		};
		// The task runs on the pool built above rather than on AsyncTask's shared executor.
		apiTasks.executeOnExecutor(initIconExecutor);
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);

	}

	/**
	 * Rebuilds listViews from scratch: the scan row first, then one block per entry of Engine's
	 * menu ordering, then the footer. Model objects are added directly as rows, which compiles
	 * because each section's element type is a MenuScreenItemView. Besides rows, it sets Engine's
	 * per-section empty flags and the recovery reminder visibility.
	 */
	public void initMainMenu() {
		listViews = new ArrayList<>();
		listViews.add(new MenuScreenItem("", MenuScreenItemType.SCAN_OTP));

		// companyAppPos is the ordering index of the company applications entry; OTPPos only ends
		// non-zero when an OTP entry exists in the ordering.
		int index=0, companyAppPos = 0,OTPPos=0;
		ArrayList<MainMenu> menuOrdering = Engine.getInstance().getMenuOrdering(this);
		companyAppPos = MainActivity.getCompanyApplicationPosition(menuOrdering);
		for(index=0;index<menuOrdering.size();index++) {
			// Entries are matched by title against the localized OTP title string, not by item
			// type.
			if(menuOrdering.get(index).getTitle(this).equals(getString(R.string.CAPSULE_OTP_TIT))) {
				OTPPos = 10;
				break;
			}else
				OTPPos = 0;
		}
		// no one time password entry in the stored order: insert it and move company applications to the top
		if(OTPPos==0) {
			// Example: ordering [Authenticators, Company applications, Emails] with companyAppPos
			// 1 becomes [Authenticators, Emails], then [Authenticators, OTP, Emails], then
			// [Company applications, Authenticators, OTP, Emails], and that order is saved.
			menuOrdering.remove(companyAppPos);
			MainMenu otp = new MainMenu(MenuItemType.ONE_TIME_PASSWORD.name(),getString(R.string.CAPSULE_OTP_TIT),companyAppPos);
			MainMenu companyApp = new MainMenu(MenuItemType.APPLICATIONS.name(),getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT),0);
			menuOrdering.add(companyAppPos,otp);
			menuOrdering.add(0,companyApp);
			Engine.getInstance().setMenuOrdering(getApplicationContext(), menuOrdering);
			// If shared accounts then sit at index 2, they are moved to index 1, just below
			// company applications, and the order is saved again.
			if (MainActivity.getSharedAccountPosition(menuOrdering)==2) {
				menuOrdering.remove(MainActivity.getSharedAccountPosition(menuOrdering));
				menuOrdering.add(1,new MainMenu(MenuItemType.SHARED_ACCOUNTS.name(), getString(R.string.SHARED_ACCOUNT_TIT_LBL),1));
				Engine.getInstance().setMenuOrdering(getApplicationContext(), menuOrdering);
			}

		}

		// create menu for reordering menu


		for (MainMenu mainMenu : menuOrdering) {
				// Outside a search listFiltered is empty, so a company applications section with
				// no accounts is left out entirely, except on the explanation screen; during a
				// search with any data it keeps its header.
				if(mainMenu.getMenuItemType() == MenuItemType.APPLICATIONS) {
					if (listAccounts.size() == 0) {
						if (isDialog) {
							Engine.getInstance().setIsAccountsListEmpty(false);
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT), MenuScreenItemType.COMPANY_APPLICATION_TITLE));//sticky company apllications header
							if (Engine.getInstance().isCollapsedAccounts()) {
								listViews.addAll(collapseListAccounts);//adding sub-elements of the combined list to listview
							} else {
								listViews.addAll(listAccounts);//adding sub-elements of the combined list to listview
							}
						} else {
							if (listFiltered.size() == 0) {
								Engine.getInstance().setIsAccountsListEmpty(true);
							} else {
								// In this branch the section is still marked empty even though its
								// header is added.
								Engine.getInstance().setIsAccountsListEmpty(true);
								listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT), MenuScreenItemType.COMPANY_APPLICATION_TITLE));
								if (Engine.getInstance().isCollapsedAccounts()) {
									listViews.addAll(collapseListAccounts);//adding sub-elements of the combined list to listview
								} else {
									listViews.addAll(listAccounts);//adding sub-elements of the combined list to listview

								}
							}

						}
					} else {
						Engine.getInstance().setIsAccountsListEmpty(false);
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT), MenuScreenItemType.COMPANY_APPLICATION_TITLE));//sticky company apllications header
						if (Engine.getInstance().isCollapsedAccounts()) {
							listViews.addAll(collapseListAccounts);//adding sub-elements of the combined list to listview
						} else {
							listViews.addAll(listAccounts);//adding sub-elements of the combined list to listview

						}
					}
				}else
					if(mainMenu.getMenuItemType() == MenuItemType.COMPUTER_LOGIN){
						// The empty flag is forced false on the explanation screen; the header and
						// rows depend on the section visibility preference, and a null preference
						// object shows them.
						if(isDialog){
							Engine.getInstance().setIsCompLoginListEmpty(false);
						}else if (this.computerLogins.size() == 0) {
							Engine.getInstance().setIsCompLoginListEmpty(true);
						}else Engine.getInstance().setIsCompLoginListEmpty(false);

						if (MenuSectionVisibilityValuesPref.with(this) != null) {
							if (MenuSectionVisibilityValuesPref.with(this).isComputerLoginVisible()) {
								listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_PC_LOGIN_TIT), MenuScreenItemType.COMPUTER_LOGIN_TITLE));//stcky computer login header
								if (Engine.getInstance().isCollapsedComputerLogin()) {
									listViews.addAll(collapseComputerLogins);//adding sub-elements of the combined list to listview
								} else {
									listViews.addAll(computerLogins);//adding sub-elements of the combined list to listview
									for (int q = 0; q < computerLogins.size(); q++) {
									}
								}
							}
						}else{
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_PC_LOGIN_TIT), MenuScreenItemType.COMPUTER_LOGIN_TITLE));//stcky computer login header
							if (Engine.getInstance().isCollapsedComputerLogin()) {
								listViews.addAll(collapseComputerLogins);//adding sub-elements of the combined list to listview
							} else {
								listViews.addAll(computerLogins);//adding sub-elements of the combined list to listview
								for (int q = 0; q < computerLogins.size(); q++) {
								}
							}
						}

				} else if(mainMenu.getMenuItemType() == MenuItemType.AUTHENTICATORS){
					// Authenticators, like the password manager below, have no visibility
					// preference, so their header is added whatever the list size.
					if(isDialog){
						Engine.getInstance().setIsAuthListEmpty(false);
					}else if (this.listAuth.size() == 0) {
						Engine.getInstance().setIsAuthListEmpty(true);
					}else{
						Engine.getInstance().setIsAuthListEmpty(false);
					}
					listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_AUTHENTICATOR_TIT), MenuScreenItemType.AUTHENTICATOR_TITLE));//sticky authenticator header
					if (Engine.getInstance().isCollapsedAuth() ) {
						listViews.addAll(collapseListAuth);//adding sub-elements of the combined list to listview
					} else {
						listViews.addAll(listAuth);//adding sub-elements of the combined list to listview

					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.PROFILES) {
					if(isDialog){
						Engine.getInstance().setIsProfileListEmpty(false);
					}
					else if (this.listProfiles.size() == 0) {
						Engine.getInstance().setIsProfileListEmpty(true);
					}else{
						Engine.getInstance().setIsProfileListEmpty(false);
					}
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isSaasPassProfileVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT), MenuScreenItemType.PROFILE_TITLE));
							if (Engine.getInstance().isCollapsedProfile()) {
								listViews.addAll(collapseListProfiles);//adding sub-elements of the combined list to listview

							} else {
								listViews.addAll(listProfiles);//adding sub-elements of the combined list to listview

							}
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT), MenuScreenItemType.PROFILE_TITLE));
						if (Engine.getInstance().isCollapsedProfile()) {
							listViews.addAll(collapseListProfiles);//adding sub-elements of the combined list to listview

						} else {
							listViews.addAll(listProfiles);//adding sub-elements of the combined list to listview

						}
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.EMAILS) {
					if(isDialog){
						Engine.getInstance().setIsEmailListEmpty(false);
					}
					else if (this.listEmails.size() == 0) {
						Engine.getInstance().setIsEmailListEmpty(true);
					}else{
						Engine.getInstance().setIsEmailListEmpty(false);
					}
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isEmailVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_EMAIL_TIT), MenuScreenItemType.EMAIL_TITLE));
							if (Engine.getInstance().isCollapsedMail()) {
								listViews.addAll(collapseListEmails);//adding sub-elements of the combined list to listview

							} else {
								listViews.addAll(listEmails);//adding sub-elements of the combined list to listview
							}
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_EMAIL_TIT), MenuScreenItemType.EMAIL_TITLE));
						if (Engine.getInstance().isCollapsedMail()) {
							listViews.addAll(collapseListEmails);//adding sub-elements of the combined list to listview
						} else {
							listViews.addAll(listEmails);//adding sub-elements of the combined list to listview
						}
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.PROXIMITY) {
					// Proximity, OTP, locker, security checkup, password generator and company
					// sign-up are single rows with no list, each gated only by its visibility
					// preference.
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isProximityVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.PROXIMITY_TIT), MenuScreenItemType.PROXIMITY));
						}
					} else { // if the value is null
						listViews.add(new MenuScreenItem(getString(R.string.PROXIMITY_TIT), MenuScreenItemType.PROXIMITY));
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.MOBILE_NUMBERS) {
					if(isDialog){
						Engine.getInstance().setIsPhoneListEmpty(false);
					}
					else if (this.listPhone.size() == 0) {
						Engine.getInstance().setIsPhoneListEmpty(true);
					}else{
						Engine.getInstance().setIsPhoneListEmpty(false);
					}
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isMobileNumberVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_MOBILE_NUMBER_TIT), MenuScreenItemType.MOBILE_TITLE));
							if (Engine.getInstance().isCollapsedPhone()) {
								listViews.addAll(collapseListPhone);//adding sub-elements of the combined list to listview
							} else {
								listViews.addAll(listPhone);//adding sub-elements of the combined list to listview
							}
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_MOBILE_NUMBER_TIT), MenuScreenItemType.MOBILE_TITLE));
						if (Engine.getInstance().isCollapsedPhone()) {
							listViews.addAll(collapseListPhone);//adding sub-elements of the combined list to listview

						} else {
							listViews.addAll(listPhone);//adding sub-elements of the combined list to listview

						}
					}

				} else if(mainMenu.getMenuItemType() == MenuItemType.PASSWORD_MANAGER) {
					if(isDialog){
						Engine.getInstance().setIsPassManagerListEmpty(false);
					}
					else if (this.listPasswordManager.size() == 0) {
						Engine.getInstance().setIsPassManagerListEmpty(true);
					}else{
						Engine.getInstance().setIsPassManagerListEmpty(false);
					}

					listViews.add(new MenuScreenItem(getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL), MenuScreenItemType.PASSWORD_MANAGER_TITLE));
					if(Engine.getInstance().isCollapsedPassManager()) {
						listViews.addAll(collapseListPasswordManager);//adding sub-elements of the combined list to listview
					}
					else{
						listViews.addAll(listPasswordManager);//adding sub-elements of the combined list to listview
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.ONE_TIME_PASSWORD) {
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isOTPVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_OTP_TIT), MenuScreenItemType.ONE_TIME_PASSWORD));
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_OTP_TIT), MenuScreenItemType.ONE_TIME_PASSWORD));
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.LOCKER) {
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isSecureNotesVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.LOCKER_PAGE_TEXT), MenuScreenItemType.LOCKER));
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.LOCKER_PAGE_TEXT), MenuScreenItemType.LOCKER));
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.SHARED_ACCOUNTS) {
					// Shared accounts follow the company applications rules: an empty list keeps
					// its header only on the explanation screen or when the filter result is
					// non-empty.
					if(listSharedAccounts.size() == 0){
						if(isDialog) {
							Engine.getInstance().setIsSharedAccListEmpty(false);
							listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT), MenuScreenItemType.SHARED_ACCOUNTS_TITLE));
							if (Engine.getInstance().isCollapsedSharedAcc()) {
								listViews.addAll(collapseListSharedAccounts);//adding sub-elements of the combined list to listview
							} else {
								listViews.addAll(listSharedAccounts);//adding sub-elements of the combined list to listview
							}
						}else{
							if(listFiltered.size()==0){
								Engine.getInstance().setIsSharedAccListEmpty(true);
							}
							else{
								Engine.getInstance().setIsSharedAccListEmpty(true);
								listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT), MenuScreenItemType.SHARED_ACCOUNTS_TITLE));
								if (Engine.getInstance().isCollapsedSharedAcc()) {
									listViews.addAll(collapseListSharedAccounts);//adding sub-elements of the combined list to listview
								} else {
									listViews.addAll(listSharedAccounts);//adding sub-elements of the combined list to listview
								}
							}

						}
					}else{
						Engine.getInstance().setIsSharedAccListEmpty(false);
						listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT), MenuScreenItemType.SHARED_ACCOUNTS_TITLE));
						if (Engine.getInstance().isCollapsedSharedAcc()) {
							listViews.addAll(collapseListSharedAccounts);//adding sub-elements of the combined list to listview
						} else {
							listViews.addAll(listSharedAccounts);//adding sub-elements of the combined list to listview
						}
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.SECURITY_CHECKUP) {
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isSecurityCheckUpVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.SECURITY_CHECKUP_TEXT), MenuScreenItemType.SECURITY_CHECK_UP));
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.SECURITY_CHECKUP_TEXT), MenuScreenItemType.SECURITY_CHECK_UP));
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.PASSWORD_GENERATOR) {
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isPasswordGeneratorVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.PASSWORD_GENERATOR_TXT), MenuScreenItemType.PASSWORD_GENERATOR));
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.PASSWORD_GENERATOR_TXT), MenuScreenItemType.PASSWORD_GENERATOR));
					}
				} else if(mainMenu.getMenuItemType() == MenuItemType.COMPANY_SING_UP) {
					if (MenuSectionVisibilityValuesPref.with(this) != null) {
						if (MenuSectionVisibilityValuesPref.with(this).isCompanySignUpVisible()) {
							listViews.add(new MenuScreenItem(getString(R.string.COMPANY_REGISTRATION_TIT), MenuScreenItemType.COMPANY_SING_UP));
						}
					} else {
						listViews.add(new MenuScreenItem(getString(R.string.COMPANY_REGISTRATION_TIT), MenuScreenItemType.COMPANY_SING_UP));
					}
				}

		}
		// Ordering entries of any other item type add nothing; the footer is appended last
		// whatever the ordering held.
		listViews.add(new MenuScreenItem("", MenuScreenItemType.FOOTER));
		// The explanation screen hides the reminder; otherwise its visibility here follows the
		// turned-off preference alone.
		if (this.isDialog) {
			recoveryRemainder.setVisibility(View.GONE);
		}else{
			//Show/Hide recovery reminder
			SPController spController = new SPController(getApplicationContext(), "myCustomSharedPrefs");
			final boolean recoveryTurnedOff = spController.getValue("recovery_turned_off", false);
			if(recoveryTurnedOff){
				recoveryRemainder.setVisibility(View.GONE);
			}else {
				recoveryRemainder.setVisibility(View.VISIBLE);
			}
		}
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
	}

	/**
	 * Creates the adapter on the first call, binding the explanation flag as it is at that moment;
	 * later calls pass the new listViews through setData, which matters because initMainMenu
	 * builds a new list rather than changing the old one.
	 */
	public void updateViewOnSync() {
		if (menuScreenAdapter == null) {
			menuScreenAdapter = new MenuScreenAdapter(listViews, saasPassId, this, this, this, ExplanationScreenPref.with(this).getIsExplanationScreen());
			recyclerView.setAdapter(menuScreenAdapter);
		} else {
			menuScreenAdapter.setData(listViews);
		}
		menuScreenAdapter.notifyDataSetChanged();
		onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem) */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only the copy item is handled; returning false lets normal context menu processing
		// continue.
		item.getMenuInfo();
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		switch (item.getItemId()) {
			case CONTEXT_MENU_COPY_SAASPASS_ID:
				clipboard.setText(saasPassId);
				break;
		}
		return false;
	}

	/**
	 * Slides the toolbar up by its own height so it leaves the screen; showViews slides it back to
	 * zero.
	 */
	private void hideViews() {
		mToolbar.animate().translationY(-mToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
	}

	private void showViews() {
		mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
	}

	/**
	 * A new Filter is returned on every call. Filter runs performFiltering on a worker thread and
	 * publishResults on the UI thread. publishResults empties the eight section lists and
	 * refills them from listFiltered using case-insensitive substring matches
	 * against the query, then rebuilds the menu and rebinds the adapter.
	 */
	@Override
	public Filter getFilter() {
		// A fresh Filter object is made per call, and each one queues its own filtering work.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {



				// Both branches yield a full copy of listAllData, and the query is applied only in
				// publishResults; listFiltered is written here on the worker thread and again in
				// publishResults.
				if(constraint.toString().isEmpty()){
					listFiltered = new ArrayList<>(listAllData);
				}
				else {
					List<Object> filteredList = new ArrayList<>();
					filteredList.addAll(listAllData);
					listFiltered = filteredList;

				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = listFiltered;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Each section list is emptied in place before refilling, so lists the getters
				// handed out change too.
				listFiltered = (ArrayList) results.values;
				listPasswordManager.clear();
				listAuth.clear();
				listEmails.clear();
				listSharedAccounts.clear();
				listProfiles.clear();
				computerLogins.clear();
				listPhone.clear();
				listAccounts.clear();
				try {
					for (int i = 0; i < listFiltered.size(); i++) {
						// Items are sorted by what their lowercased toString contains, tested in
						// this order: authenticator, emailaddress, profile, sharedaccounts, phone,
						// account. The order matters, since a string containing sharedaccounts
						// also contains account and would otherwise land in the Account branch.
						if (listFiltered.get(i).toString().toLowerCase().contains("Authenticator".toLowerCase())) {
							Authenticator authenticator = (Authenticator) listFiltered.get(i);
							// An authenticator passes on app name or username, or on a non-null
							// computer name alone. Example: one with computer name pc-7, username
							// user1 and query pc passes here, matches neither item type below, and
							// joins computerLogins because pc-7 contains pc.
							if (authenticator.getAppName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									authenticator.getUsername().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									authenticator.getComputerName()!=null) {

								if (authenticator.getMenuScreenItemType().toString().equals("PASSWORD_MANAGER_ITEM")) {
									listPasswordManager.add(authenticator);
								} else if (authenticator.getMenuScreenItemType().toString().equals("AUTHENTICATOR_ITEM")) {
									listAuth.add(authenticator);
								} else if(authenticator.getComputerName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
										authenticator.getUsername().toLowerCase().contains(constraint.toString().toLowerCase())){
									computerLogins.add(authenticator);
								}
							}
						} else if (listFiltered.get(i).toString().toLowerCase().contains("EmailAddress".toLowerCase())) {
							// Emails match on the address, profiles on the profile name, shared
							// accounts on app name or username, and phones on the number.
							EmailAddress emailAddresses = (EmailAddress) listFiltered.get(i);
							if (emailAddresses.getEmailAddress().toLowerCase().contains(constraint.toString().toLowerCase())) {
								listEmails.add(emailAddresses);
							}
						} else if (listFiltered.get(i).toString().toLowerCase().contains("Profile".toLowerCase())) {
							Profile profile = (Profile) listFiltered.get(i);
							if (profile.getProfileName().toLowerCase().contains(constraint.toString().toLowerCase())) {
								listProfiles.add(profile);
							}
						} else if (listFiltered.get(i).toString().toLowerCase().contains("SharedAccounts".toLowerCase())) {
							SharedAccounts sharedAccounts = (SharedAccounts) listFiltered.get(i);
							if (sharedAccounts.getAppName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									sharedAccounts.getUsername().toLowerCase().contains(constraint.toString().toLowerCase())) {
								listSharedAccounts.add(sharedAccounts);
							}
						} else if (listFiltered.get(i).toString().toLowerCase().contains("Phone".toLowerCase())) {
							Phone phone = (Phone) listFiltered.get(i);
							if (phone.getPhoneNumber().toLowerCase().contains(constraint.toString().toLowerCase())) {
								listPhone.add(phone);
							}
						} else if (listFiltered.get(i).toString().toLowerCase().contains("Account".toLowerCase())) {
							// Non-computer accounts match on app name or username; computer-login
							// accounts match on username, computer name or app name and go to
							// computerLogins.
							Account accounts = (Account) listFiltered.get(i);
							if(!accounts.isComputerLogin() && (accounts.getAppName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
									accounts.getUsername().toLowerCase().contains(constraint.toString().toLowerCase()))) {
								listAccounts.add(accounts);
							}
							else if(accounts.isComputerLogin() && (accounts.getUsername().toLowerCase().contains(constraint.toString().toLowerCase())
									|| accounts.getComputerName().toLowerCase().contains(constraint.toString().toLowerCase()) || accounts.getAppName().toLowerCase().contains(constraint.toString().toLowerCase()))){
								try {
									computerLogins.add(accounts);
								}catch (Exception e){
									e.printStackTrace();
								}

							}
						}
					}
				}catch (Exception e){
					// Any exception ends the pass; entries sorted before it stay in their lists
					// and the menu is still rebuilt below.
					e.printStackTrace();
				}
				// initMainMenu reads listFiltered's size here, so empty company-application and
				// shared-account sections keep their headers whenever any data exists.
				initMainMenu();
				updateViewOnSync();//forcefully updates the UI, also when there is no data match in search
			}
		};
	}

	/**
	 * Re-runs the current query if the search field holds text; an empty field leaves the lists as
	 * they are.
	 */
	public void doFilter(){
		if(searchView.getQuery().length() > 0) {
			String filter = searchView.getQuery().toString();
			getFilter().filter(filter);
		}
	}

	/**
	 * Runs only on API 33 and above and only when notifications are not yet permitted; both
	 * rationale branches launch the same request, and the launcher's callback ignores the answer.
	 */
	private void askNotificationPermission() {
		// This is only necessary for API level >= 33 (TIRAMISU)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
					PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
					requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
				} else {
					requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
				}
			}
		}
	}

}
