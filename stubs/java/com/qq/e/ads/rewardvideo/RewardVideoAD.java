/*
 * Stand-in for the GDT ad SDK's reward video: loadAD readies a local video, fresh for LIFETIME_MS
 * (getExpireTimestamp, elapsedRealtime scale); showAD() plays it once. Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.ads.StandInAds;

public class RewardVideoAD {
    static final long LIFETIME_MS = 30 * 60 * 1000L;

    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.answer(StandInAds.refusal(appId, posId), this::fail, () -> {
            loaded = true;
            shown = false;
            expireTimestamp = SystemClock.elapsedRealtime() + LIFETIME_MS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            StandInAds.post(() -> fail(StandInAds.NOT_READY));
            return;
        }
        shown = true;
        StandInAds.video(context, "GDT stand-in reward video", () -> {
            listener.onADShow();
            listener.onADExpose();
        }, () -> {
            listener.onVideoComplete();
            listener.onReward();
        }, listener::onADClick, listener::onADClose);
    }

    private void fail(int code) {
        listener.onError(new AdError(code, StandInAds.describe(code)));
    }
}
