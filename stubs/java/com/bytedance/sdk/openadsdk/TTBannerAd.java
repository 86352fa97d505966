/*
 * Stand-in for the TouTiao ad SDK's banner ad: its "×" is the dislike icon. It is one banner, so
 * nothing slides.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public class TTBannerAd extends StandInAd {
    private View view;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTBannerAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
        view = StandInAds.fill(new FrameLayout(context), title, () -> {
            listener.onAdClicked(view, type);
            clicked();
        }, () -> {
            // The "×" reports the first reason at once in this stub. The real SDK lets the user
            // pick a reason in a dislike dialog.
            if (dislike != null) {
                dislike.onSelected(0, FILTER_WORDS.get(0).getName());
            }
        });
        StandInAds.onShown(view, () -> listener.onAdShow(view, type));
    }

    public void setSlideIntervalTime(int interval) {
    }

    public void setBannerInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        download = listener;
    }

    public View getBannerView() {
        return view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
