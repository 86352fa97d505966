package mobi.oneway.export.feed;

import android.view.ViewGroup;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;

/**
 * A feed ad of the plugin: handleAdEvent puts it in the container and reports its exposure and clicks.
 */
public interface IFeedAd {
    String getType();

    String getTitle();

    void handleAdEvent(ViewGroup container, OWFeedAdEventListener listener);
}
