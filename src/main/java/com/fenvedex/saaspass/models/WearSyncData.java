/*
 * Pairs an authenticator list with an account list in one holder. The constructor and setters
 * store the given list references as they are, so later changes to those lists show through the
 * getters.
 */
package com.fenvedex.saaspass.models;

import java.util.ArrayList;

public class WearSyncData {
    private ArrayList<Authenticator> listAuth;
    private ArrayList<Account> listAcc;

    /**
     * Neither argument is checked, so either list may be null.
     */
    public WearSyncData(ArrayList<Authenticator> listAuth, ArrayList<Account> listAcc) {
        this.listAuth = listAuth;
        this.listAcc = listAcc;
    }

    public ArrayList<Authenticator> getListAuth() {
        return listAuth;
    }

    public void setListAuth(ArrayList<Authenticator> listAuth) {
        this.listAuth = listAuth;
    }

    public ArrayList<Account> getListAcc() {
        return listAcc;
    }

    public void setListAcc(ArrayList<Account> listAcc) {
        this.listAcc = listAcc;
    }
}
