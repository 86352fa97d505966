/*
 * Stand-in for the Oneway plugin's rewarded video ad (rules in FullScreenAd and OnewaySdk).
 */
package mobi.oneway.sdk;

import android.app.Activity;

public final class OWRewardedAd {
    static final FullScreenAd AD = new FullScreenAd("Oneway stand-in rewarded video", true);

    private OWRewardedAd() {
    }

    public static void init(OWRewardedAdListener listener) {
        AD.init(listener);
    }

    public static boolean isReady() {
        return AD.isReady();
    }

    public static void show(Activity activity, String tag) {
        AD.show(activity, tag);
    }
}
