/*
 * Builds the text of failure callbacks; for example getAdLoadFailedMessage("Splash", 5004, "no
 * fill") gives "Splash ad load failed: [5004] no fill".
 */
package com.elvatix.adunion.exception;

/**
 * The messages that the failure callbacks carry.
 */
public final class AdErrors {
    private AdErrors() {
    }

    /**
     * Same text as the three-argument form, without the bracketed code.
     */
    public static String getAdLoadFailedMessage(String kind, String message) {
        return kind + " ad load failed: " + message;
    }

    public static String getAdLoadFailedMessage(String kind, int code, String message) {
        return kind + " ad load failed: [" + code + "] " + message;
    }

    public static String getPlatformNoAd(String className) {
        return "no ad, the platform's SDK is missing (" + className + ")";
    }

    public static String getNoPlatformFound(String platformId) {
        return "No ad platform found for channel " + platformId;
    }
}
