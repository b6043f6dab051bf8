/*
 * Empty type used as the type argument of the Changeset in Revision; it declares no fields.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

public class RevisionData {
}
