/*
 * Bundles the lists of items the menu screen shows (accounts, emails, computer login services,
 * authenticators, password manager entries, profiles, phones and shared accounts), plus a single
 * recovery phone. The constructor keeps the caller's list objects as they are, and the getters
 * hand those same objects back. isEmpty checks whether every list has no entries.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.interfaces.ComputerLogin;

import java.util.ArrayList;
import java.util.List;

public class MenuScreenData {
    /**
     * These empty ArrayList initialisers are replaced by the constructor's arguments, so passing
     * null for a list leaves that field null.
     */
    private List<Account> listAccounts = new ArrayList<Account>();
    private List<EmailAddress> listEmails = new ArrayList<EmailAddress>();
    private List<ComputerLogin> loginServices = new ArrayList<ComputerLogin>();
    private List<Authenticator> listAuth = new ArrayList<Authenticator>();
    private List<Authenticator> listPasswordManager = new ArrayList<Authenticator>();
    private List<Profile> listProfiles = new ArrayList<Profile>();
    private List<Phone> listPhone = new ArrayList<Phone>();
    private List<SharedAccounts> sharedAccounts = new ArrayList<SharedAccounts>();
    private Phone recoveryNumber;

    /**
     * listPasswordManager comes after recoveryNumber in the parameter order, unlike the field
     * order, so positional callers must follow this signature.
     */
    public MenuScreenData(List<Account> listAccounts, List<EmailAddress> listEmails,
            List<ComputerLogin> loginServices, List<Authenticator> listAuth, List<Profile> listProfiles,
            List<Phone> listPhone, Phone recoveryNumber, List<Authenticator> listPasswordManager,
            List<SharedAccounts> sharedAccounts) {
        this.listAccounts = listAccounts;
        this.listEmails = listEmails;
        this.loginServices = loginServices;
        this.listAuth = listAuth;
        this.listPasswordManager = listPasswordManager;
        this.listProfiles = listProfiles;
        this.listPhone = listPhone;
        this.recoveryNumber = recoveryNumber;
        this.sharedAccounts = sharedAccounts;
    }

    public List<Account> getListAccounts() {
        return listAccounts;
    }

    public List<EmailAddress> getListEmails() {
        return listEmails;
    }

    public List<ComputerLogin> getLoginServices() {
        return loginServices;
    }

    public List<Authenticator> getListAuth() {
        return listAuth;
    }

    public List<Authenticator> getListPasswordManager() {
        return listPasswordManager;
    }

    public List<Profile> getListProfiles() {
        return listProfiles;
    }

    public List<Phone> getListPhone() {
        return listPhone;
    }

    public Phone getRecoveryNumber() {
        return recoveryNumber;
    }

    public List<SharedAccounts> getSharedAccounts() {
        return sharedAccounts;
    }

    public void setSharedAccounts(List<SharedAccounts> sharedAccounts) {
        this.sharedAccounts = sharedAccounts;
    }

    /**
     * Returns true only when all eight lists are empty; recoveryNumber is not checked, so data
     * holding just a recovery phone still counts as empty.
     */
    public boolean isEmpty() {
        if (listAccounts.size() == 0 && listEmails.size() == 0 && loginServices.size() == 0 && listAuth.size() == 0
                && listProfiles.size() == 0 && listPhone.size() == 0 && listPasswordManager.size() == 0
                && sharedAccounts.size() == 0) {
            return true;
        }

        return false;
    }
}
