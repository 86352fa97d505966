package com.valretix.platform.feed;

import com.valretix.ads.api.ValretixFeedAd;

import mobi.oneway.export.feed.IFeedAd;

/**
 * A Oneway feed ad as the Valretix SDK hands it on: it keeps its adapter and the Oneway ad, the
 * object that registerViewForInteraction is given back.
 */
public class OneWayFeedAd extends ValretixFeedAd {
    final OneWayFeedAdapter adapter;
    final IFeedAd feedAd;

    public OneWayFeedAd(OneWayFeedAdapter adapter, IFeedAd feedAd) {
        this.adapter = adapter;
        this.feedAd = feedAd;
    }
}
