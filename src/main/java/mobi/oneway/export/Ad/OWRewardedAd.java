package mobi.oneway.export.Ad;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.c.SdkConstants;

/**
 * The shell of the plugin's rewarded video ad: the plugin loads it once configured.
 */
public class OWRewardedAd {
    private OWRewardedAd() {
    }

    public static void init(OWRewardedAdListener listener) {
        OnewaySdk.initAd(SdkConstants.rewardedAdClassName, SdkConstants.rewardedAdListenerClassName, listener);
    }

    public static boolean isReady() {
        return OnewaySdk.isAdReady(SdkConstants.rewardedAdClassName);
    }

    public static void show(Activity activity, String tag) {
        OnewaySdk.showAd(SdkConstants.rewardedAdClassName, activity, tag);
    }
}
