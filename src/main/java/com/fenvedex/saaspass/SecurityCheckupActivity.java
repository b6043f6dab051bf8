/*
 * Builds a security checkup screen from the stored menu data: updateListData reads password
 * manager and authenticator entries, then finds entries that share a non-blank password, password
 * manager entries whose service supports two-factor sign-in, and weak password manager passwords.
 * initMainMenu then flattens these into one row list under section headers, in the order the
 * Engine supplies. updateView hands that list to the RecyclerView adapter, and initIcons fetches
 * service icons and details in the background. The adapter calls back into the three item click
 * handlers, which open the edit, detail or service screens, and onResume repeats the whole rebuild
 * when SecurityCheckupPref reports that the lists changed.
 */
package com.fenvedex.saaspass;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenAdapter;
import com.fenvedex.saaspass.adapters.menuscreen.SecurityCheckupMenuScreenView;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupItemPositionPref;
import com.fenvedex.saaspass.db.preferences.SecurityCheckupPref;
import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;
import com.fenvedex.saaspass.interfaces.ExpandedView;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.DuplicatePassword;
import com.fenvedex.saaspass.model.MenuScreenData;
import com.fenvedex.saaspass.model.SecurityCheckupItem;
import com.fenvedex.saaspass.model.SecurityCheckupItemView;
import com.fenvedex.saaspass.model.SecurityCheckupMenu;
import com.fenvedex.saaspass.model.WeakPassword;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SecurityCheckupActivity extends BaseActivity implements SecurityCheckupMenuScreenView, ExpandedView {
    /**
     * Intent extra key, set to true when an add-authenticator row opens the public service details
     * screen.
     */
    public static final String IS_FROM_CAPTURE_ACTIVITY = "is_from_capture_activity";
    private SecurityCheckupMenuScreenAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView imageCheck;
    /**
     * Records whether initMainMenu added each section; all three false means there is nothing to
     * report and the check icon is shown. initMainMenu only ever sets them to true, so onResume
     * resets them before a rebuild.
     */
    boolean isDuplicateListSet = false;
    boolean isAuthListSet  = false;
    boolean isWeakListSet = false;
    /**
     * Flattened rows for the adapter: for each non-empty section, one header item followed by that
     * section's entries. The adapter receives this same list object, so clearing it changes what
     * the adapter holds.
     */
    private List<SecurityCheckupItemView> listViews = new ArrayList<>();
    private List<Authenticator> listAuth = new ArrayList<Authenticator>();
    private List<Authenticator> listPasswordManager = new ArrayList<>();
    /**
     * Password manager entries followed by authenticator entries; this combined pool is searched
     * for shared passwords.
     */
    private List<Authenticator> listDuplicatePasswords = new ArrayList<>();
    /**
     * Every entry found in a matching pair. updateListData does not clear it itself, so onCreate
     * and onResume empty it before each rebuild; otherwise pairs from an earlier pass would stay.
     */
    private List<Authenticator> listDuplicates = new ArrayList<>();
    /**
     * DuplicatePassword copies of listDuplicates, carrying the group numbers and divider flags
     * used for display.
     */
    private List<DuplicatePassword> listDuplicatesObject = new ArrayList<>();
    private List<Authenticator> listAddAuth = new ArrayList<>();
    /**
     * Password manager entries judged weak; their WeakPassword copies below are what the rows
     * show.
     */
    private List<Authenticator> listWeakPassword = new ArrayList<>();
    private List<WeakPassword> listWeakPasswordObject = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_checkup);
        setTitleActionBar(getResources().getString(R.string.SECURITY_CHECKUP_TEXT));

        listViews.clear();
        listAuth.clear();
        listPasswordManager.clear();
        listDuplicatePasswords.clear();
        listDuplicates.clear();
        listDuplicatesObject.clear();
        listAddAuth.clear();
        listWeakPassword.clear();
        listWeakPasswordObject.clear();

        // Runs on the main thread here, so the lists and views are built during onCreate.
        updateListData();
    }

    /**
     * Appends section rows to listViews in the order returned by getSecurityMenuOrdering, and a
     * section with no entries gets no header. It must run after updateListData has filled the
     * source lists, and listViews must be cleared first, since it only appends.
     */
    public void initMainMenu(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        List<SecurityCheckupMenu> securityMenuList = Engine.getInstance().getSecurityMenuOrdering(this);
        for (SecurityCheckupMenu securityMenu:securityMenuList
        ) {
            // Menu types other than these three are ignored.
            switch (securityMenu.getSecurityCheckupItemType()){
                case DUPLICATE_PASSWORDS:
                    if(listDuplicatesObject.size() != 0){
                        // The header row has an empty title; its type tells the adapter which
                        // section follows.
                        listViews.add(new SecurityCheckupItem("", SecurityCheckupScreenItemType.DUPLICATE_PASSWORDS));
                        listViews.addAll(listDuplicatesObject);
                        isDuplicateListSet = true;
                    }
                    break;
                case ADD_AUTHENTICATOR:
                    if(listAddAuth.size() != 0){
                        listViews.add(new SecurityCheckupItem("", SecurityCheckupScreenItemType.ADD_AUTHENTICATOR));
                        listViews.addAll(listAddAuth);
                        isAuthListSet = true;
                    }
                    break;
                case WEAK_PASSWORDS:
                    if(listWeakPasswordObject.size() != 0){
                        listViews.add(new SecurityCheckupItem("", SecurityCheckupScreenItemType.WEAK_PASSWORDS));
                        listViews.addAll(listWeakPasswordObject);
                        isWeakListSet = true;
                    }
                    break;
            }
        }

        imageCheck = (ImageView) findViewById(R.id.check_icon);


        // The check icon appears only when all three sections are empty; otherwise the list is
        // made visible and the icon removed. In the empty case the list's visibility is left as
        // the layout set it.
        if (!isDuplicateListSet && !isAuthListSet && !isWeakListSet) {
            imageCheck.setVisibility(View.VISIBLE);
        } else {
            imageCheck.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method is used for updating list data
     */
    private void updateView() {
        // The adapter is made once and keeps the listViews reference. Later calls pass the same
        // list again and notify the adapter, because the list was cleared and refilled in place.
        if (adapter == null) {
            adapter = new SecurityCheckupMenuScreenAdapter(listViews, this, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(listViews);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds every section from the database and then refreshes the view; it is synchronized so
     * two rebuilds on this activity cannot interleave their clears and appends. Any exception is
     * printed and ends the rebuild, leaving the lists as far as they got.
     */
    public synchronized void updateListData() {
        try {
            MenuScreenData menuScreenData = DBController.getMenuScreenData(getApplicationContext());

            listViews.clear();
            listWeakPasswordObject.clear();
            listDuplicatesObject.clear();
            listDuplicatePasswords.clear();
            listPasswordManager.clear();
            listAuth.clear();

            // These fields are reassigned to the lists that menuScreenData returns; the clear
            // calls above act on the lists from the previous pass.
            listPasswordManager = menuScreenData.getListPasswordManager();
            listAuth = menuScreenData.getListAuth();

            listDuplicatePasswords.addAll(listPasswordManager);
            listDuplicatePasswords.addAll(listAuth);

            // lastSelection is incremented once per outer pass, so it always equals i and the
            // inner loop runs j from i + 1. Each pair of positions is therefore compared once:
            // five entries give 4+3+2+1 = 10 comparisons.
            int lastSelection = 0;

            for (int i = 0; i < listDuplicatePasswords.size() - 1; i++) {
                for (int j = lastSelection + 1; j < listDuplicatePasswords.size(); j++) {
                    // Null, empty and single-space passwords are skipped on the i side, so blank
                    // entries never pair up; a null on the j side simply fails equals.
                    if(listDuplicatePasswords.get(i).getPassword() != null) {
                        if (!listDuplicatePasswords.get(i).getPassword().equals("") && !listDuplicatePasswords.get(i).getPassword().equals(" ")) {
                            if (listDuplicatePasswords.get(i).getPassword().equals(listDuplicatePasswords.get(j).getPassword())) {
                                Authenticator newAuth1 = listDuplicatePasswords.get(j);
                                Authenticator newAuth2 = listDuplicatePasswords.get(i);
                                // Both members of a matching pair are added, so an entry that
                                // matches two others is added more than once. The LinkedHashSet
                                // below removes those repeats by Authenticator equality while
                                // keeping first-seen order.
                                listDuplicates.add(newAuth1);
                                listDuplicates.add(newAuth2);
                            }
                        }
                    }
                }
                lastSelection++;
            }

            Set<Authenticator> listDuplicatesSet2 = new LinkedHashSet<Authenticator>(listDuplicates);

            listDuplicates.clear();
            listDuplicates.addAll(listDuplicatesSet2);
            // Sorting uses Authenticator's natural ordering; the group numbering below assumes
            // that entries with equal passwords end up adjacent.
            Collections.sort(listDuplicates);

            // Each duplicate is copied field by field into a DuplicatePassword, the row type the
            // adapter shows for this section; the password is set through a method that also takes
            // this context.
            for (Authenticator authenticator : listDuplicates) {
                DuplicatePassword duplicatePassword = new DuplicatePassword();
                duplicatePassword.setAllowAutoLogin(authenticator.getAllowAutoLogin());
                duplicatePassword.setAccountType(authenticator.getAccountType());
                duplicatePassword.setAppName(authenticator.getAppName());
                duplicatePassword.setAuthId(authenticator.getAuthId());
                duplicatePassword.setComputerClientId(authenticator.getComputerClientId());
                duplicatePassword.setComputerName(authenticator.getComputerName());
                duplicatePassword.setComType(authenticator.getComType());
                duplicatePassword.setDisplayName(authenticator.getDisplayName());
                duplicatePassword.setIsMerged(authenticator.getIsMerged());
                duplicatePassword.setKey(authenticator.getKey());
                duplicatePassword.setPassword(this, authenticator.getPassword());
                duplicatePassword.setServiceUrl(authenticator.getServiceUrl());
                duplicatePassword.setSsoEnabled(authenticator.getSsoEnabled());
                duplicatePassword.setStorePasswordOnServer(authenticator.getStorePasswordOnServer());
                duplicatePassword.setUsername(authenticator.getUsername());
                duplicatePassword.setCustomIcon(authenticator.getCustomIcon());
                listDuplicatesObject.add(duplicatePassword);
            }

            // Numbers consecutive runs of equal passwords and marks the first row of each run with
            // a divider. With sorted passwords A, A, B, B the groups are 0, 0, 1, 1 and dividers
            // fall on rows 0 and 2.
            int counter = 0;
            for (int i = 0; i < listDuplicatesObject.size(); i++) {
                listDuplicatesObject.get(i).setSecurityCheckupGroup(counter);
                if (i == 0) {
                    listDuplicatesObject.get(i).setSecurityCheckupDivider(true);

                }
                // On the last row, i + 1 is past the end; the IndexOutOfBoundsException is caught
                // and printed, which is how the loop finishes without a bounds check.
                try {
                    if (!listDuplicatesObject.get(i).getPassword().equals(listDuplicatesObject.get(i + 1).getPassword())) {
                        counter = counter + 1;
                        listDuplicatesObject.get(i + 1).setSecurityCheckupDivider(true);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            listAddAuth.clear();

            // Only password manager entries are considered. An entry qualifies when its public
            // service is known and reports two-factor support, so the user can be offered to add
            // an authenticator for it.
            for (Authenticator authenticator : listPasswordManager) {
                if (authenticator.getPublicService(this) != null) {
                    if (authenticator.getPublicService(this).getSupport2fa() == true) {
                        listAddAuth.add(authenticator);
                    }
                }
            }


            listWeakPassword.clear();
            listWeakPasswordObject.clear();

            // A password is weak when it lacks at least three character classes or is shorter than 12 characters
            for (Authenticator authenticator : listPasswordManager) {
                boolean isVarietyLevelExist = false;
                boolean isPasswordLengthExist = false;

                int numberCounter = 0;
                int specialCharCounter = 0;
                int upperCounter = 0;
                int lowerCounter = 0;

                // Each counter is set to 1 when its character class is absent, so the sum counts
                // the missing classes among digits, the special characters !@#$%^&*, upper case
                // and lower case. A null password here throws, and the outer catch then ends the
                // rebuild before initMainMenu and the view update run.
                if (!authenticator.getPassword().matches(".*\\d.*")) {
                    numberCounter = 1;
                }

                if (!authenticator.getPassword().matches(".*[!@#$%^&*].*")) {
                    specialCharCounter = 1;
                }

                if (!authenticator.getPassword().matches(".*[A-Z].*")) {
                    upperCounter = 1;
                }

                if (!authenticator.getPassword().matches(".*[a-z].*")) {
                    lowerCounter = 1;
                }

                // A sum of three or four means at most one class is present. For example, a
                // fifteen-letter all-lower-case password misses three classes and is weak whatever
                // its length.
                if (numberCounter + specialCharCounter + upperCounter + lowerCounter >= 3) {
                    isVarietyLevelExist = true;
                } else {
                    isVarietyLevelExist = false;
                }

                if (authenticator.getPassword().length() < 12) {
                    isPasswordLengthExist = false;
                } else {
                    isPasswordLengthExist = true;
                }

                // An entry is weak when it has too little variety or fewer than 12 characters.
                // "Abcdefghijk1" has 12 characters and misses only the special class, so it
                // passes; "Summer2024!" has all four classes but only 11 characters, so it is
                // weak.
                if (isVarietyLevelExist) {
                    listWeakPassword.add(authenticator);
                } else {
                    if (!isPasswordLengthExist) {
                        listWeakPassword.add(authenticator);
                    }
                }
            }

            // Weak entries are copied into WeakPassword rows the same way duplicates are copied
            // into DuplicatePassword rows.
            for (Authenticator authenticator : listWeakPassword) {
                WeakPassword weakPassword = new WeakPassword();
                weakPassword.setAllowAutoLogin(authenticator.getAllowAutoLogin());
                weakPassword.setAccountType(authenticator.getAccountType());
                weakPassword.setAppName(authenticator.getAppName());
                weakPassword.setAuthId(authenticator.getAuthId());
                weakPassword.setComputerClientId(authenticator.getComputerClientId());
                weakPassword.setComputerName(authenticator.getComputerName());
                weakPassword.setComType(authenticator.getComType());
                weakPassword.setDisplayName(authenticator.getDisplayName());
                weakPassword.setIsMerged(authenticator.getIsMerged());
                weakPassword.setKey(authenticator.getKey());
                weakPassword.setPassword(this, authenticator.getPassword());
                weakPassword.setServiceUrl(authenticator.getServiceUrl());
                weakPassword.setSsoEnabled(authenticator.getSsoEnabled());
                weakPassword.setStorePasswordOnServer(authenticator.getStorePasswordOnServer());
                weakPassword.setUsername(authenticator.getUsername());
                weakPassword.setCustomIcon(authenticator.getCustomIcon());
                listWeakPasswordObject.add(weakPassword);
            }

            // initMainMenu touches views directly, so this relies on updateListData being called
            // on the main thread, as onCreate and onResume do. The adapter update and icon loading
            // are posted with runOnUiThread, which runs them at once when already on that thread.
            initMainMenu();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                    initIcons();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initIcons() {
        // Iterates a snapshot of listAuth, so a later rebuild that clears or reassigns the field
        // does not disturb the background loop. Only authenticator entries get icons here, not
        // password manager entries.
        final List<Authenticator> _authenticators = new ArrayList<>(listAuth);
        BlockingQueue<Runnable> workerQueue = new LinkedBlockingQueue<Runnable>(10);
        // Each call creates its own pool, with five core threads, up to 128 threads, a ten-second
        // keep-alive and a queue of ten, and runs the single task on it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, workerQueue);
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Without a connection the task does nothing.
                if (Engine.getInstance().isConnectingToInternet(getApplicationContext())) {

                    for (Authenticator authenticator1 : _authenticators) {
                        PublicServices publicService = authenticator1.getPublicService(SecurityCheckupActivity.this);
                        // An icon is downloaded only when the service has an icon set version
                        // above zero and no stored image yet.
                        if (publicService != null && !publicService.isImageDownloaded(SecurityCheckupActivity.this)
                                && publicService.getIconSetVersion() > 0) {
                            publicService.downloadImage(SecurityCheckupActivity.this, 48);
                        }

                        if (publicService != null) {
                            // Service details are requested only for the names the Engine reports
                            // as needing an update; a null or empty list skips the request.
                            List<String> list = Engine.getInstance().getUpdateRequiredServiceByAppName(getApplicationContext(), publicService);
                            if (list != null && list.size() > 0) {
                                publicService.getDetails(list);
                            }
                        }
                    }

                    // After the loop, the Engine's image saving queue and then its service detail
                    // queue are run with this activity.
                    Engine.getInstance().getImageSavingQueue().run(SecurityCheckupActivity.this);
                    Engine.getInstance().getPublicServiceDetails().run(SecurityCheckupActivity.this);
                }
                return null;
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    @Override
    public void onDuplicatePasswordItemClick(Authenticator authenticator, String otpValue) {
        try {
            // Services with two-factor support open the authenticator detail screen with the
            // current OTP value and timer count; others open the password edit screen. If
            // getPublicService returns null or anything else throws, the catch opens the edit
            // screen as well.
            if (authenticator.getPublicService(this).getSupport2fa()) {
                Intent intent = new Intent(getApplicationContext(), AuthenticatorDetailedActivity.class);
                // setFlags replaces any existing flags with CLEAR_TOP, and addFlags then adds
                // NEW_TASK, so both are set. FROM_SECURITY tells the target screen that it was
                // opened from here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_authenticator", authenticator);
                intent.putExtra("extra_app_otp_time", Engine.getInstance().getTimerCount());
                intent.putExtra("extra_app_otp", otpValue);
                intent.putExtra("FROM_SECURITY", "yes");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                Intent intent = new Intent(getApplicationContext(), PasswordManagerEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_authenticator", authenticator);
                intent.putExtra("FROM_SECURITY", "yes");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(getApplicationContext(), PasswordManagerEditActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_authenticator", authenticator);
            intent.putExtra("FROM_SECURITY", "yes");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAddAuthenticatorItemClick(final Authenticator authenticator) {
        Intent intent = new Intent(getApplicationContext(), PublicServiceDetailsActivity.class);
        // The service's auth name is passed with every "$" and every "+ " removed, so "+ Mail$"
        // becomes "Mail". The username is added only when present.
        intent.putExtra("extra_app_name", authenticator.getPublicService(this).getAuthName().replace("$", "").replace("+ ", ""));
        intent.putExtra(IS_FROM_CAPTURE_ACTIVITY, true);
        intent.putExtra("FROM_SECURITY", "yes");
        String usernameStr = authenticator.getUsername();
        if (usernameStr != null) {
            intent.putExtra("EMAIL/USERNAME_FROM_CHOOSER", usernameStr);
        }
        // The same intent is set as this activity's result before the details screen starts, so a
        // caller that started this screen for a result receives the app name and flags.
        setResult(RESULT_OK, intent);
        startActivity(intent);
    }

    @Override
    public void onWeakPasswordItemClick(final Authenticator authenticator) {
        Intent intent = new Intent(getApplicationContext(), PasswordManagerEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_authenticator", authenticator);
        intent.putExtra("FROM_SECURITY", "yes");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rebuild runs only when SecurityCheckupPref reports a change, so returning from a
        // screen that changed nothing keeps the current list and scroll position.
        if (SecurityCheckupPref.with(this).isListChanged()) {
            listViews.clear();
            listAuth.clear();
            listAuth.clear();
            listPasswordManager.clear();
            listPasswordManager.clear();
            listPasswordManager.clear();
            listPasswordManager.clear();
            listPasswordManager.clear();
            listPasswordManager.clear();
            listDuplicatePasswords.clear();
            listDuplicates.clear();
            listDuplicatesObject.clear();
            listAddAuth.clear();
            listWeakPassword.clear();
            listWeakPasswordObject.clear();
            // The section flags are reset because initMainMenu only ever sets them; without the
            // reset, the rebuild would keep hiding the check icon.
            isAuthListSet = false;
            isDuplicateListSet = false;
            isWeakListSet = false;
            updateListData();
            // Scrolling happens after the rebuild so the saved row position refers to the new
            // list. Both preferences are cleared afterwards so the next resume neither rebuilds
            // nor scrolls again.
            recyclerView.scrollToPosition(SecurityCheckupItemPositionPref.with(this).getSecurityCheckupItemPosition());
            SecurityCheckupItemPositionPref.with(this).clearAll();
            SecurityCheckupPref.with(this).clearAll();
        }
    }

    /**
     * The ExpandedView callbacks do nothing on this screen.
     */
    @Override
    public void onExpandedAuthClicked(int position) {
    }

    @Override
    public void onExpandedPassManager(int position) {
    }

    @Override
    public void onExpandedAccountsClicked(int position) {
    }

    @Override
    public void onExpandedCompLogin(int position) {
    }

    @Override
    public void onExpandedSharedAcc(int position) {
    }

    @Override
    public void onExpandedProfileClicked(int position) {
    }

    @Override
    public void onExpandedEmailBtnClicked(int position) {
    }

    @Override
    public void onExpandedPhoneClicked(int position) {
    }
}
