/*
 * Two values naming a computer platform: Windows or Mac.
 */
package com.fenvedex.saaspass.enums;

public enum ComputerLogin {
	WINDOWS, MAC
}
