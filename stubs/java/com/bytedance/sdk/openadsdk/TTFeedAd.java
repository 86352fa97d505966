/*
 * Stand-in for the TouTiao ad SDK's feed ad: one large image (image mode 3), or the image mode N
 * that the code id names as "mode<N>" (2 small image, 4 three images, 5 video, 16 upright image);
 * a video ad's view is a plain text view that plays nothing. For a download ad, a status change
 * reports the download paused, a cancel reports it idle.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ads.StandInAds;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(Context context, AdSlot slot, String title) {
        super(context, slot, title);
    }

    public int getImageMode() {
        Matcher mode = Pattern.compile("mode(\\d+)").matcher(slot.codeId);
        return mode.find() ? Integer.parseInt(mode.group(1)) : 3;
    }

    @Override
    public List<TTImage> getImageList() {
        if (getImageMode() != 4) {
            return super.getImageList();
        }
        return StandInAds.ads(3, i -> new TTImage(StandInAds.assets(SDK, "image" + i + ".png")));
    }

    public String getSource() {
        return "TouTiao stand-in";
    }

    public View getAdView() {
        TextView view = new TextView(context);
        view.setText(title);
        return view;
    }

    public void setVideoAdListener(VideoAdListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, TTNativeAd.AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /** The stand-in's download needs no activity. */
    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        download = listener;
    }

    public DownloadStatusController getDownloadStatusController() {
        return new DownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                if (download != null) {
                    download.onDownloadPaused(0, 0, PACKAGE_FILE, title);
                }
            }

            @Override
            public void cancelDownload() {
                if (download != null) {
                    download.onIdle();
                }
            }
        };
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
