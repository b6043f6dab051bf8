/*
 * Holds one revision: a Changeset typed by RevisionData and the revision number as a boxed Long,
 * which is null when no number was set.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

public class Revision {
    private Changeset<RevisionData> changeset;
    private Long revision;

    public Revision(Changeset<RevisionData> changeset, Long revision) {
        this.changeset = changeset;
        this.revision = revision;
    }

    public Changeset<RevisionData> getChangeset() {
        return changeset;
    }

    public void setChangeset(Changeset<RevisionData> changeset) {
        this.changeset = changeset;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }
}
