/*
 * Static entry points for the interstitial image ad. Each one forwards to OnewaySdk with this ad's
 * plugin class and listener class names, so the calls work like those of the other full-screen
 * ads.
 */
package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.c.SdkConstants;

/**
 * The shell of the plugin's interstitial image ad: the plugin loads it once configured.
 */
public class OWInterstitialImageAd {
    private OWInterstitialImageAd() {
    }

    public static void init(OWInterstitialImageAdListener listener) {
        OnewaySdk.initAd(SdkConstants.interstitialImageAdClassName, SdkConstants.interstitialImageAdListenerClassName, listener);
    }

    public static boolean isReady() {
        // Returns true only when the plugin returns Boolean.TRUE; a failed call or a missing class
        // yields false.
        return OnewaySdk.isAdReady(SdkConstants.interstitialImageAdClassName);
    }

    public static void show(Activity activity, String tag) {
        OnewaySdk.showAd(SdkConstants.interstitialImageAdClassName, activity, tag);
    }
}
