/*
 * Two values for a gender field: male or female.
 */
package com.fenvedex.saaspass.enums;

public enum Gender {
	MALE, FEMALE
}
