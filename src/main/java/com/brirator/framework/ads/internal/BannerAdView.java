/*
 * FrameLayout subclass adding no behaviour beyond the context-only constructor.
 */
package com.brirator.framework.ads.internal;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context) {
        super(context);
    }

}
