/*
 * Response payload from initialization, holding clientId and saaspassId. It binds the type
 * parameter of Data to itself, so each entry in revisions is another InitializerData. getMainType
 * gives Gson the Type for a MainResponse that wraps this class.
 */
package com.fenvedex.saaspass.model.xmpp.responses;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.RestUpdate;

import java.lang.reflect.Type;
import java.util.List;

public class InitializerData extends Data<InitializerData> {
    private String clientId;
    private String saaspassId;

    /**
     * Passes the first three values to Data, so revisions, versions and incorrectTime are set
     * together with the two ids.
     */
    public InitializerData(List<InitializerData> revisions, List<RestUpdate> versions,
                           Boolean incorrectTime, String clientId, String saaspassId) {
        super(revisions, versions, incorrectTime);
        this.clientId = clientId;
        this.saaspassId = saaspassId;
    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSaaspassId() {
        return saaspassId;
    }

    public void setSaaspassId(String saaspassId) {
        this.saaspassId = saaspassId;
    }
    /**
     * Named getMainType instead of getType as in the other response classes, so callers must use
     * this name.
     */
    public static Type getMainType(){
        return new TypeToken<MainResponse<InitializerData>>(){}.getType();
    }
}
