/*
 * Stand-in for the Valretix ad SDK's event reporter: the reporting service is not rebuilt, so each
 * event is logged.
 */
package com.valretix.adutil.network;

import android.util.Log;

public final class ReportHelper {
    private static final ReportHelper INSTANCE = new ReportHelper();

    private ReportHelper() {
    }

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void reportFeedAd(Builder builder) {
        Log.i("ValretixAds", "feed event " + builder.eventType + " dsp=" + builder.dspId + " " + builder.dspVersion + " block=" + builder.blockId);
    }

    public static class Builder {
        private String eventType;
        private String dspId;
        private String dspVersion;
        private String blockId;

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }
    }
}
