/*
 * Keeps accounts in one static HashMap keyed by appKey + "_" + accId, so every instance reads and
 * writes the same data. create stores or replaces an entry, and init and resetApplicationDefault
 * both go through it. Each query copies the map's values into a new list and then filters that
 * copy.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Account;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountsDataProviderImpl implements AccountsDataProvider {

    /**
     * Because the map is static, data added through one instance is visible through all of them
     * and lasts as long as the class stays loaded.
     */
    private static HashMap<String, Account> accountHashMap = new HashMap<String, Account>();

    @Override
    public void create(Account account) {
        // For app key "abc" and account ID 7 the key is "abc_7"; a null ID gives "abc_null".
        String key = account.getAppKey() + "_" + account.getAccId();
        if (accountHashMap.containsKey(key)){
            accountHashMap.remove(key);
        }
        accountHashMap.put(key, account);
    }

    @Override
    public void delete(String appKe, Long accId) {
        String key = appKe + "_" + accId;
        accountHashMap.remove(key);
    }

    @Override
    public ArrayList<Account> getAllAccounts() {
        return new ArrayList<Account>(accountHashMap.values());
    }

    /**
     * Clears the default flag on each account whose app name and app type both match, then stores
     * it again under its own key. Every stored account needs a non-null app name, or equals
     * throws.
     */
    @Override
    public void resetApplicationDefault(String appName, String appType){

        ArrayList<Account> all = getAllAccounts();
        ArrayList<Account> defaultAccounts = new ArrayList<>();

        for(Account account : all){
            if(account.getAppName().equals(appName) && account.getAppType().equals(appType)){
                account.setDefault(false);
                create(account);
            }
        }
    }

    @Override
    public ArrayList<Account> getAllDefaultAccounts(String appkey) {

        ArrayList<Account> all = getAllAccounts();
        ArrayList<Account> defaultAccounts = new ArrayList<>();

        for(Account a : all){
            if(a.getAppKey().equals(appkey) && a.isDefault()){
                defaultAccounts.add(a);
            }
        }

        return defaultAccounts;
    }

    @Override
    public ArrayList<Account> getAccountsByAppKey(String appKey){

        ArrayList<Account> all = getAllAccounts();
        ArrayList<Account> appKeyAccounts = new ArrayList<>();

        for(Account a : all){
            if(a.getAppKey().equals(appKey)){
                appKeyAccounts.add(a);
            }
        }

        return appKeyAccounts;
    }

    @Override
    public Account getAccount(String appKey, Long accId) {
        String key = appKey + "_" + accId;
        return accountHashMap.get(key);
    }

    @Override
    public void init(ArrayList<Account> accounts) {
        for (Account a: accounts){
            create(a);
        }
    }
}
