/*
 * Stand-in for the Mintegral ad SDK's native ad loader: load posts "ad_num" (default 1) local
 * campaigns for "unit_id", reporting as adSource the added template's type (0 without one).
 * Rules: standin.ads.StandInAds.
 */
package com.mintegral.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import standin.ads.StandInAds;

public class MtgNativeHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private int adSource;
    private boolean released;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void addTemplate(NativeListener.Template template) {
        adSource = template.type;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Object count = properties.get("ad_num");
        StandInAds.answer(StandInAds.refusal((String) properties.get("unit_id")), code -> {
            if (!released) {
                listener.onAdLoadError(StandInAds.describe(code));
            }
        }, () -> {
            if (!released) {
                // Local campaigns here, and onAdFramesLoaded is never called; the real SDK fetches
                // campaigns from its ad server.
                listener.onAdLoaded(StandInAds.ads(count instanceof Integer ? (Integer) count : 1, Campaign::new), adSource);
            }
        });
    }

    public void registerView(View view, Campaign campaign) {
        view.setOnClickListener(v -> {
            if (!released) {
                listener.onAdClick(campaign);
            }
        });
        StandInAds.onShown(view, () -> {
            if (!released) {
                listener.onLoggingImpression(adSource);
            }
        });
    }

    public void release() {
        released = true;
    }
}
