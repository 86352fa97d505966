/*
 * Stand-in for the Oneway plugin's splash listener.
 */
package mobi.oneway.sdk;

public interface OWSplashAdListener {
    void onAdShow();

    void onAdClick();

    void onAdFinish();

    void onAdError(String error, String message);
}
