/*
 * Stand-in for the Valretix ad SDK's feed ad interaction listener.
 */
package com.valretix.ads.api;

public interface FeedAdInteractionListener {
    void onAdClicked(ValretixFeedAd ad);

    void onAdShow(ValretixFeedAd ad);
}
