/*
 * Defines an in-memory store of authenticators that can be filtered by the computer client ID
 * attached to each one.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Authenticator;

import java.util.ArrayList;

public interface PublicServiceDataProvider {
    void init(ArrayList<Authenticator> authenticators);
    void create(Authenticator authenticator);
    void delete(Long authId);
    Authenticator getPublicService(Long authId);
    ArrayList<Authenticator> getAllPublicServices();
    ArrayList<Authenticator> getAllPublicServices(Long computerClientId);
}
