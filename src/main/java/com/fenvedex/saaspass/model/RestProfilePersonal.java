/*
 * Holds the editable personal profile fields in a single Data subclass, which Gson writes under
 * the field names when a MainRequest is serialized.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.MaritalStatus;
import com.fenvedex.saaspass.model.xmpp.requests.Data;

/**
 * Request that edits the personal data of a profile. Field names are the JSON keys, as in
 * PersonalInfo.
 */
public class RestProfilePersonal {

    public static class RequestEdit extends Data {

        private String username;
        private String name;
        private String surname;
        /**
         * Boxed, so a null date of birth is left out of the request rather than sent as 0.
         */
        private Long dateofbirth;
        private String gender;
        /**
         * Gson writes an enum as its constant name unless the enum declares another serialized
         * name.
         */
        private MaritalStatus maritalstatus;
        private Long registrationProfileID;

        public RequestEdit(String username, String name, String surname, Long dateofbirth, String gender,
                           MaritalStatus maritalstatus, Long registrationProfileID) {
            this.username = username;
            this.name = name;
            this.surname = surname;
            this.dateofbirth = dateofbirth;
            this.gender = gender;
            this.maritalstatus = maritalstatus;
            this.registrationProfileID = registrationProfileID;
        }
    }
}
