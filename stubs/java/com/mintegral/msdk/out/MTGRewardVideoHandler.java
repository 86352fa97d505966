/*
 * Stand-in for the Mintegral ad SDK's reward video: ready after load until shown; the close tells
 * whether it played to its end (the reward, 1 "reward", is due). Rules: standin.ads.StandInAds.
 */
package com.mintegral.msdk.out;

import android.content.Context;

import standin.ads.StandInAds;

public class MTGRewardVideoHandler {
    private final Context context;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;
    private boolean complete;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        StandInAds.answer(StandInAds.refusal(unitId), code -> listener.onVideoLoadFail(StandInAds.describe(code)), () -> {
            ready = true;
            listener.onLoadSuccess(unitId);
            listener.onVideoLoadSuccess(unitId);
        });
    }

    /**
     * rewardId is ignored here, and the close reports a fixed reward; the real SDK takes both from
     * the reward set up for that id.
     */
    public void show(String rewardId) {
        if (!ready) {
            StandInAds.post(() -> listener.onShowFail(StandInAds.describe(StandInAds.NOT_READY)));
            return;
        }
        ready = false;
        complete = false;
        StandInAds.video(context, "Mintegral stand-in reward video", listener::onAdShow, () -> {
            complete = true;
            listener.onVideoComplete(unitId);
        }, () -> listener.onVideoAdClicked(unitId), () -> listener.onAdClose(complete, "reward", 1));
    }
}
