/*
 * Stand-in for the TouTiao ad SDK's splash ad: it ends by itself StandInAds.SPLASH_MS after it shows
 * (time over) or by its "×" (skip).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public class TTSplashAd extends StandInAd {
    private View view;
    private AdInteractionListener listener;
    private boolean ended;

    TTSplashAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
        // A local titled view here, not the creative the real SDK fetched.
        view = StandInAds.fill(new FrameLayout(context), title, () -> {
            listener.onAdClicked(view, type);
            clicked();
        }, () -> end(false));
        StandInAds.onShown(view, () -> {
            listener.onAdShow(view, type);
            StandInAds.post(() -> end(true), StandInAds.SPLASH_MS);
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return view;
    }

    private void end(boolean timeOver) {
        if (ended) {
            return;
        }
        ended = true;
        if (timeOver) {
            listener.onAdTimeOver();
        } else {
            listener.onAdSkip();
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
