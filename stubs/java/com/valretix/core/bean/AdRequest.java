/*
 * Stand-in for the Valretix ad SDK's ad request, which it hands to a network's adapter: the
 * publisher's block id and the request's settings.
 */
package com.valretix.core.bean;

public class AdRequest {
    private final String ourBlockId;
    private final Object adRequestParams;

    public AdRequest(String ourBlockId, Object adRequestParams) {
        this.ourBlockId = ourBlockId;
        this.adRequestParams = adRequestParams;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public Object getAdRequestParams() {
        return adRequestParams;
    }
}
