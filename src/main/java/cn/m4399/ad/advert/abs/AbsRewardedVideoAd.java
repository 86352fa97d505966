/*
 * Builds a non-cancelable dialog with the video centred, the material's action view along the
 * bottom and a close button hidden at the top end, then starts the video and reports the
 * impression. The completion listener sends the end event and reveals the close button, while the
 * error listener reports the error and dismisses. Both of them, and the dismiss listener, use
 * mListener, which onShown sets at the end of show; dismiss also needs the dialog that show
 * creates.
 */
package cn.m4399.ad.advert.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;
import cn.m4399.ad.core.AdDelegate;
import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.ad.model.material.AdMaterial;

/**
 * A rewarded video ad: it plays the video full screen over the activity, and only once the video
 * has ended can it be closed. Its trackers hear of the start (20) and of the end (21, with the
 * time played, the video's length and the start and end times in seconds).
 */
public class AbsRewardedVideoAd extends AdDelegate implements Advert {
    private Dialog mDialog;
    /**
     * Monotonic start time in milliseconds, from which the end event's play time is measured;
     * mStartTime below is the wall-clock start in seconds.
     */
    private long mStartedAt;
    private long mStartTime;

    @Override
    public void show(Activity activity, AdListener listener) {
        // The listener must be a VideoAdListener; any other AdListener makes this cast throw
        // ClassCastException.
        final VideoAdListener videoListener = (VideoAdListener) listener;
        boolean statusBar = AdEnvironment.getInstance().getOptions().hasStatusBar();
        // With the status bar option on (the AdOptions default), the dialog keeps the status bar;
        // otherwise it is full screen.
        mDialog = new Dialog(activity, statusBar ? android.R.style.Theme_Black_NoTitleBar
                : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The back key cannot close the dialog, so before the video ends it closes only through an
        // error or a call to dismiss.
        mDialog.setCancelable(false);

        FrameLayout root = new FrameLayout(activity);
        VideoView video = new VideoView(activity);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(makeActionView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        final Button close = new Button(activity);
        close.setText(R.string.m4399ad_action_close);
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mDialog.setContentView(root);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onAdDismissed();
            }
        });
        videoListener.onVideoPlayerCreated();

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Bundle end = new Bundle();
                // Whole seconds, truncated: started at 5000 ms and completed at 35999 ms gives
                // (35999 - 5000) / 1000 = 30.
                end.putString("playTime", String.valueOf((SystemClock.elapsedRealtime() - mStartedAt) / 1000));
                end.putString("duration", String.valueOf(mMaterial.getDuration()));
                end.putString("startTime", String.valueOf(mStartTime));
                end.putString("endTime", String.valueOf(System.currentTimeMillis() / 1000));
                track(21, end);
                videoListener.onVideoPlayCompleted();
                close.setVisibility(View.VISIBLE);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mListener.onAdError("Video playback failed: " + what + ", " + extra);
                dismiss();
                // Returning true marks the error as handled, so the VideoView neither shows its
                // own error dialog nor calls the completion listener.
                return true;
            }
        });
        video.setVideoURI(Uri.parse(mMaterial.getVideoUrl()));
        mDialog.show();
        video.start();

        // The start times are taken after start(), just before the start event is tracked.
        mStartedAt = SystemClock.elapsedRealtime();
        mStartTime = System.currentTimeMillis() / 1000;
        track(20, new Bundle());
        videoListener.onVideoPlayStart();
        onShown(activity, listener);
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Prototype extends AdArchetype {

        @Override
        public Advert incubate(AdMaterial adMaterial) {
            // Each call makes a new advert bound to the given material, so one prototype can make
            // an advert for each load.
            AbsRewardedVideoAd advert = new AbsRewardedVideoAd();
            advert.bindMaterial(adMaterial);
            return advert;
        }

        @Override
        public Prototype withRequest(AdRequest request) {
            super.withRequest(request);
            return this;
        }

        @Override
        public Prototype withUnitId(String unitId) {
            super.withUnitId(unitId);
            return this;
        }
    }
}
