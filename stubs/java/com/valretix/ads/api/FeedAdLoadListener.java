/*
 * Stand-in for the Valretix ad SDK's feed ad load listener.
 */
package com.valretix.ads.api;

import java.util.List;

public interface FeedAdLoadListener {
    void onAdLoaded(List<ValretixFeedAd> ads);

    void onAdError(int code, String message);
}
