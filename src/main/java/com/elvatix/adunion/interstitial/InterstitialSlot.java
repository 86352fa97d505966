/*
 * One interstitial ad position that tries its configured platform positions in turn until one
 * loads. loadInterstitial stores a weak Activity reference and a fresh callback wrapper, then
 * starts at currentIndex through the inherited tryPosition. loadPosition gets the platform api
 * from InterstitialRouter and forwards its events to the wrapper. show and onDestroy act on the
 * api set by the latest loadPosition call.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.base.AdStrategy;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.interstitial.api.InterstitialPlatform;
import com.elvatix.adunion.interstitial.impl.InterstitialCallbacks;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.AdLog;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     desc   : 插屏广告位
 * </pre>
 */

public class InterstitialSlot extends AdStrategy {
    private static final String TAG = InterstitialSlot.class.getSimpleName();

    /**
     * 持有Activity的弱引用
     */
    private WeakReference<Activity> activityRef;

    /**
     * 广告位对应的平台接口
     */
    InterstitialPlatform api;

    private InterstitialCallbacks listenerWrapper;

    public InterstitialSlot(AdPositionMeta meta) {
        super(meta);
    }

    public void loadInterstitial(Activity activity, OnAuInterstitialAdListener listener) {
        activityRef = new WeakReference<>(activity);

        listenerWrapper = new InterstitialCallbacks();
        listenerWrapper.setListener(listener);

        // Either failure is reported through the wrapper, and no platform position is tried.
        if (meta == null || !hasPositions()) {
            //check the ad position info and the platform
            if(meta ==null){
                listenerWrapper.onInterstitialLoadFailed("Can not load ad,please check the posId is correct");
            }else{
                listenerWrapper.onInterstitialLoadFailed("Not found the target ad platform");
            }
        } else {
            // 开始加载广告
            tryPosition(currentIndex);
        }
    }

    @Override
    protected void loadPosition(final AdPosition position) {
        // The position is set before the api lookup, so even the failure reports below carry it.
        listenerWrapper.setAdPosition(position);
        api = InterstitialRouter.getInstance().createApi(position);
        // A missing api, or a collected Activity below, fails the whole load at once without
        // counting a retry or advancing to the next position.
        if (api == null) {
            listenerWrapper.onInterstitialLoadFailed(AdErrors.getNoPlatformFound(position.platformName));
            return;
        }
        Activity temp = null;
        if (activityRef != null) {
            temp = activityRef.get();
        }
        if (temp == null) {
            listenerWrapper.onInterstitialLoadFailed("The parameter cannot be null");
            return;
        }

        // 开始加载广告
        final Activity activity = temp;
        api.loadInterstitial(activity, position, new OnAuInterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                markReady();
                listenerWrapper.onInterstitialLoaded();
                // A success resets the failure count, so the next load gets the full number of
                // attempts.
                retryCount = 0;
                AdLog.successLog(TAG, position);
            }

            @Override
            public void onInterstitialLoadFailed(String errorMsg) {
                markNotReady();
                // retryCount counts consecutive failures across positions. With positionCount 3,
                // failures one and two call advance() to try another position; the third passes
                // errorMsg to the caller and resets the count to 0.
                retryCount++;
                AdLog.failedLog(TAG,retryCount,currentIndex,position,errorMsg);
                if (retryCount >= positionCount) {
                    listenerWrapper.onInterstitialLoadFailed(errorMsg);
                    retryCount = 0;
                } else {
                    advance();
                }
            }

            @Override
            public void onInterstitialClicked() {
                listenerWrapper.onInterstitialClicked();
            }

            @Override
            public void onInterstitialClosed() {
                // Closing marks the slot not ready, the same state a failed load leaves.
                markNotReady();
                listenerWrapper.onInterstitialClosed();
            }
        });
    }

    public void show() {
        // api comes from the latest loadPosition even if that load failed or is still running. It
        // is null before any position was tried, or when the router returned none.
        if (api != null) {
            api.show();
        } else {
            listenerWrapper.onInterstitialLoadFailed("AD not ready now!");
        }
    }

    public void onDestroy() {
        if (api != null) {
            api.onDestroy();
        }
    }
}
