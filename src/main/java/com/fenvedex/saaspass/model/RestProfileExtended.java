/*
 * Holds the editable extended profile fields in a single Data subclass, which Gson writes under
 * the field names when a MainRequest is serialized.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

/**
 * Request that edits the extended data of a profile. Field names are the JSON keys, as in
 * ExtendedInfo.
 */
public class RestProfileExtended {

    public static class RequestEdit extends Data {

        /**
         * The mixed-case names registrationProfileID and phonenumberid are the exact keys, so
         * renaming a field changes the JSON; null ids are omitted.
         */
        private Long registrationProfileID;
        private Long phonenumberid;
        private String country;
        private String city;
        private String postalcode;
        private String address;
        private String aboutme;

        public RequestEdit(Long registrationProfileID, Long phonenumberid, String country, String city, String postalcode,
                           String address, String aboutme) {
            this.registrationProfileID = registrationProfileID;
            this.phonenumberid = phonenumberid;
            this.country = country;
            this.city = city;
            this.postalcode = postalcode;
            this.address = address;
            this.aboutme = aboutme;
        }
    }
}
