/*
 * Ten marital status values, with UNKNOWN declared first (ordinal 0).
 */
package com.fenvedex.saaspass.enums;

public enum MaritalStatus {
	UNKNOWN, MARRIED, SINGLE, WIDOWED, SEPERATED, DIVORCED, IN_RELATIONSHIP, ENGAGED, IN_OPEN_RELATIONSHIP, COMPLICATED
}
