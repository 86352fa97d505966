/*
 * Stand-in for the TouTiao ad SDK's native ad: the caller's registered views report clicks (creative
 * views: creative clicks); the container reports the show once attached.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import standin.ads.StandInAds;

public class TTNativeAd extends StandInAd {
    TTNativeAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fixed text here; the real SDK returns the served ad's own description.
     */
    public String getDescription() {
        return "A local ad of the TouTiao stand-in";
    }

    /**
     * A bundled asset here, not the served ad's icon as in the real SDK.
     */
    public TTImage getIcon() {
        return new TTImage(StandInAds.assets(SDK, "icon.png"));
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(StandInAds.assets(SDK, "image.png")));
    }

    public int getInteractionType() {
        return type;
    }

    /** The dislike view is not used: the callers pass none. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, AdInteractionListener listener) {
        for (View view : clickViews != null ? clickViews : Collections.<View>emptyList()) {
            view.setOnClickListener(v -> {
                listener.onAdClicked(v, this);
                clicked();
            });
        }
        for (View view : creativeViews != null ? creativeViews : Collections.<View>emptyList()) {
            view.setOnClickListener(v -> {
                listener.onAdCreativeClick(v, this);
                clicked();
            });
        }
        StandInAds.onShown(container, () -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
