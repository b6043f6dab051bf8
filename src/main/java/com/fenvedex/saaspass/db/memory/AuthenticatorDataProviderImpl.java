/*
 * Holds authenticators in a static HashMap keyed by getAuthId(), shared by all instances. create
 * replaces any entry with the same ID, and init adds each item of a list through create without
 * clearing first. getAllAuthenticators returns a new list, so changes to that list do not touch
 * the map, although the objects in it are the same ones the map holds.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthenticatorDataProviderImpl implements AuthenticatorDataProvider {

    private static HashMap<Long, Authenticator> authenticatorHashMap = new HashMap<Long, Authenticator>();

    @Override
    public void init(ArrayList<Authenticator> authenticators) {
        for (Authenticator a: authenticators) {
            create(a);
        }
    }

    @Override
    public void create(Authenticator authenticator) {
        if (authenticatorHashMap.containsKey(authenticator.getAuthId())) {
            authenticatorHashMap.remove(authenticator.getAuthId());
        }
        authenticatorHashMap.put(authenticator.getAuthId(), authenticator);
    }

    @Override
    public void delete(Long authId) {
        authenticatorHashMap.remove(authId);
    }

    @Override
    public Authenticator getAuthenticator(Long authId) {
        return authenticatorHashMap.get(authId);
    }

    @Override
    public ArrayList<Authenticator> getAllAuthenticators() {
        return new ArrayList<Authenticator>(authenticatorHashMap.values());
    }
}
