/*
 * Stand-in for the Oneway plugin's listener type of one full-screen ad kind.
 */
package mobi.oneway.sdk;

public interface OWInterstitialImageAdListener extends OWAdListener {
}
