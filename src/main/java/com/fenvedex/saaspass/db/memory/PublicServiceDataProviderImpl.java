/*
 * Holds public-service authenticators in its own static HashMap keyed by getAuthId(), separate
 * from AuthenticatorDataProviderImpl's map. create replaces an entry with the same ID, and init
 * adds each item through create.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicServiceDataProviderImpl implements PublicServiceDataProvider {

    private static HashMap<Long, Authenticator> publicServiceHashMap = new HashMap<Long, Authenticator>();

    @Override
    public void init(ArrayList<Authenticator> authenticators) {
        for (Authenticator a: authenticators){
            create(a);
        }
    }

    @Override
    public void create(Authenticator authenticator) {
        if (publicServiceHashMap.containsKey(authenticator.getAuthId())) {
            publicServiceHashMap.remove(authenticator.getAuthId());
        }
        publicServiceHashMap.put(authenticator.getAuthId(), authenticator);
    }

    @Override
    public void delete(Long authId) {
        publicServiceHashMap.remove(authId);
    }

    @Override
    public Authenticator getPublicService(Long authId) {
        return publicServiceHashMap.get(authId);
    }

    @Override
    public ArrayList<Authenticator> getAllPublicServices() {
        return new ArrayList<Authenticator>(publicServiceHashMap.values());
    }

    @Override
    public ArrayList<Authenticator> getAllPublicServices(Long computerClientId) {

        ArrayList<Authenticator> all = getAllPublicServices();
        ArrayList<Authenticator> forComputer = new ArrayList<>();

        for(Authenticator a : all){
            if(a.getComputerClientId() != null && a.getComputerClientId().equals(computerClientId)){
                forComputer.add(a);
            }
        }

        return forComputer;
    }
}
