/*
 * Stand-in for the Mintegral ad SDK's native ad template and listener.
 */
package com.mintegral.msdk.out;

import java.util.List;

public interface NativeListener {
    class Template {
        final int type;

        public Template(int type, int num) {
            this.type = type;
        }
    }

    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int adSource);

        void onAdLoadError(String message);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int adSource);
    }
}
