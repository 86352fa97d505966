/*
 * Contract every splash platform adapter implements: load and show a splash in a container, report
 * through the listener, and take the AdLifecycle hooks.
 */
package com.elvatix.adunion.splash2;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatix.adunion.base.AdLifecycle;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuSplashAdListener;

public interface SplashApi extends AdLifecycle {
    void loadSplash(Activity activity, ViewGroup container, AdPosition position, OnAuSplashAdListener listener);
}
