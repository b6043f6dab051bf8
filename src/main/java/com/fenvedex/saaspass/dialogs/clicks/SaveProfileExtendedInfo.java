/*
 * Handles the save button of a dialog for a profile's extended details. The address, city, postal
 * code, country, about text, phone number id and registration profile id captured at construction
 * are copied into the given ExtendedInfo object. Connection then shows a progress dialog and sends
 * that object as a PROFILE_EXTENDED_INFO_EDIT request.
 */
package com.fenvedex.saaspass.dialogs.clicks;

import android.view.View;

import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.ExtendedInfo;

public class SaveProfileExtendedInfo extends SuccessClick {

    private ExtendedInfo extendedInfo;
    private String address;
    private String city;
    private String postalCode;
    private String country;
    private String aboutMe;
    private Long phoneNumId;
    private Long registrationProfileId;

    public SaveProfileExtendedInfo(ExtendedInfo extendedInfo,String address,String city,
                                   String postalCode,String country,String aboutMe,
                                   Long phoneNumId,Long registrationProfileId){
        this.extendedInfo = extendedInfo;
        this.address = address;
        this.city = city;
        this.postalCode = postalCode;
        this.country = country;
        this.aboutMe = aboutMe;
        this.phoneNumId = phoneNumId;
        this.registrationProfileId = registrationProfileId;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Every captured value is set without validation, so whatever the caller supplied,
        // including null, goes to the setters unchanged.
        extendedInfo.setRegistrationProfileID(registrationProfileId);
        extendedInfo.setCountry(country);
        extendedInfo.setAddress(address);
        extendedInfo.setCity(city);
        extendedInfo.setPostalcode(postalCode);
        extendedInfo.setPhonenumberid(phoneNumId);
        extendedInfo.setAboutme(aboutMe);

        com.fenvedex.saaspass.controlers.Connection connection = new Connection(getActivity(), extendedInfo);
        connection.showDialog(RequestType.PROFILE_EXTENDED_INFO_EDIT);
        connection.execute(RequestType.PROFILE_EXTENDED_INFO_EDIT.name());

    }
}
