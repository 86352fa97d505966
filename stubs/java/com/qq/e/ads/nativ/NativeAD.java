/*
 * Stand-in for the GDT ad SDK's native ad loader: loadAD(count) posts count local ads. Rules:
 * standin.ads.StandInAds.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

import standin.ads.StandInAds;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    /**
     * The context goes unused in this stub; the real GDT loader needs it to request ads.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StandInAds.answer(StandInAds.refusal(appId, posId), code -> listener.onNoAD(new AdError(code, StandInAds.describe(code))),
                () -> listener.onADLoaded(StandInAds.ads(count, NativeADDataRef::new)));
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
