/*
 * Stand-in for the TouTiao ad SDK's control of a download ad's download (see TTFeedAd).
 */
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    void changeDownloadStatus();

    void cancelDownload();
}
