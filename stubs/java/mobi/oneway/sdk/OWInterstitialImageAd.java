/*
 * Stand-in for the Oneway plugin's interstitial image ad (rules in FullScreenAd and OnewaySdk).
 */
package mobi.oneway.sdk;

import android.app.Activity;

public final class OWInterstitialImageAd {
    static final FullScreenAd AD = new FullScreenAd("Oneway stand-in interstitial image", false);

    private OWInterstitialImageAd() {
    }

    public static void init(OWInterstitialImageAdListener listener) {
        AD.init(listener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity, String tag) {
        AD.show(activity, tag);
    }
}
