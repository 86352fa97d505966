/*
 * Stand-in for the TouTiao ad SDK's express ad: render() reports success at the slot's express size.
 * Its "×" shows the dislike dialog if set, else reports the first dislike reason and closes the
 * interstitial dialog, whose dismissal an AdInteractionListener hears (onAdDismiss).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import standin.ads.StandInAds;

public class TTNativeExpressAd extends StandInAd {
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private Dialog dislikeDialog;
    private Dialog dialog;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
        view = StandInAds.fill(new FrameLayout(context), title, live(() -> {
            listener.onAdClicked(view, type);
            clicked();
        }), live(this::close));
        StandInAds.onShown(view, live(() -> listener.onAdShow(view, type)));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in serves one ad, so there is nothing to slide. */
    public void setSlideIntervalTime(int interval) {
    }

    /**
     * The activity is ignored here; the real SDK shows its dislike dialog in it.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public void setDislikeDialog(Dialog dislikeDialog) {
        this.dislikeDialog = dislikeDialog;
    }

    public List<FilterWord> getFilterWords() {
        return FILTER_WORDS;
    }

    public int getInteractionType() {
        return type;
    }

    /**
     * Always 3 here; the real SDK reports the image mode of the ad it served.
     */
    public int getImageMode() {
        return 3;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        download = listener;
    }

    /**
     * onRenderFail is never called here, unlike the real SDK, whose rendering of a served template
     * can fail.
     */
    public void render() {
        StandInAds.post(live(() -> listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight)));
    }

    public View getExpressAdView() {
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dialog = StandInAds.dialog(activity, view, null, live(() -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        }));
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void close() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislike != null) {
            dislike.onSelected(0, FILTER_WORDS.get(0).getName());
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Runnable live(Runnable task) {
        return () -> {
            if (!destroyed) {
                task.run();
            }
        };
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
