/*
 * Receives RewardVideo's per-instance events; onReward arrives just before onClose and only after
 * a fully watched video.
 */
package com.brirator.plugins.ads.Mintegral;

import com.brirator.framework.ads.AdError;

public interface RewardVideoListener {

    void onLoadSuccess();

    void onLoadFail(AdError error);

    void onShowSuccess();

    void onShowFailed(AdError error);

    void onClicked();

    void onReward();

    void onClose();
}
