/*
 * Defines an in-memory store of profiles keyed by profile ID, including a way to set one profile's
 * default flag.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Profile;

import java.util.ArrayList;

public interface ProfileDataProvider {
    void create(Profile profile);
    void delete(Long profileId);
    Profile getProfile(Long profileId);
    ArrayList<Profile> getAllProfiles();
    void init(ArrayList<Profile> profiles);
    void setDefaultProfile(Long profileId, boolean isDefault);
}
