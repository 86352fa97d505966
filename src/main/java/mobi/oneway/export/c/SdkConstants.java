/*
 * Holds the fixed strings the shell relies on. These are the configuration and diagnosis
 * endpoints, the local directory and file names for the plugin, and the fully qualified names of
 * classes expected inside the plugin jar.
 */
package mobi.oneway.export.c;

public class SdkConstants {

    // Constants
    public final static String sdkConfigUrl = "https://ads.example/sdkConfig";
    /**
     * POST target for ErrorReporter's JSON error reports.
     */
    public final static String diagnosisUrl = "https://ads.example/diagnosis";
    public final static String pluginDirName = "plugin";
    public final static String optDirName = "opt";
    /**
     * Name of the plugin jar, returned by PluginNames.getPluginFileName.
     */
    public final static String pluginFileName = "OnewaySdk.jar";

    // Plugin class names
    public final static String onewaySdkClassName = "mobi.oneway.sdk.OnewaySdk";
    /**
     * These names are strings rather than class literals, so this shell compiles without the
     * plugin classes. Each must match a class inside the plugin jar exactly.
     */
    public final static String splashAdClassName = "mobi.oneway.sdk.OWSplashAd";

    public final static String rewardedAdClassName = "mobi.oneway.sdk.OWRewardedAd";
    public final static String interstitialImageAdClassName = "mobi.oneway.sdk.OWInterstitialImageAd";

    public final static String interstitialAdClassName = "mobi.oneway.sdk.OWInterstitialAd";
    public final static String metaDataClassName = "mobi.oneway.sdk.data.MetaData";
    public final static String rewardedAdListenerClassName = "mobi.oneway.sdk.OWRewardedAdListener";
    public final static String bannerAdListenerClassName = "mobi.oneway.sdk.OWBannerAdListener";
    public final static String interstitialAdListenerClassName = "mobi.oneway.sdk.OWInterstitialAdListener";
    public final static String interstitialImageAdListenerClassName = "mobi.oneway.sdk.OWInterstitialImageAdListener";
    public final static String splashAdListenerClassName = "mobi.oneway.sdk.OWSplashAdListener";
    public final static String adShowActivityClassName = "mobi.oneway.sdk.AdShowActivity";
}
