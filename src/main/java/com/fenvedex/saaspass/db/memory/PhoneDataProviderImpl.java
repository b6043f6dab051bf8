/*
 * Holds phones in a static HashMap keyed by getId(), shared by all instances. create replaces an
 * entry with the same ID, and init adds each item of a list through create. Both query methods
 * scan a copy of the values list.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Phone;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneDataProviderImpl implements PhoneDataProvider {

    private static HashMap<Long, Phone> phoneHashMap = new HashMap<Long, Phone>();

    @Override
    public void create(Phone phone) {
        if (phoneHashMap.containsKey(phone.getId())) {
            phoneHashMap.remove(phone.getId());
        }
        phoneHashMap.put(phone.getId(), phone);
    }

    @Override
    public void delete(Long id) {
        phoneHashMap.remove(id);
    }

    @Override
    public Phone getPhone(Long id) {
        return phoneHashMap.get(id);
    }

    @Override
    public ArrayList<Phone> getAllPhones() {
        return new ArrayList<Phone>(phoneHashMap.values());
    }

    @Override
    public ArrayList<Phone> getAllVerifiedPhones() {

        ArrayList<Phone> allPhones = getAllPhones();
        ArrayList<Phone> verifiedPhones = new ArrayList<>();

        for(Phone phone : allPhones){
            if(phone.isVerified()){
                verifiedPhones.add(phone);
            }
        }

        return verifiedPhones;
    }

    @Override
    public Phone getRecoveryPhone() {

        ArrayList<Phone> allPhones = getAllPhones();

        for(Phone phone : allPhones){
            if(phone.isUsedForRecovery()){
                return phone;
            }
        }

        return null;
    }

    @Override
    public void init(ArrayList<Phone> phones) {
        for (Phone a: phones){
            create(a);
        }
    }
}
