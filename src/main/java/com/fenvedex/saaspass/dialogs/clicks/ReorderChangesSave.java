/*
 * Saves the user's new item order and returns to the menu screen. The constructor captures the
 * reordered lists. On click, they are handed to Engine.saveItemReorderd, a success dialog is
 * shown, and MenuScreenActivity is started with CLEAR_TOP before this activity is finished.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvedex.saaspass.MenuScreenActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.dialogs.SuccessDialog;
import com.fenvedex.saaspass.interfaces.ComputerLogin;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.SecurityCheckupItem;
import com.fenvedex.saaspass.model.SharedAccounts;

import java.util.ArrayList;
import java.util.List;

public class ReorderChangesSave extends SuccessClick {

    /**
     * These empty defaults are always replaced in the constructor, so a null argument leaves the
     * field null.
     */
    private List<Account> listAccounts = new ArrayList<Account>();
    private List<EmailAddress> listEmails = new ArrayList<EmailAddress>();
    private List<ComputerLogin> computerLogins = new ArrayList<ComputerLogin>();
    private List<Authenticator> listAuth = new ArrayList<Authenticator>();
    private List<Authenticator> listPasswordManager = new ArrayList<Authenticator>();
    private List<Profile> listProfiles = new ArrayList<Profile>();
    private List<Phone> listPhone = new ArrayList<Phone>();
    private List<SharedAccounts> listSharedAccounts = new ArrayList<SharedAccounts>();
    private List<SecurityCheckupItem> listSecurityCheckup = new ArrayList<SecurityCheckupItem>();
    private Activity context;

    /**
     * Each list is stored by reference, so changes the caller makes before the click are what gets
     * saved.
     */
    public ReorderChangesSave(Activity context, List<Account> listAccounts, List<EmailAddress> listEmails,
            List<ComputerLogin> computerLogins, List<Authenticator> listAuth, List<Authenticator> listPasswordManager,
            List<Profile> listProfiles, List<Phone> listPhone, List<SharedAccounts> listSharedAccounts,
            List<SecurityCheckupItem> listSecurityCheckup) {
        this.context = context;
        this.listAccounts = listAccounts;
        this.listEmails = listEmails;
        this.computerLogins = computerLogins;
        this.listAuth = listAuth;
        this.listPasswordManager = listPasswordManager;
        this.listProfiles = listProfiles;
        this.listPhone = listPhone;
        this.listSharedAccounts = listSharedAccounts;
        this.listSecurityCheckup = listSecurityCheckup;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Engine takes the lists in a different order from this constructor: authenticators,
        // phones, profiles, accounts, password manager, emails, shared accounts, computer logins.
        // Mixing up same-typed lists would save the wrong data without any error.
        Engine.getInstance().saveItemReorderd(context.getApplicationContext(), listAuth, listPhone, listProfiles,
                listAccounts, listPasswordManager, listEmails, listSharedAccounts, computerLogins);

        // The success dialog is requested before navigation, so it is raised on this activity as
        // it closes.
        SuccessDialog.getInstance(context, context.getString(R.string.PULL_TOREFRESH_SUCCESSFUL));

        Intent intent = new Intent(context, MenuScreenActivity.class);
        // CLEAR_TOP brings an existing MenuScreenActivity forward and removes the screens above
        // it, so the menu is not stacked twice.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The activity finishes after startActivity so the menu is already on its way when this
        // screen closes.
        context.finish();
        // The custom transition applies only when called right after startActivity or finish.
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.slide_down_stay_anim);
    }
}
