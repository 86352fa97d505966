/*
 * Stand-in for the Oneway plugin's splash: show posts a local splash into the container (or the
 * NO_FILL error), which ends StandInAds.SPLASH_MS after it shows or by its "×"; it never times out.
 */
package mobi.oneway.sdk;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public final class OWSplashAd {
    private OWSplashAd() {
    }

    public static void show(ViewGroup container, OWSplashAdListener listener, long timeoutMs) {
        StandInAds.answer(StandInAds.refusal(OnewaySdk.publishId), code -> listener.onAdError("NO_FILL", StandInAds.describe(code)), () -> {
            boolean[] ended = {false};
            Runnable finish = () -> {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onAdFinish();
                }
            };
            FrameLayout view = StandInAds.fill(new FrameLayout(container.getContext()), "Oneway stand-in splash", listener::onAdClick, finish);
            StandInAds.onShown(view, () -> {
                listener.onAdShow();
                StandInAds.post(finish, StandInAds.SPLASH_MS);
            });
            container.addView(view);
        });
    }
}
