/*
 * Stand-in for the Oneway plugin's interstitial video ad (rules in FullScreenAd and OnewaySdk).
 */
package mobi.oneway.sdk;

import android.app.Activity;

public final class OWInterstitialAd {
    static final FullScreenAd AD = new FullScreenAd("Oneway stand-in interstitial video", true);

    private OWInterstitialAd() {
    }

    public static void init(OWInterstitialAdListener listener) {
        AD.init(listener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity, String tag) {
        AD.show(activity, tag);
    }
}
