/*
 * Full-screen video page: shows the "thumbnailUrl" poster until the "videoUrl" video is ready,
 * then plays the video with playback controls.
 */
package com.brirator.framework.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        final VideoView videoView = new VideoView(this);
        final ImageView thumbnailView = new ImageView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The thumbnail is added after the video, so in the FrameLayout it draws on top and hides
        // the video until it is made GONE.
        layout.addView(thumbnailView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // Any failure while loading the poster is swallowed, so the page still plays the video,
        // with an empty poster.
        try {
            Glide.with(this).load(getIntent().getStringExtra("thumbnailUrl")).into(thumbnailView);
        } catch (Throwable e) {
        }

        videoView.setMediaController(new MediaController(this));
        // Runs once the player has the video ready: hiding the poster first uncovers the video
        // just as playback starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumbnailView.setVisibility(View.GONE);
                videoView.start();
            }
        });
        // Setting the URI starts preparing the video, which is why the prepared listener is
        // registered before this line.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
    }
}
