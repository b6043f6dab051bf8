/*
 * Two lock styles: a PIN or a drawn pattern.
 */
package com.fenvedex.saaspass.enums;

public enum LockType {
	PIN, PATTERN
}
