/*
 * Stand-in for the TouTiao ad SDK's ad loader: a load posts local ads (lists: the slot's ad count)
 * or the no-fill error, and never times out. Rules: standin.ads.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.List;
import java.util.function.BiConsumer;

import standin.ads.StandInAds;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * timeoutMs is ignored and onTimeout is never called in this stub. The real loader reports a
     * timeout when the splash is not ready in time.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        load(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot, title("splash", 1))));
    }

    public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) {
        load(slot, listener::onError, () -> listener.onInteractionAdLoad(new TTInteractionAd(context, slot, title("interstitial", 1))));
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        load(slot, listener::onError, () -> listener.onBannerAdLoad(new TTBannerAd(context, slot, title("banner", 1))));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(context, slot, title("reward video", 1)));
            // Cached is reported right after the load in this stub. The real loader reports it
            // only once the video has been downloaded.
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(context, slot, title("video", 1)));
            listener.onFullScreenVideoCached();
        });
    }

    public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
        load(slot, listener::onError, () -> listener.onNativeAdLoad(StandInAds.ads(slot.adCount, i -> new TTNativeAd(context, slot, title("native ad", i)))));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        load(slot, listener::onError, () -> listener.onFeedAdLoad(StandInAds.ads(slot.adCount, i -> new TTFeedAd(context, slot, title("feed ad", i)))));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "feed");
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "interstitial");
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "banner");
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, String kind) {
        load(slot, listener::onError, () -> listener.onNativeExpressAdLoad(StandInAds.ads(slot.adCount, i -> new TTNativeExpressAd(context, slot, title("express " + kind, i)))));
    }

    private static String title(String kind, int number) {
        return "TouTiao stand-in " + kind + " " + number;
    }

    private static void load(AdSlot slot, BiConsumer<Integer, String> error, Runnable filled) {
        StandInAds.answer(StandInAds.refusal(slot.codeId), code -> error.accept(code, StandInAds.describe(code)), filled);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
