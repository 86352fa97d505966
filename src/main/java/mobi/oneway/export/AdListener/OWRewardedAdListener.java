/*
 * Receives the rewarded video ad's events and adds nothing to AdMonitor.
 */
package mobi.oneway.export.AdListener;

public interface OWRewardedAdListener extends AdMonitor {
}
