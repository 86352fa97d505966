/*
 * The framework's main-thread access: one Handler on the main looper, made by init (or on first
 * use), and runOnUiThread, which runs a task at once when called on the main thread and else posts it.
 */
package com.brirator.framework;

import android.os.Handler;
import android.os.Looper;

public class LyThread {
    private static Handler mHandler;

    public static void init() {
        getHandler();
    }

    public static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
