/*
 * Builds the same dialog as EmailPhonePicker and adds no behaviour of its own, so showEmailPicker
 * on it still accepts phone numbers too.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.widget.EditText;

/**
 * The picker for screens that offer e-mail addresses only; showEmailPicker takes the
 * EmailAddress list.
 */
public class EmailPicker extends EmailPhonePicker {

    public EmailPicker(Activity activity, EditText field) {
        super(activity, field);
    }
}
