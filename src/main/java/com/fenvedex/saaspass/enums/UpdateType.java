/*
 * Update requirement levels: none, optional or mandatory.
 */
package com.fenvedex.saaspass.enums;

public enum UpdateType {
	NO_UPDATE, OPTIONAL, MANDATORY;
}
