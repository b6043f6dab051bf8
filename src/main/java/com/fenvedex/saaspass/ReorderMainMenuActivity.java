/*
 * Lets the user drag main-menu entries into a new order within their sections and saves that
 * order. init() reads every section list from the database and hands them to the Engine singleton.
 * It then clears Engine's per-section "reordered" flags and builds one flat list of header rows
 * and items, which a drag-enabled adapter shows. Those flags are set outside this class; while a
 * flag is set, onListChanged rebuilds that section's list from the adapter's reordered flat list.
 * Save persists the lists through Engine and returns to MenuScreenActivity, and Back with pending
 * changes asks whether to save or discard.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.adapters.menuscreen.MenuScreenView;
import com.fenvedex.saaspass.adapters.menuscreen.ReorderingMenuScreenAdapter;
import com.fenvedex.saaspass.controlers.DialogControler;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.MenuSectionVisibilityValuesPref;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.dialogs.WarningDialogEditForms;
import com.fenvedex.saaspass.dialogs.clicks.DiscardChanges;
import com.fenvedex.saaspass.dialogs.clicks.ReorderChangesSave;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.interfaces.ListChangedListener;
import com.fenvedex.saaspass.interfaces.OnStartDragListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.MainMenu;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.MenuScreenItem;
import com.fenvedex.saaspass.model.MenuScreenItemView;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SecurityCheckupItem;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.util.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

public class ReorderMainMenuActivity extends BaseActivity
        implements ListChangedListener,
                   OnStartDragListener, MenuScreenView {

    /**
     * Intent extra key; its boolean value is read in onResume and passed on unchanged to
     * SettingsCustomMenuActivity in onMainMenuClick.
     */
    public static String EXTRA_IS_FROM_MAIN_ACTIVITY = "EXTRA_IS_FROM_MAIN_ACTIVITY";

    private RecyclerView recyclerView;
    private ReorderingMenuScreenAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * The per-section lists start empty but are replaced by the database lists in init();
     * onListChanged may later replace them again with reordered copies.
     */
    private List<EmailAddress> listEmails = new ArrayList<>();
    private List<Account> listAccounts = new ArrayList<>();
    private List<ComputerLogin> computerLogins = new ArrayList<>();
    private List<Authenticator> listAuth = new ArrayList<>();
    private List<Profile> listProfiles = new ArrayList<>();
    private List<Phone> listPhone = new ArrayList<>();
    private List<Authenticator> listPasswordManager = new ArrayList<>();
    private List<SharedAccounts> listSharedAccounts = new ArrayList<>();
    /**
     * Flat list of header rows and items in display order. The same reference is handed to both
     * the adapter and SimpleItemTouchHelperCallback, so both work on one list.
     */
    private List<MenuScreenItemView> listViews;
    /**
     * Nothing in this class fills this list, so the empty list is what reaches Engine and
     * ReorderChangesSave.
     */
    private List<SecurityCheckupItem> listSecurityCheckup = new ArrayList<>();
    /**
     * Taken from the launching intent in onResume; false when the extra is absent.
     */
    private boolean isFromMainActivity;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Android throws if a window feature is requested after content has been added, which is
        // why this precedes both super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // must b4
                                                            // setContentView
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reorder_main_menu);
        setTitleActionBar(getResources().getString(R.string.ITEMS_REORDERING_PAGE_TIT));
        // init() looks up views with findViewById, so it must run after setContentView.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than in onCreate so the value follows whatever intent the activity
        // currently holds.
        isFromMainActivity = getIntent().getBooleanExtra(EXTRA_IS_FROM_MAIN_ACTIVITY, false);
    }

    /**
     * Order matters: the lists must be loaded and published to Engine, and the flags cleared,
     * before the menu is built and the adapter is created from it.
     */
    private void init() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // gesture is a field declared in the base class; it is assigned before onSwipeView() runs.
        gesture = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        onSwipeView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // A single database read supplies every section list used on this screen.
        MenuScreenData data = DBController.getMenuScreenData(getApplicationContext());
        listEmails = data.getListEmails();
        listProfiles = data.getListProfiles();
        listAccounts = data.getListAccounts();
        listAuth = data.getListAuth();
        listPasswordManager = data.getListPasswordManager();
        listSharedAccounts = data.getSharedAccounts();
        computerLogins = data.getLoginServices();
        listPhone = data.getListPhone();
        setDataList();
        // Clears any flags left over from earlier use, so checkChanges() starts out false and Back
        // does not warn until something is actually moved.
        setReorderingFinish();
        initReorderingMenu();
        updateAdapter();
        ImageButton btn = (ImageButton) findViewById(R.id.bt_save);        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Saves only when at least one section flag is set, passing the lists as
                 // onListChanged last rebuilt them.
                 if (checkChanges()) {
                     Engine.getInstance().saveItemReorderd(getApplicationContext(),
                         listAuth,
                         listPhone, listProfiles, listAccounts, listPasswordManager,
                         listEmails, listSharedAccounts,
                         computerLogins);
                 }
                // checkChanges() is evaluated again after the save call, so whether the success
                // dialog shows depends on the flag state after saveItemReorderd returns.
                if (checkChanges()){
                    SuccessDialog.getInstance(TimeOutBaseActivity.currentActivity, getString(R.string.PULL_TOREFRESH_SUCCESSFUL));;
                }
                 // CLEAR_TOP means an existing MenuScreenActivity in the task is brought forward
                 // and the activities above it are removed, instead of a second copy being
                 // stacked.
                 Intent intent = new Intent(TimeOutBaseActivity.currentActivity, com.fenvedex.saaspass.MenuScreenActivity.class);
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 TimeOutBaseActivity.currentActivity.startActivity(intent);
                 TimeOutBaseActivity.currentActivity.finish();
                // Resets the flags after leaving, so the next visit to this screen or another
                // check of them sees no pending changes.
                setReorderingFinish();
                overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
            }
        });
    }

    /**
     * Publishes the lists held here to the Engine singleton so that other code reads the same data
     * this screen edits.
     */
    private void setDataList() {
        Engine.getInstance().setAccounts(listAccounts);
        Engine.getInstance().setSharedAccounts(listSharedAccounts);
        Engine.getInstance().setPassManager(listPasswordManager);
        Engine.getInstance().setAuthenticators(listAuth);
        Engine.getInstance().setComputerLogins(computerLogins);
        Engine.getInstance().setProfiles(listProfiles);
        Engine.getInstance().setEmailAddresses(listEmails);
        Engine.getInstance().setPhones(listPhone);
        Engine.getInstance().setSecurityCheckup(listSecurityCheckup);
    }

    /**
     * Sets every section's reordered flag to false; these are the same flags that checkChanges()
     * and onListChanged read.
     */
    private void setReorderingFinish() {
        Engine.getInstance().setIsAccountItemReordered(false);
        Engine.getInstance().setIsCompLoginItemReordered(false);
        Engine.getInstance().setIsCompLoginItemReordered(false);
        Engine.getInstance().setIsSharedAccItemReordered(false);
        Engine.getInstance().setIsAithItemReordered(false);
        Engine.getInstance().setIsPassManagerItemReordered(false);
        Engine.getInstance().setIsEmailItemReordered(false);
        Engine.getInstance().setIsPhoneItemReordered(false);
        Engine.getInstance().setIsProfileItemReordered(false);
        Engine.getInstance().setIsSecurityCheckypReordered(false);
    }

    /**
     * Rebuilds listViews from scratch: a MAIN_MENU header is always at index 0, then the sections
     * follow in the order returned by getMenuOrdering. For example, ordering [AUTHENTICATORS,
     * EMAILS] with two authenticators and emails visible with one address gives [MAIN_MENU,
     * AUTHENTICATOR_TITLE, a1, a2, EMAIL_TITLE, e1], six rows.
     */
    private void initReorderingMenu() {
        listViews = new ArrayList<>();
        listViews.add(new MenuScreenItem("", MenuScreenItemType.MAIN_MENU));
        for (MainMenu mainMenu : Engine.getInstance().getMenuOrdering(this)) {
            switch (mainMenu.getMenuItemType()) {
                case APPLICATIONS:
                    // Applications appear only when there is at least one account, so an empty
                    // list adds neither a header nor any rows.
                    if (listAccounts.size() != 0) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_COMPANY_APPLICATIONS_TIT),
                                MenuScreenItemType.COMPANY_APPLICATION_TITLE));
                        listViews.addAll(listAccounts);
                    }
                    break;
                case AUTHENTICATORS:
                    // Authenticators and the password manager always get a header, even when their
                    // lists are empty.
                    listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_AUTHENTICATOR_TIT),
                            MenuScreenItemType.AUTHENTICATOR_TITLE));
                    listViews.addAll(listAuth);
                    break;
                case PASSWORD_MANAGER:
                    listViews.add(new MenuScreenItem(getString(R.string.AUTHENTICATOR_PASSWORD_MANAGER_LBL),
                            MenuScreenItemType.PASSWORD_MANAGER_TITLE));
                    listViews.addAll(listPasswordManager);
                    break;
                case COMPUTER_LOGIN:
                    // From here on, each section depends on a visibility preference rather than on
                    // whether its list has items.
                    if (MenuSectionVisibilityValuesPref.with(this).isComputerLoginVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_PC_LOGIN_TIT),
                                MenuScreenItemType.COMPUTER_LOGIN_TITLE));
                        listViews.addAll(computerLogins);
                    }
                    break;
                case PROFILES:
                    if (MenuSectionVisibilityValuesPref.with(this).isSaasPassProfileVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_REGISTRATION_PROFILE_TIT),
                                MenuScreenItemType.PROFILE_TITLE));
                        listViews.addAll(listProfiles);
                    }
                    break;
                case EMAILS:
                    if (MenuSectionVisibilityValuesPref.with(this).isEmailVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_EMAIL_TIT),
                                MenuScreenItemType.EMAIL_TITLE));
                        listViews.addAll(listEmails);
                    }
                    break;
                case SHARED_ACCOUNTS:
                    // Like applications, shared accounts are skipped entirely when the list is
                    // empty.
                    if (listSharedAccounts.size() != 0) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_SHARED_ACCOUNT_TIT),
                                MenuScreenItemType.SHARED_ACCOUNTS_TITLE));
                        listViews.addAll(listSharedAccounts);
                    }
                    break;
                case MOBILE_NUMBERS:
                    if (MenuSectionVisibilityValuesPref.with(this).isMobileNumberVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_MOBILE_NUMBER_TIT),
                                MenuScreenItemType.MOBILE_TITLE));
                        listViews.addAll(listPhone);
                    }
                    break;
                case LOCKER:
                    if (MenuSectionVisibilityValuesPref.with(this).isSecureNotesVisible()) {
                        // Locker and the cases after it add a single row with no child items.
                        listViews.add(new MenuScreenItem(getString(R.string.LOCKER_PAGE_TEXT),
                                MenuScreenItemType.LOCKER));
                    }
                    break;
                case ONE_TIME_PASSWORD:
                    if (MenuSectionVisibilityValuesPref.with(this).isOTPVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.CAPSULE_OTP_TIT),
                                MenuScreenItemType.ONE_TIME_PASSWORD));
                    }
                    break;
                case COMPANY_SING_UP:
                    if (MenuSectionVisibilityValuesPref.with(this).isCompanySignUpVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.COMPANY_REGISTRATION_TIT),
                                MenuScreenItemType.COMPANY_SING_UP));
                    }
                    break;
                case PROXIMITY:
                    if (MenuSectionVisibilityValuesPref.with(this).isProximityVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.PROXIMITY_TIT),
                                MenuScreenItemType.PROXIMITY));
                    }
                    break;
                case PASSWORD_GENERATOR:
                    if (MenuSectionVisibilityValuesPref.with(this).isPasswordGeneratorVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.PASSWORD_GENERATOR_TXT),
                                MenuScreenItemType.PASSWORD_GENERATOR));
                    }
                    break;
                case SECURITY_CHECKUP:
                    if (MenuSectionVisibilityValuesPref.with(this).isSecurityCheckUpVisible()) {
                        listViews.add(new MenuScreenItem(getString(R.string.SECURITY_CHECKUP_TEXT),
                                MenuScreenItemType.SECURITY_CHECK_UP));
                    }
                default:
                    break;
            }
        }
    }

    /**
     * The first call creates the adapter and attaches an ItemTouchHelper whose callback shares
     * listViews. Later calls only swap in the new list, so the touch helper is created once.
     */
    private void updateAdapter() {
        if (adapter == null) {
            // The activity is passed in for each listener role it implements.
            adapter = new ReorderingMenuScreenAdapter(listViews, this, this, this, this);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter, listViews);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(listViews);
        }
        // Runs on both paths, so the RecyclerView redraws whether the adapter is new or reused.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // mItemTouchHelper is set in updateAdapter() during init(), so it exists by the time the
        // adapter can call this.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onListChanged(List<MenuScreenItemView> updatedItemList, int idx) {
        if (Engine.getInstance().isEmailItemReordered()) {
            listEmails = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.EMAIL_ITEM) {
                    // The cast depends on every row of type EMAIL_ITEM being an EmailAddress; each
                    // loop below relies on the same match between item type and class.
                    listEmails.add((EmailAddress) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isAccountItemReordered()) {
            listAccounts = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.ACCOUNT_ITEM) {
                    listAccounts.add((Account) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isCompLoginItemReordered()) {
            computerLogins = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.COMPUTER_LOGIN_ITEM) {
                    computerLogins.add((ComputerLogin) updatedItemList.get(i));
                }
            }
        }

        if (Engine.getInstance().isSharedAccItemReordered()) {
            listSharedAccounts = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.SHARED_ACCOUNTS_ITEM) {
                    listSharedAccounts.add((SharedAccounts) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isPassManagerItemReordered()) {
            listPasswordManager = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.PASSWORD_MANAGER_ITEM) {
                    // Password manager rows are Authenticator objects, like the authenticator
                    // section, but they are told apart by their PASSWORD_MANAGER_ITEM type.
                    listPasswordManager.add((Authenticator) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isPhoneItemReordered()) {
            listPhone = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.MOBILE_ITEM) {
                    listPhone.add((Phone) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isProfileItemReordered()) {
            listProfiles = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.PROFILE_ITEM) {
                    listProfiles.add((Profile) updatedItemList.get(i));
                }
            }
        }
        if (Engine.getInstance().isAithItemReordered()) {
            listAuth = new ArrayList<>();
            for (int i = 0; i < updatedItemList.size(); i++) {
                if (updatedItemList.get(i).getMenuScreenItemType() == MenuScreenItemType.AUTHENTICATOR_ITEM) {
                    listAuth.add((Authenticator) updatedItemList.get(i));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When changes are pending, Back shows a dialog instead of leaving; the save choice
        // receives the current lists, so it saves exactly what onListChanged last rebuilt.
        if (checkChanges()){
            WarningDialogEditForms dialog =
                    WarningDialogEditForms.getInstance(getString(R.string.REMOVE_DATA_WARNING_TIT),
                            getString(R.string.UNSAVED_CHANGES_MSG));
            dialog.setOnPositiveClick(new ReorderChangesSave(this,
                    listAccounts, listEmails, computerLogins, listAuth, listPasswordManager,
                    listProfiles, listPhone, listSharedAccounts, listSecurityCheckup));
            dialog.setOnDiscardClick(new DiscardChanges(null));
            DialogControler.showDialog(currentActivity, dialog);
        } else {
            // With no flags set, Back behaves normally and nothing is saved.
            super.onBackPressed();
        }
    }

    /**
     * Returns true as soon as any section flag is set. The security checkup flag is included here,
     * although onListChanged has no branch for it.
     */
    private boolean checkChanges(){
        if (Engine.getInstance().isPassManagerItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isEmailItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isAccountItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isCompLoginItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isSharedAccItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isAithItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isPhoneItemReordered()) {
            return true;
        }
        if (Engine.getInstance().isSecurityCheckupReordered()) {
            return true;
        }
        return Engine.getInstance().isProfileItemReordered();
    }

    @Override
    public void onMainMenuClick() {
        Intent intent = new Intent(getApplicationContext(), SettingsCustomMenuActivity.class);
        intent.putExtra(EXTRA_IS_FROM_MAIN_ACTIVITY, isFromMainActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * This callback and the other MenuScreenView callbacks below have empty bodies, so tapping any
     * of those rows or buttons on this screen does nothing.
     */
    @Override
    public void onSecurityCheckupClick() {

    }

    @Override
    public void onPasswordGeneratorClick() {

    }

    @Override
    public void onSaaspassIdClick() {

    }

    @Override
    public void onRegistrationProfileHeaderClick() {

    }

    @Override
    public void onProfileItemClick(Profile profile) {

    }

    @Override
    public void onPushLoginHeaderClick() {

    }

    @Override
    public void onWifiLoginHeaderClick() {

    }

    /**
     * The computer login lock and unlock buttons have no effect here either, so dragging is the
     * only thing these rows respond to.
     */
    @Override
    public void onComputerLoginButtonLockClick(ComputerLogin computerLogin) {

    }

    @Override
    public void onComputerLoginButtonUnlockClick(ComputerLogin computerLogin, String title, String company) {

    }

    @Override
    public void onComputerLoginItemClick(ComputerLogin computerLogin, String averageBackgroundColor) {

    }

    @Override
    public void onComputerLoginHeaderClick(){

    }

    @Override
    public void onLockerClick() {

    }

    @Override
    public void onAccountHeaderClick() {

    }

    @Override
    public void onAccountItemClick(Account account) {

    }

    @Override
    public void onBtnOpenInBrowserClick(Account account) {

    }

    @Override
    public void onOpenInMobileAppClick(Account account) {

    }

    @Override
    public void onEmailItemClick(EmailAddress emailAddress) {

    }

    @Override
    public void onAuthenticatorHeaderClick() {

    }

    @Override
    public void onMobileNumberHeaderClick() {

    }

    @Override
    public void onMobileItemClick(Phone phone) {

    }

    @Override
    public void onAuthenticatorItemClick(Authenticator auth, String averageBackgroundColor) {

    }

    @Override
    public void onPasswordManagerHeaderClick() {

    }

    @Override
    public void onPasswordManagerItemClick(Authenticator auth) {

    }

    @Override
    public void onCompanyRegistrationClick() {

    }

    @Override
    public void onOneTimePasswordClick() {

    }

    @Override
    public void onSharedAccountItemClick(SharedAccounts account, String averageBackgroundColor) {

    }

    @Override
    public void onEmailHeaderClick() {

    }

    @Override
    public void onScanButtonClick() {

    }

    @Override
    public void onProximityHeaderClick() {

    }

    @Override
    public void onFooterOrcaClick() {

    }
}
