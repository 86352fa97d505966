/*
 * Stand-in for the Oneway ad plugin (mobi.oneway.sdk, the vendor's ad SDK that the mobi.oneway.export
 * shell downloads and loads by class name): the ad service is not rebuilt. configure(publishId)
 * loads one local ad of each full-screen kind; a publish id that starts with "nofill" gets none.
 * The plugin's errors and close types are plain names (NO_FILL, SHOW_ERROR; COMPLETED, SKIPPED),
 * which the shell maps to its enums. Posting, no-fill and show rules: standin.ads.StandInAds.
 */
package mobi.oneway.sdk;

import android.content.Context;

public final class OnewaySdk {
    static String publishId;

    private OnewaySdk() {
    }

    public static void configure(Context context, String publishId) {
        OnewaySdk.publishId = publishId;
        OWRewardedAd.AD.load();
        OWInterstitialAd.AD.load();
        OWInterstitialImageAd.AD.load();
    }
}
