/*
 * Stand-in for the TouTiao ad SDK's ad internals, shared by its ads (rules: standin.ads.StandInAds).
 * A code id containing "download" makes a download ad (interaction type 4), else type 3 (a page).
 * A click on a download ad fetches its empty local package: active (0 of 0 bytes), then finished.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import standin.ads.StandInAds;

abstract class StandInAd {
    static final String SDK = "toutiao";
    static final String PACKAGE_FILE = "standin-ad.apk";
    /** The dislike reasons of every ad; the first is what its "×" reports. */
    static final List<FilterWord> FILTER_WORDS = Arrays.asList(new FilterWord("Not interested"), new FilterWord("Seen it too often"));

    final Context context;
    final AdSlot slot;
    final String title;
    final int type;
    TTAppDownloadListener download;

    StandInAd(Context context, AdSlot slot, String title) {
        this.context = context;
        this.slot = slot;
        this.title = title;
        this.type = slot.codeId.contains("download") ? 4 : 3;
    }

    void clicked() {
        if (type == 4 && download != null) {
            download.onDownloadActive(0, 0, PACKAGE_FILE, title);
            StandInAds.post(() -> download.onDownloadFinished(0, PACKAGE_FILE, title));
        }
    }
}
