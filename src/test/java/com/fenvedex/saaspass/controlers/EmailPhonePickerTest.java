/*
 * Builds a bare activity and an edit field holding typed text, then shows the picker over one
 * e-mail and one phone. It clicks the second item of the dialog and checks that the phone number
 * replaced the text, with the cursor at its end.
 */
package com.fenvedex.saaspass.controlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The username picker lists the user's e-mails and phones and writes the chosen one into the field.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailPhonePickerTest {

    @Test
    public void chosenEntryIsWrittenIntoTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        field.setText("typed");
        List<Object> listAllData = new ArrayList<Object>();
        // The dialog lists items in list order, so item 1 is the phone.
        listAllData.add(new EmailAddress("user@example.com", 1L, true, true));
        listAllData.add(new Phone(2L, "+15550100", true, true, null, false, RecoveryConfirmationStatus.NONE));

        new EmailPhonePicker(activity, field).showEmailPicker(listAllData);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);

        assertEquals("+15550100", field.getText().toString());
        // A selection start equal to the text length means the cursor sits after the inserted
        // text.
        assertEquals(field.getText().length(), field.getSelectionStart());
    }
}
