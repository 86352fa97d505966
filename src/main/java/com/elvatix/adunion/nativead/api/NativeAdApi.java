/*
 * Contract for a native ad platform: preload fetches an ad and reports results through the
 * listener, and onAdDestroy releases what the platform holds.
 */
package com.elvatix.adunion.nativead.api;

import android.app.Activity;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;

public interface NativeAdApi{

    void preload(Activity activity,AdPosition position, NativeAdSize adSize,AuNativeAdListener listener);
    void onAdDestroy();


}
