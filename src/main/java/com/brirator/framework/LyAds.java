/*
 * Offers a static openAd entry that takes a placement identifier.
 */
package com.brirator.framework;

import com.brirator.framework.ads.JniAdManager;

public class LyAds {
    public static void openAd(String placementId) {
        JniAdManager.openAd(placementId);
    }
}
