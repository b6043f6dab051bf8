/*
 * Holds profiles in a static HashMap keyed by getProfileId(), shared by all instances. create
 * replaces an entry with the same ID, and init adds each item of a list through create.
 */
package com.fenvedex.saaspass.db.memory;

import com.fenvedex.saaspass.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileDataProviderImpl implements ProfileDataProvider {

    private static HashMap<Long, Profile> profileHashMap = new HashMap<Long, Profile>();

    @Override
    public void create(Profile profile) {
        if (profileHashMap.containsKey(profile.getProfileId())) {
            profileHashMap.remove(profile.getProfileId());
        }
        profileHashMap.put(profile.getProfileId(), profile);
    }

    @Override
    public void delete(Long profileId) {
        profileHashMap.remove(profileId);
    }

    @Override
    public Profile getProfile(Long profileId) {
        return profileHashMap.get(profileId);
    }

    @Override
    public ArrayList<Profile> getAllProfiles() {
        return new ArrayList<Profile>(profileHashMap.values());
    }

    @Override
    public void init(ArrayList<Profile> profiles) {
        for (Profile a: profiles){
            create(a);
        }
    }

    @Override
    public void setDefaultProfile(Long profileId, boolean isDefault) {

        Profile p = getProfile(profileId);
        p.setDefault(isDefault);
        create(p);

    }
}
