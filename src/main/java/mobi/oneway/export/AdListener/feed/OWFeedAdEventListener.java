/*
 * Per-ad events of a loaded feed ad: a click and an exposure.
 */
package mobi.oneway.export.AdListener.feed;

import mobi.oneway.export.feed.IFeedAd;

public interface OWFeedAdEventListener {
    void onClicked(IFeedAd ad);

    void onExposured(IFeedAd ad);
}
