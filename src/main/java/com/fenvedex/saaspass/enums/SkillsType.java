/*
 * Categories a skill can fall under: language, software or others.
 */
package com.fenvedex.saaspass.enums;

public enum SkillsType {
    LANGUAGE,
    SOFTWARE,
    OTHERS
}
