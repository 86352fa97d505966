package com.elvatix.adunion;

/**
 * The settings of AdUnionSDK.init: the app id that the config server knows, and a debug flag
 * (kept for the caller; nothing in the SDK reads it).
 */
public class AdUnionParams {
    private final String appId;
    private final boolean debug;

    private AdUnionParams(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final String appId;
        private boolean debug;

        public Builder(String appId) {
            this.appId = appId;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public AdUnionParams build() {
            return new AdUnionParams(this);
        }
    }
}
