/*
 * Receives the interstitial image ad's events and adds nothing to AdMonitor.
 */
package mobi.oneway.export.AdListener;

public interface OWInterstitialImageAdListener extends AdMonitor {
}
