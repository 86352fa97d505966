/*
 * Static entry points for the interstitial video ad. Each one passes this ad's plugin class names
 * from SdkConstants to OnewaySdk's reflective helpers. init hands over the listener that receives
 * the ad's events.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.c.SdkConstants;

/**
 * The shell of the plugin's interstitial video ad: the plugin loads it once configured.
 */
public class OWInterstitialAd {
    /**
     * Not instantiable; only the static methods are used.
     */
    private OWInterstitialAd() {
    }

    public static void init(OWInterstitialAdListener listener) {
        OnewaySdk.initAd(SdkConstants.interstitialAdClassName, SdkConstants.interstitialAdListenerClassName, listener);
    }

    public static boolean isReady() {
        // Returns false when the plugin call fails, because OnewaySdk turns a failed call into
        // null.
        return OnewaySdk.isAdReady(SdkConstants.interstitialAdClassName);
    }

    public static void show(Activity activity, String tag) {
        OnewaySdk.showAd(SdkConstants.interstitialAdClassName, activity, tag);
    }
}
