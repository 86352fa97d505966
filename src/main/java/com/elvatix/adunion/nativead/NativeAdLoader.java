/*
 * Loads a native ad for one configured ad slot by walking the slot's platform positions through
 * the inherited AdStrategy machinery. loadNativeAd stores the size, a weak Activity reference and
 * a fresh wrapper around the caller's listener, then starts tryPosition at currentIndex. For each
 * position, loadPosition gets a platform api from NativeAdFactory and preloads it with an inner
 * listener that forwards every event to the wrapper. A load error bumps retryCount and either
 * calls advance() or, once every position has failed, hands the error to the caller.
 */
package com.elvatix.adunion.nativead;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.elvatix.adunion.base.AdStrategy;
import com.elvatix.adunion.nativead.api.NativeAdApi;
import com.elvatix.adunion.ads.nativead.gdt.NativeAdWrapper;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.AdLog;

import java.lang.ref.WeakReference;

public class NativeAdLoader extends AdStrategy {

    private static final String TAG = NativeAdLoader.class.getSimpleName();
    /**
     * Held weakly so a pending load does not keep a finished Activity alive; loadPosition fails
     * with an error if it has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private NativeAdSize size;
    /**
     * native ad wrapper
     */
    private NativeAdWrapper wrapper;



    /**
     * constructor
     *
     * @param meta if is null means ad meta load failed
     */
    public NativeAdLoader(AdPositionMeta meta) {
        super(meta);
    }

    public void loadNativeAd(Activity activity, NativeAdSize adSize, AuNativeAdListener listener) {
        size = adSize;
        activityRef = new WeakReference<>(activity);
        // The inner listener reads this field when it fires, so callbacks always reach the wrapper
        // installed by the most recent loadNativeAd call.
        wrapper = new NativeAdWrapper();
        wrapper.setListener(listener);

        // Checked after the wrapper exists so that even a missing meta is reported through the
        // caller's listener.
        if (null == meta) {
            wrapper.onNativeAdError("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasPositions()) {
            tryPosition(currentIndex);
        } else {
            wrapper.onNativeAdError("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPosition(final AdPosition position) {
        this.wrapper.setAdPosition(position);
        NativeAdApi nativeAdApi = NativeAdFactory.getInstance().createApi(position);
        Log.i(TAG, "load ad className =" + position + ", api =" + nativeAdApi);
        // A missing api is reported straight to the wrapper without touching retryCount or calling
        // advance().
        if (null == nativeAdApi) {
            this.wrapper.onNativeAdError(AdErrors.getNoPlatformFound(position.platformName));
            return;
        }

        if (null != activityRef && null != activityRef.get()) {
            nativeAdApi.preload(activityRef.get(), position, size,new AuNativeAdListener() {
                @Override
                public void onNativeAdLoaded(View ad) {
                    wrapper.onNativeAdLoaded(ad);
                    // Reset on success so the next load of this reused loader starts its failure
                    // count from zero.
                    retryCount = 0;
                    AdLog.successLog(TAG, position);
                }

                @Override
                public void onNativeAdError(String errorMsg) {
                    retryCount++;
                    AdLog.failedLog(TAG, retryCount, currentIndex, position, errorMsg);
                    // Example with positionCount 3: the first and second failures give retryCount
                    // 1 and 2 and call advance(); the third gives 3, reports the last error and
                    // resets the counter.
                    if (retryCount >= positionCount) {
                        wrapper.onNativeAdError(errorMsg);
                        retryCount = 0;
                    } else {
                        advance();
                    }
                }

                @Override
                public void onNativeAdExposure() {
                    wrapper.onNativeAdExposure();
                }

                @Override
                public void onNativeAdClicked() {
                    wrapper.onNativeAdClicked();
                }

                @Override
                public void onNativeAdClosed() {
                    wrapper.onNativeAdClosed();
                }
            });
        } else {
            wrapper.onNativeAdError("The parameter cannot be null");
        }
    }





}
