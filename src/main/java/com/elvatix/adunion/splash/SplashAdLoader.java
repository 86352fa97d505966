/*
 * Loads a splash ad for one configured slot by walking its platform positions through the
 * inherited AdStrategy machinery. loadSplash stores weak references to the Activity and container
 * and a wrapper around the caller's listener, then starts tryPosition at currentIndex.
 * loadPosition gets a SplashApi from SplashAdFactory and loads into the container with an inner
 * listener that forwards events to the wrapper. A load failure bumps retryCount and calls
 * advance() until every position has failed.
 */
package com.elvatix.adunion.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.base.AdStrategy;
import com.elvatix.adunion.splash2.SplashApi;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.library.util.AdLog;

import java.lang.ref.WeakReference;

public class SplashAdLoader extends AdStrategy {

    private static final String TAG = SplashAdLoader.class.getSimpleName();
    private WeakReference<Activity> activityRef;
    /**
     * Weak like the Activity, so a discarded container does not keep the view tree alive; a
     * cleared reference fails the load.
     */
    private WeakReference<ViewGroup> containerRef;

    private SplashAdWrapper wrapper;

    /**
     * constructor
     *
     * @param meta if is null means ad meta load failed
     */
    public SplashAdLoader(AdPositionMeta meta) {
        super(meta);
    }

    public void loadSplash(Activity activity, ViewGroup container, OnAuSplashAdListener listener) {

        activityRef = new WeakReference<>(activity);
        containerRef = new WeakReference<>(container);
        wrapper = new SplashAdWrapper(listener);

        // Checked after the wrapper exists so the failure reaches the caller's listener.
        if (null == meta) {
            wrapper.onSplashLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }
        if (hasPositions()) {
            tryPosition(currentIndex);
        } else {
            wrapper.onSplashLoadFailed("Not found the target ad platform");
        }
    }

    @Override
    protected void loadPosition(final AdPosition position) {
        SplashApi splashApi = SplashAdFactory.getInstance().createApi(position);
        // A missing api is reported without counting toward retryCount or advancing.
        if (null == splashApi) {
            wrapper.onSplashLoadFailed(AdErrors.getNoPlatformFound(position.platformName));
            return;
        }

        Activity activity = null;
        if (null != activityRef) {
            activity = activityRef.get();
        }

        ViewGroup container = null;
        if (null != containerRef) {
            container = containerRef.get();
        }


        // Both the Activity and the container must still be alive; otherwise the load fails
        // directly, with no retry.
        if(null != activity && null != container) {
            splashApi.loadSplash(activity, container, position, new OnAuSplashAdListener() {
                @Override
                public void onSplashExposure() {
                    wrapper.onSplashExposure();
                    // Exposure, not load, counts as success here, so the failure count resets only
                    // once the splash is actually shown.
                    retryCount = 0;
                    AdLog.successLog(TAG, position);
                }

                @Override
                public void onSplashDismissed() {
                    wrapper.onSplashDismissed();
                }

                @Override
                public void onSplashLoadFailed(String errorMsg) {
                    retryCount++;
                    AdLog.failedLog(TAG, retryCount, currentIndex, position, errorMsg);
                    // Example with positionCount 2: the first failure sets retryCount to 1 and
                    // calls advance(); the second sets it to 2, reports the error and resets the
                    // count.
                    if (retryCount >= positionCount) {
                        wrapper.onSplashLoadFailed(errorMsg);
                        retryCount = 0;
                    } else {
                        advance();
                    }
                }

                @Override
                public void onSplashClicked() {
                    wrapper.onSplashClicked();
                }
            });
        }else{
            wrapper.onSplashLoadFailed("The parameter cannot be null");
        }

    }

}
