/*
 * Keeps one process-wide store of the account and authenticator lists and their bitmap assets,
 * reached through getInstance. Callers install lists with the setters and later look items up by
 * id or position. The lookups and the OTP update read the lists through the shared instance, and
 * each treats a list that was never set (null) as empty.
 */
package com.fenvedex.saaspass.controlers;

import android.graphics.Bitmap;

import com.fenvedex.saaspass.models.Account;
import com.fenvedex.saaspass.models.Authenticator;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * Singleton class holds data like list of acounts and authenticators, assets..
 */
public class DataCtrl {

    //singelton instance
    private static DataCtrl me;

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards;
     * nothing in this class resets it.
     */
    public static DataCtrl getInstance() {
        if(me == null) {
            me = new DataCtrl();
        }
        return me;
    }

    /**
     * Lists are held by reference: the getters return the stored list itself, so a caller's
     * changes to it are seen by every other user of the singleton.
     */
    private ArrayList<Account> listAcc;
    private ArrayList<Authenticator> listAuth;
    //assets bitmap
    private ArrayList<Bitmap> assetsAccounts;
    private ArrayList<Bitmap> assetsAuthenticators;

    public ArrayList<Account> getListAcc() {
        return listAcc;
    }

    public void setListAcc(ArrayList<Account> listAcc) {
        this.listAcc = listAcc;
    }

    public ArrayList<Authenticator> getListAuth() {
        return listAuth;
    }

    public void setListAuth(ArrayList<Authenticator> listAuth) {
        this.listAuth = listAuth;
    }

    public ArrayList<Bitmap> getAssetsAccounts() {
        return assetsAccounts;
    }

    public void setAssetsAccounts(ArrayList<Bitmap> assetsAccounts) {
        this.assetsAccounts = assetsAccounts;
    }

    public ArrayList<Bitmap> getAssetsAuthenticators() {
        return assetsAuthenticators;
    }

    public void setAssetsAuthenticators(ArrayList<Bitmap> assetsAuthenticators) {
        this.assetsAuthenticators = assetsAuthenticators;
    }

    /***
     * get Authenticator from saved list by id, or null if not found
     */
    public Authenticator getAuthenticatorByID(Long id){
        // The linear scan stops at the first authenticator whose id equals the argument, so with
        // duplicate ids the earlier one wins.
        if(me.getListAuth() != null) {
            Iterator<Authenticator> iterator = me.getListAuth().iterator();
            while (iterator.hasNext()) {
                Authenticator authenticator = iterator.next();
                if (authenticator.getId().equals(id)) {
                    return authenticator;
                }
            }
        }
        return null;
    }

    /***
     * use for getting position vo Authenticator in arraylist, -1 if not found
     */
    public int getAuthenticatorPosition(Long id){
        if(me.getListAuth() != null) {
            // Example: with stored ids [5, 9, 9], asking for 9 returns 1, the index of the first
            // match.
            for (int i = 0; i < me.getListAuth().size(); i++) {
                Authenticator authenticator = me.getListAuth().get(i);
                if (authenticator.getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /***
     * use for getting position of Account int arraylist, -1 if not found
     */
    public int getAccountPosition(Long id){
        if(me.getListAcc() != null) {
            for (int i = 0; i < me.getListAcc().size(); i++) {
                Account account = me.getListAcc().get(i);
                if (account.getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /***
     * sets the given OTP on every saved Account
     */
    public void updateOtpForAccounts(String otp){
        ArrayList<Account> tmpListAcc = me.getListAcc();
        if (tmpListAcc != null) {
            // Every account gets the same OTP string, and the list is changed in place, so anyone
            // holding the list from getListAcc sees the new values.
            for(int i=0; i<tmpListAcc.size(); i++){
                tmpListAcc.get(i).setOtp(otp);
            }
            me.setListAcc(tmpListAcc);
        }
    }
}
