/*
 * Groups profile-related callbacks: the outer interface reports personal info changes, while
 * nested interfaces report extended, social, skills and interests changes, completion of a
 * Facebook profile request, and profession or education insert, edit and delete events that pass
 * the resulting Profile list.
 */
package com.fenvedex.saaspass.interfaces;

import com.fenvedex.saaspass.model.Profile;

import java.util.List;

public interface ProfileListener {

    public interface ExtendedInfo {

        void onExtendedInfoChange();
    }

    public interface FacebookProfile {

        void onFacebookProfileRequestExecuted();
    }

    public interface SocialInfo {

        void onSocialInfoChange();
    }

    public interface Profession {
        void onProfessionInsert(final List<Profile> profileList);
        void onProfessionEdit(final List<Profile> profileList);
        void onProfessionDelete(final List<Profile> profileList);
        void onHistoryAdd(final List<Profile> profileList);
    }

    public interface Education {
        void onEducationInsert(final List<Profile> professionalList);
        void onEducationEdit(final List<Profile> professionalList);
        void onEducationDelete(final List<Profile> professionalList);
    }

    /**
     * Generic completion callback; the type parameter T fixes the result type passed to
     * onTaskComplete.
     */
    public interface AsyncTaskCompleteListener<T> {

        public void onTaskComplete(T result);
    }

    void onPersonalInfoChange();

    public interface Skills {
        void onSkillsChange();
    }

    public interface Interests {
        void onInterestsChange();
    }
}
