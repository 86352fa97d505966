/*
 * Offers a static openAd entry that takes a placement identifier.
 */
package com.brirator.framework;

public class LyAds {
    public static void openAd(String placementId) {
    }
}
