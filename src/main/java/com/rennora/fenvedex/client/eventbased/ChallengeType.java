/*
 * Lists three challenge kinds with ids 1, 2 and 4, exposed through getTypeId.
 */
package com.rennora.fenvedex.client.eventbased;

/** challenge type definition */
public enum ChallengeType {
	SHORT_CHALLENGE(1), 
	LONG_CHALLENGE(2), 
	AUTH_CHALLENGE(4);
	private int typeId;
	ChallengeType(int typeId) {
		this.typeId = typeId;
	}
	int getTypeId() {
		return typeId;
	}
}
