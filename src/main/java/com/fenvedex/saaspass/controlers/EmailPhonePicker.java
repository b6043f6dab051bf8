/*
 * Shows a dialog listing e-mail addresses and phone numbers and writes the tapped entry into one
 * EditText. showEmailPicker turns each item into a label string, and the click listener maps the
 * tapped index back to that label. No state is kept beyond the activity and the field given at
 * construction.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;

import java.util.List;

/**
 * Lists the user's e-mail addresses and phone numbers in a dialog and writes the chosen one into
 * the given field.
 */
public class EmailPhonePicker {

    private final Activity activity;
    /**
     * The field that receives the chosen value; its earlier text is replaced, not added to.
     */
    private final EditText field;

    public EmailPhonePicker(Activity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    /**
     * Items are EmailAddress and Phone objects; with none there is nothing to show.
     */
    public void showEmailPicker(List<?> items) {
        // With no items no dialog appears, and the field is left as it was.
        if (items == null || items.isEmpty()) {
            return;
        }
        // Labels share the items' indexes, so the index the dialog reports picks the matching
        // label.
        final String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof EmailAddress) {
                labels[i] = ((EmailAddress) item).getEmailAddress();
            } else if (item instanceof Phone) {
                labels[i] = ((Phone) item).getPhoneNumber();
            } else {
                // Items of any other type are shown with their toString text, and "null" for a
                // null entry.
                labels[i] = String.valueOf(item);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.PROFILE_CHOOSE_EMAIL_LBL));
        // A list dialog closes by itself after an item is tapped, so the listener does not dismiss
        // it.
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                field.setText(labels[which]);
                // The cursor goes after the chosen value, ready for editing.
                field.setSelection(field.getText().length());
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
