/*
 * Declares a private per-instance map from Long keys to accounts; the class has no methods.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Account;

import java.util.HashMap;

public class DBLocalDataController {
    private HashMap<Long, Account> accountHashMap = new HashMap<Long, Account>();
}
