/*
 * Defines an in-memory store of authenticators, each identified by its auth ID.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;

public interface AuthenticatorDataProvider {

    void init(ArrayList<Authenticator> authenticators);
    void create(Authenticator authenticator);
    void delete(Long authId);
    Authenticator getAuthenticator(Long authId);
    ArrayList<Authenticator> getAllAuthenticators();
}
