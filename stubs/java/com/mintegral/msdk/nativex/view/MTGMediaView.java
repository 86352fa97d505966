/*
 * Stand-in for the Mintegral ad SDK's video view (named in layouts): a plain label of the video.
 */
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mintegral.msdk.out.Campaign;

public class MTGMediaView extends FrameLayout {
    public MTGMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(Campaign campaign) {
        TextView video = new TextView(getContext());
        video.setText("▶ " + campaign.getAppName());
        removeAllViews();
        addView(video);
    }
}
