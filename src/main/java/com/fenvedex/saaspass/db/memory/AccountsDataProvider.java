/*
 * Defines the in-memory account store, where an account is identified by its app key together with
 * its account ID, with lookups by key, by app and by default flag.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Account;

import java.util.ArrayList;

public interface AccountsDataProvider {
    void init(ArrayList<Account> accounts);
    void create(Account account);
    void delete(String appKe, Long accId);
    Account getAccount(String appKey, Long accId);
    ArrayList<Account> getAllAccounts();
    ArrayList<Account> getAllDefaultAccounts(String appkey);
    ArrayList<Account> getAccountsByAppKey(String appKey);
    void resetApplicationDefault(String appName, String appType);
}
