/*
 * Five interest categories, with OTHERS for anything not listed.
 */
package com.fenvedex.saaspass.enums;

public enum InterestsType {
	BOOKS, MOVIES, MUSIC, VIDEO_GAMES, OTHERS
}
