/*
 * An immutable pair holding a language code and its display label, as built by
 * TranslationCtrl.getSupportedLanguages.
 */
package com.fenvedex.saaspass.helpers;

/**
 * One entry of the language list: the ISO 639 language code and the name shown for it.
 */
public class LangHolder {

    private final String language;
    /**
     * A CharSequence, so a styled label can be stored as well as a plain string.
     */
    private final CharSequence text;

    public LangHolder(String language, CharSequence text) {
        this.language = language;
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public CharSequence getText() {
        return text;
    }
}
