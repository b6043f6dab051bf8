/*
 * Handles the save button of a dialog that edits a profile's personal details, using values
 * captured when the listener is built. On click it dismisses the dialog through SuccessClick, then
 * rejects a birth date later than now by turning both date labels red. Otherwise it copies the
 * username, names and profile id into the PersonalInfo and sends that object as a
 * PROFILE_PERSONAL_EDIT request through Connection.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.PersonalInfo;

import java.util.Calendar;

public class SaveProfileBaseInfo extends SuccessClick {

    private PersonalInfo pInfo;
    /**
     * Birth date in epoch milliseconds, compared against the current Calendar time; null skips the
     * date check and leaves the birth date in pInfo untouched.
     */
    private Long selectedDate;
    private String username;
    private String name;
    private String surname;
    private String txtMartialStatus;
    private String txtGender;
    private Long profileId;
    private TextView txtDateOfBirthTitle;
    private TextView txtDateOfBirth;


    private final CharSequence[] mStatusvalues = new CharSequence[]{"MARRIED","SINGLE","WIDOWED","SEPERATED","DIVORCED",
            "IN_RELATIONSHIP","ENGAGED","IN_OPEN_RELATIONSHIP","COMPLICATED"};

    public SaveProfileBaseInfo(PersonalInfo pInfo,String username,String name,String surname,Long profileId,
                               Long selectedDate,final TextView txtDateOfBirthTitle,
                               TextView txtDateOfBirth){
        this.pInfo = pInfo;
        this.username = username;
        this.name = name;
        this.surname = surname;
        this.profileId = profileId;
        this.selectedDate = selectedDate;
        this.txtDateOfBirthTitle = txtDateOfBirthTitle;
        this.txtDateOfBirth = txtDateOfBirth;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Calendar cal = Calendar.getInstance();

        if (selectedDate != null){
            // The date is written into pInfo before the future check, so a rejected date stays in
            // that object even though no request is sent.
            pInfo.setDateOfBirth(selectedDate);

            if(selectedDate > cal.getTimeInMillis()) { // date is in the future
                txtDateOfBirthTitle.setTextColor(Color.RED);
                txtDateOfBirth .setTextColor(Color.RED);
                return;
            }else{
                // Resets both labels to black so that a red mark left by an earlier rejected click
                // is cleared once a valid date is saved.
                txtDateOfBirthTitle.setTextColor(getActivity().getResources().getColor(R.color.black));
                txtDateOfBirth.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
        }

        pInfo.setUsername(username);
        pInfo.setName(name);
        pInfo.setSurname(surname);
        pInfo.setRegistrationProfileID(profileId);

        com.fenvedex.saaspass.controlers.Connection connection = new Connection(getActivity(), pInfo);
        connection.showDialog(RequestType.PROFILE_PERSONAL_EDIT);
        connection.execute(RequestType.PROFILE_PERSONAL_EDIT.name());

    }
}
