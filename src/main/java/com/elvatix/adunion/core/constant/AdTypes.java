package com.elvatix.adunion.core.constant;

/**
 * The ad types of the config's adInfo: "1" banner, "2" splash, "3" interstitial, "4" native,
 * "5" rewarded video.
 */
public final class AdTypes {
    public static final String BANNER = "1";
    public static final String SPLASH = "2";
    public static final String INTERSTITIAL = "3";
    public static final String NATIVE = "4";
    public static final String VIDEO = "5";

    private AdTypes() {
    }

    public static String[] getAdTypes() {
        return new String[]{BANNER, SPLASH, INTERSTITIAL, NATIVE, VIDEO};
    }
}
