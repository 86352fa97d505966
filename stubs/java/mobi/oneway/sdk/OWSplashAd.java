/*
 * Stand-in for the Oneway plugin's splash: show posts a local splash into the container (none for a
 * refused publisher), which ends StandInAds.SPLASH_MS after it shows or by its "×"; it never times out.
 */
package mobi.oneway.sdk;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.ads.StandInAds;

public final class OWSplashAd {
    private OWSplashAd() {
    }

    public static void show(ViewGroup container, OWSplashAdListener listener, long timeoutMs) {
        StandInAds.answer(StandInAds.refusal(OnewaySdk.publishId), code -> {
        }, () -> {
            boolean[] ended = {false};
            Runnable finish = () -> {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onAdFinish();
                }
            };
            FrameLayout view = StandInAds.fill(new FrameLayout(container.getContext()), "Oneway stand-in splash", () -> {
            }, finish);
            StandInAds.onShown(view, () -> StandInAds.post(finish, StandInAds.SPLASH_MS));
            container.addView(view);
        });
    }
}
