/*
 * Stand-in for the GDT ad SDK's native video ad loader: loadAD(count) posts count local video ads.
 * Rules: standin.ads.StandInAds.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

import standin.ads.StandInAds;

public class NativeMediaAD {
    private final String appId;
    private final String posId;
    private final NativeMediaADListener listener;

    /**
     * The context goes unused in this stub; the real GDT loader needs it to request video ads.
     */
    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StandInAds.answer(StandInAds.refusal(appId, posId), code -> listener.onNoAD(new AdError(code, StandInAds.describe(code))),
                () -> listener.onADLoaded(StandInAds.ads(count, i -> new NativeMediaADData(listener, i))));
    }

    public interface NativeMediaADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeMediaADData> ads);

        void onADStatusChanged(NativeMediaADData ad);

        void onADError(NativeMediaADData ad, AdError error);

        void onADClicked(NativeMediaADData ad);

        void onADExposure(NativeMediaADData ad);

        void onADVideoLoaded(NativeMediaADData ad);
    }
}
