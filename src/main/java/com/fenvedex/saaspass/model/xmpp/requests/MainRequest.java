/*
 * Builds the request envelope: the constructor sets service, auth, data and device, then
 * setRequestId and setType fill the remaining keys before getJson writes the whole object with a
 * new default Gson. requestId and type stay out of the JSON until they are set, because null
 * fields are omitted, so both must be set before getJson is called.
 */
package com.fenvedex.saaspass.model.xmpp.requests;

import com.fenvedex.saaspass.model.RestDevice;
import com.google.gson.Gson;

/**
 * Envelope of every request sent to the backend. Gson writes the field names as the JSON keys:
 * service, auth, data, device, requestId and type. data is written with the fields of its runtime
 * subclass, and null members are left out.
 */
public class MainRequest {

    private String service;
    private Auth auth;
    private Data data;
    private RestDevice device;
    private Long requestId;
    private String type;

    public MainRequest(String service, Auth auth, Data data, RestDevice device) {
        this.service = service;
        this.auth = auth;
        this.data = data;
        this.device = device;
    }

    public String getService() {
        return service;
    }

    /**
     * The answer carries this id back, and it is the key of the request map row.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    /**
     * This overload accepts null, which removes requestId from the JSON again; the long form above
     * always sets a value.
     */
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The JSON reflects the field values at call time, so a later setRequestId or setType does not
     * change an earlier string.
     */
    public String getJson() {
        return new Gson().toJson(this);
    }
}
