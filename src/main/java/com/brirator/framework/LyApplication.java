/*
 * The app's Application (named in the manifest): hands its callbacks to LyApplicationLoader, which
 * starts the framework, its managers and the native engine.
 */
package com.brirator.framework;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class LyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LyApplicationLoader.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LyApplicationLoader.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LyApplicationLoader.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LyApplicationLoader.onTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LyApplicationLoader.onConfigurationChanged(this, newConfig);
    }
}
