/*
 * Stand-in for the Valretix ad SDK's splash ad: made, it loads and shows itself in the container,
 * ending StandInAds.SPLASH_MS after it shows or by its "×" (skipped). Rules: standin.ads.StandInAds.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public class ValretixSplashAd {
    private final String posId;
    private final IValretixAdsListener listener;
    private boolean ended;

    public ValretixSplashAd(Activity activity, ViewGroup container, String posId, IValretixAdsListener listener) {
        this.posId = posId;
        this.listener = listener;
        StandInAds.answer(StandInAds.refusal(posId),
                code -> listener.onAdsFailure(posId, new ValretixAdsError(), StandInAds.describe(code)), () -> {
                    listener.onAdsReady(posId);
                    FrameLayout view = StandInAds.fill(new FrameLayout(activity), "Valretix stand-in splash",
                            () -> listener.onAdsClick(posId), () -> end(ValretixAds.FinishState.SKIPPED));
                    StandInAds.onShown(view, () -> {
                        listener.onAdsPresent(posId);
                        StandInAds.post(() -> end(ValretixAds.FinishState.COMPLETED), StandInAds.SPLASH_MS);
                    });
                    container.addView(view);
                });
    }

    private void end(ValretixAds.FinishState state) {
        if (!ended) {
            ended = true;
            listener.onAdsDismissed(posId, state);
        }
    }
}
