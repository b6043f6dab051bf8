/*
 * A one-field Data subclass carried as the data of a MainRequest, whose service names the call; a
 * null deviceId is left out of the JSON.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.model.xmpp.requests.Data;

/**
 * Request of the master-device setter: the id of the device to become master. The field name is
 * the JSON key.
 */
public class RestMaster {

    public static class RequestUpdate extends Data {

        private String deviceId;

        public RequestUpdate(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
