/*
 * Request payload with the app version, the OS version and a known revision number. The values are
 * set only in the constructor and have no accessors.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

public class RestAppLaucnher extends Data {

    private String saaspassVersion;
    private String osVersion;
    private Long knownRevision;

    public RestAppLaucnher(String saaspassVersion, String osVersion,
            Long knownRevision) {
        this.saaspassVersion = saaspassVersion;
        this.osVersion = osVersion;
        this.knownRevision = knownRevision;
    }

}
