/*
 * Base for response payloads: every subclass inherits a list of revisions typed by T, a list of
 * RestUpdate versions and an incorrectTime flag, all filled from JSON fields of the same names.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

import com.fenvedex.saaspass.model.RestUpdate;

import java.util.List;

public class Data<T> {
    private List<T> revisions;
    private List<RestUpdate> versions;
    /**
     * Boxed, so it stays null when the value is missing; callers that unbox getIncorrectTime must
     * handle null.
     */
    private Boolean incorrectTime;

    /**
     * Leaves incorrectTime null as well, like the two fields set here.
     */
    public Data() {
        this.revisions = null;
        this.versions = null;
    }

    public Data(List<T> revisions, List<RestUpdate> versions, Boolean incorrectTime) {
        this.revisions = revisions;
        this.versions = versions;
        this.incorrectTime = incorrectTime;
    }

    public List<T> getRevisions() {
        return revisions;
    }

    /**
     * Replaces the list reference as given; a null argument clears the revisions.
     */
    public void setRevisions(List<T> updates) {
        this.revisions = updates;
    }

    public List<RestUpdate> getVersions() {
        return versions;
    }

    public void setVersions(List<RestUpdate> versions) {
        this.versions = versions;
    }

    public Boolean getIncorrectTime() {
        return incorrectTime;
    }
}
