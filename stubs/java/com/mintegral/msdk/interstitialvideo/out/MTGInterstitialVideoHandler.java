/*
 * Stand-in for the Mintegral ad SDK's interstitial video: ready after load until shown; the close
 * tells whether it played to its end. Rules: standin.ads.StandInAds.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import standin.ads.StandInAds;

public class MTGInterstitialVideoHandler {
    private final Context context;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;
    private boolean complete;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void show() {
        if (!ready) {
            StandInAds.post(() -> listener.onShowFail(StandInAds.describe(StandInAds.NOT_READY)));
            return;
        }
        ready = false;
        complete = false;
        // Plays a local video here and never calls onEndcardShow; the real SDK plays the
        // downloaded video and then its end card.
        StandInAds.video(context, "Mintegral stand-in interstitial video", listener::onAdShow, () -> {
            complete = true;
            listener.onVideoComplete(unitId);
        }, () -> listener.onVideoAdClicked(unitId), () -> listener.onAdClose(complete));
    }
}
