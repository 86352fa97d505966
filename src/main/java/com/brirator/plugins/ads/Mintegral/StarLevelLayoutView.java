/*
 * Draws a row of five star images, with the first ones filled up to a given level and the rest
 * empty; the native interstitial passes it the campaign rating.
 */
package com.brirator.plugins.ads.Mintegral;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirator.framework.plugins.MintegralAds.R;

public class StarLevelLayoutView extends LinearLayout {

    public StarLevelLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarLevelLayoutView(Context context) {
        super(context);
    }

    public StarLevelLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Clears old stars first, so repeated calls do not stack rows. A level of 0 is treated as 5,
     * so an unrated campaign shows full stars. For example, 3 gives three filled stars then two
     * empty ones, anything above 5 fills all five, and a negative level leaves all five empty.
     */
    public void setRating(int level) {
        this.removeAllViews();
        if (level == 0) {
            level = 5;
        }
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(getContext());
            LayoutParams lay = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i < level) {
                star.setImageResource(R.drawable.mintegral_demo_star_sel);
            } else {
                star.setImageResource(R.drawable.mintegral_demo_star_nor);
            }
            this.addView(star, lay);
        }
    }
}
