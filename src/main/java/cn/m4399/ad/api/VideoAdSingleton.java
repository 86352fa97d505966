/*
 * Holds the prototype and the game's listener given to initialize, and the one advert currently
 * loaded; load replaces that advert and show consumes it.
 */
package cn.m4399.ad.api;

import android.app.Activity;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.abs.AbsRewardedVideoAd;
import cn.m4399.support.SupportSdk;

/**
 * Keeps one rewarded video ad: initialize() loads it, show() plays it once, load() gets the next.
 */
public class VideoAdSingleton {
    private static final VideoAdSingleton INSTANCE = new VideoAdSingleton();

    private AbsRewardedVideoAd.Prototype prototype;
    private AdLoader.Listener listener;
    private Advert advert;

    public static VideoAdSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before load or show, since load passes the stored prototype and listener on.
     */
    public void initialize(AbsRewardedVideoAd.Prototype prototype, AdLoader.Listener listener) {
        this.prototype = prototype;
        this.listener = listener;
        load();
    }

    public void load() {
        // Cleared first so that a show during the load reports the ad as not ready.
        advert = null;
        AdLoader.load(prototype, new AdLoader.Listener() {
            @Override
            public void onAdLoaded(Advert loaded) {
                advert = loaded;
                listener.onAdLoaded(loaded);
            }

            @Override
            public void onAdLoadFailed(String message) {
                listener.onAdLoadFailed(message);
            }
        });
    }

    public void show(Activity activity, VideoAdListener videoAdListener) {
        Advert ready = advert;
        // Taking and clearing the advert means each loaded ad plays at most once; the next show
        // fails until load succeeds again.
        advert = null;
        if (ready == null) {
            videoAdListener.onAdError(SupportSdk.getContext().getString(R.string.m4399ad_error_ad_not_ready));
        } else {
            ready.show(activity, videoAdListener);
        }
    }
}
