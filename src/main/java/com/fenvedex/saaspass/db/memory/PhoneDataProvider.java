/*
 * Defines an in-memory store of phones keyed by ID, with queries for verified phones and the
 * recovery phone.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Phone;

import java.util.ArrayList;

public interface PhoneDataProvider {
    void create(Phone phone);
    void delete(Long id);
    Phone getPhone(Long id);
    ArrayList<Phone> getAllPhones();
    ArrayList<Phone> getAllVerifiedPhones();
    Phone getRecoveryPhone();
    void init(ArrayList<Phone> phones);
}
