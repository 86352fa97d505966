/*
 * Callbacks for InterstitialVideo and RewardVideo; onReward comes only on a completed close,
 * before onClose.
 */
package com.brirator.plugins.ads.oneway;

import com.brirator.framework.ads.AdError;

public interface RewardVideoListener {
    void onLoadSuccess();

    void onLoadFail(AdError adError);

    void onShowSuccess();

    void onShowFailed(AdError adError);

    void onReward();

    void onClicked();

    void onClose();
}
