/*
 * Registers a native splash ad in a static list and starts an activity for it, chosen by screen
 * orientation, passing the ad's numeric id as the "id" extra. fetchNativeSplash hands an entry out
 * once and removes it, so each shown splash can be claimed a single time.
 */
package com.brirator.framework.ads.internal;

import android.content.Context;
import android.content.Intent;

import com.brirator.framework.ads.INativeAd;
import com.brirator.framework.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeSplash {
    private static List<NativeSplash> sNativeSplashList = new ArrayList<>();

    /**
     * Running counter; each new instance takes the next value as its id, so the first gets 1 and
     * the second 2.
     */
    private static int sCount = 0;

    int id;

    INativeAd mNativeAd;
    NativeSplashListener mAdListener;

    public NativeSplash(Context context, INativeAd nativeAd, NativeSplashListener adListener) {
        sCount++;
        this.id = sCount;
        this.mNativeAd = nativeAd;
        this.mAdListener = adListener;
    }

    public static NativeSplash fetchNativeSplash(int id) {
        synchronized (sNativeSplashList) {
            Iterator<NativeSplash> nativeSplashIterator = sNativeSplashList.iterator();
            while (nativeSplashIterator.hasNext()) {
                NativeSplash nativeSplash = nativeSplashIterator.next();
                if (nativeSplash.getId() == id) {
                    // Because the entry is removed, a second fetch with the same id returns null.
                    nativeSplashIterator.remove();
                    return nativeSplash;
                }
            }
            return null;
        }
    }

    public int getId() {
        return this.id;
    }

    public void show(Context context) {
        synchronized (sNativeSplashList) {
            // The entry is listed before startActivity is called, so fetchNativeSplash with this
            // id already succeeds when the intent is delivered.
            sNativeSplashList.add(this);
            Intent intent;
            if (AppUtils.isScreenLandScape(context)) {
                intent = new Intent(context, NativeSplashActivityLandscape.class);
            } else {
                intent = new Intent(context, NativeSplashActivityPortrait.class);
            }
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
