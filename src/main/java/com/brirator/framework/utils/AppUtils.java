/*
 * App-wide helpers over the context given at start: whether this is the app's main process,
 * whether the app is in the background, the screen orientation, and dp/px conversion.
 */
package com.brirator.framework.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;

import com.brirator.framework.LyApplicationLoader;

public class AppUtils {
    /**
     * Set by init; every method here except isScreenLandScape and isBackground reads it, so init
     * must run before them.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static boolean isMainProcess() {
        String processName = null;
        // From Android 9 the name comes straight from Application; before that it is found by
        // matching this pid in the running process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    processName = process.processName;
                }
            }
        }
        // Calling equals on the package name means a null process name, when no pid matched, gives
        // false instead of throwing.
        return mContext.getPackageName().equals(processName);
    }

    public static boolean isBackground() {
        // Reads the flag that LyApplicationLoader keeps; nothing here updates it.
        return LyApplicationLoader.mIsBackground;
    }

    public static boolean isScreenLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenPortrait() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
