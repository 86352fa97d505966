/*
 * Stand-in for the Oneway plugin's splash listener.
 */
package mobi.oneway.sdk;

public interface OWSplashAdListener {
    void onAdFinish();
}
