/*
 * Handles the save button of a dialog that renames a profile. After dismissing the dialog it
 * checks the name typed into the EditText, and an empty name or one starting with a space marks
 * the field and its title as invalid. A valid name still needs a verified email id, or an
 * ErrorDialog reports that none exists. With both present, a PROFILE_EDIT request is sent with the
 * name, email id and profile id as string arguments.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Profile;

public class SaveProfileChanges extends SuccessClick {

    private EditText profileName;
    private Activity activity;
    private Profile profile;
    private TextView profileNameTitle;
    /**
     * Email id to attach to the edit; null and -1 both mean there is no verified email to use.
     */
    private Long getEmailId;


    public SaveProfileChanges(Activity activity,
                              Profile profile,
                              EditText profileName,
                              TextView profileNameTitle,
                              Long getEmailId) {
        this.activity = activity;
        this.profile = profile;
        this.profileName = profileName;
        this.profileNameTitle = profileNameTitle;
        this.getEmailId = getEmailId;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only a leading space is rejected, so a name such as "Work " with a trailing space
        // passes, while a name made only of spaces fails.
        if (profileName.getText().toString().length() == 0 || profileName.getText().toString().startsWith(" ") )
        {

            profileName.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.validation_edit_text));
            profileNameTitle.setTextColor(getActivity().getResources().getColor(R.color.error_text));

        }
        else {
            if(getEmailId == null || getEmailId == -1L){
                ErrorDialog.getInstance(activity, activity.getString(R.string.PROFILE_NO_VERIFIED_EMAIL_TEXT));
            }else{
                Connection connection = new Connection(getActivity());
                connection.showDialog(RequestType.PROFILE_EDIT);
                connection.execute(
                        RequestType.PROFILE_EDIT.name(),
                        profileName.getText().toString(),
                        getEmailId+"",
                        profile.getProfileId().toString());
            }
        }
    }
}
