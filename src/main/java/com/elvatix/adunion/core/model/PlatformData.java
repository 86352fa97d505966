package com.elvatix.adunion.core.model;

import java.io.Serializable;

/**
 * A channel's credentials from the config: its platform id, app id and secret.
 */
public class PlatformData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String appId;
    public final String appSecret;

    public PlatformData(String name, String appId, String appSecret) {
        this.name = name;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public String toString() {
        return "PlatformData{name=" + name + ", appId=" + appId + "}";
    }
}
