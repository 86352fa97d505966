/*
 * Stand-in for the GDT ad SDK's express ad loader: loadAD(count) posts count local ad views. Rules:
 * standin.ads.StandInAds.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

import standin.ads.StandInAds;

public class NativeExpressAD {
    private final Context context;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;

    /**
     * The size argument is dropped here, so each local express ad takes whatever size its
     * container gives it, while the real loader asks for and renders ads at the given size.
     */
    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        StandInAds.answer(StandInAds.refusal(appId, posId), code -> listener.onNoAD(new AdError(code, StandInAds.describe(code))),
                () -> listener.onADLoaded(StandInAds.ads(count, i -> new NativeExpressADView(context, listener, "GDT stand-in express ad " + i))));
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
