package cn.m4399.ad.api;

import android.app.Activity;

/**
 * A loaded ad, ready to show.
 */
public interface Advert {
    void show(Activity activity, AdListener listener);

    void dismiss();
}
