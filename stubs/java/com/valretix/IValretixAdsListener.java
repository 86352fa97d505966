/*
 * Stand-in for the Valretix ad SDK's splash listener.
 */
package com.valretix;

public interface IValretixAdsListener {
    void onAdsReady(String posId);

    void onAdsPresent(String posId);

    void onAdsClick(String posId);

    void onAdsDismissed(String posId, ValretixAds.FinishState state);

    void onAdsFailure(String posId, ValretixAdsError error, String message);
}
