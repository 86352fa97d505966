/*
 * Receives the interstitial video ad's events and adds nothing to AdMonitor.
 */
package mobi.oneway.export.AdListener;

public interface OWInterstitialAdListener extends AdMonitor {
}
