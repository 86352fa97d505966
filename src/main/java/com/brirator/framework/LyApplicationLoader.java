/*
 * Forwards Application lifecycle calls to LyPlugin, the LySdk singleton and a fixed list of
 * BaseManager singletons, and tracks foreground and background transitions. The host is expected
 * to call attachBaseContext before onCreate, matching the platform order: managers are initialized
 * in the first and receive applicationOnCreate in the second. In a secondary process the list is
 * cleared at the end of onCreate. In the main process an activity lifecycle callback counts
 * started activities in mRefCount and notifies managers and LySdk when that count moves between 0
 * and 1.
 */
package com.brirator.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.brirator.framework.ads.AdManager;
import com.brirator.framework.analytics.AnalyticsManager;
import com.brirator.framework.base.BaseManager;
import com.brirator.framework.crash.CrashManager;
import com.brirator.framework.market.MarketManager;
import com.brirator.framework.pay.PayManager;
import com.brirator.framework.share.ShareManager;
import com.brirator.framework.utils.AppUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

public class LyApplicationLoader {
    /**
     * Registration order here is the order in which every loop below initializes and notifies the
     * managers.
     */
    protected static List<BaseManager> mManagerList = new ArrayList<BaseManager>() {{
        add(AnalyticsManager.getInstance());
        add(CrashManager.getInstance());
        add(MarketManager.getInstance());
        add(AdManager.getInstance());
        add(PayManager.getInstance());
        add(ShareManager.getInstance());
    }};

    /**
     * LyPlugin runs first, so its plugin setup is done before LySdk and any manager see the base
     * context.
     */
    public static void attachBaseContext(Application application, Context base) {
        LyPlugin.attachBaseContext(application, base);
        LySdk.getInstance().applicationAttachBaseContext(application, base);
        for (BaseManager baseManager : mManagerList) {
            // In the main process every manager is initialized; in a secondary process only those
            // reporting isSupportMultipleProcess are.
            if (AppUtils.isMainProcess() || baseManager.isSupportMultipleProcess()) {
                baseManager.init(application);
                baseManager.applicationAttachBaseContext(application, base);
            }
        }
    }

    public static void onCreate(Application application) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("x5", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("x5", "onCoreInitFinished");
            }
        };
        QbSdk.initX5Environment(application.getApplicationContext(), cb);

        LyPlugin.onCreate(application);
        LySdk.getInstance().applicationOnCreate(application);
        for (BaseManager baseManager : mManagerList) {
            // The condition reduces to being the main process, so secondary processes skip
            // applicationOnCreate even for managers that support multiple processes.
            if (AppUtils.isMainProcess() && (AppUtils.isMainProcess() || baseManager.isSupportMultipleProcess())) {
                baseManager.applicationOnCreate(application);
            }
        }
        // This empties the shared static list, so any later iteration of mManagerList in a
        // secondary process reaches no manager.
        if (!AppUtils.isMainProcess()) {
            mManagerList.clear();
        }
        if (AppUtils.isMainProcess()) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Only the first started activity, with the count at 0, can trigger
                    // foreground; switching from activity A to B starts B before A stops, so the
                    // count goes 1, 2, 1 and nothing fires.
                    if (mRefCount == 0 && !isBackground(activity)) {
                        mIsBackground = false;
                        for (BaseManager baseManager : mManagerList) {
                            baseManager.onBecameForeground();
                        }

                        LySdk.getInstance().onBecameForeground();
                    }

                    mRefCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Decrementing before the test lets the last stop bring the count to 0; the
                    // importance check keeps a 0 count from reporting background while the process
                    // is still marked foreground.
                    mRefCount--;
                    if (mRefCount == 0 && isBackground(activity)) {
                        mIsBackground = true;
                        for (BaseManager baseManager : mManagerList) {
                            baseManager.onBecameBackground();
                        }

                        LySdk.getInstance().onBecameBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * Memory and configuration callbacks go only to LyPlugin; LySdk and the managers are not
     * notified here.
     */
    public static void onLowMemory(Application application) {
        LyPlugin.onLowMemory(application);
    }

    public static void onTrimMemory(Application application, int level) {
        LyPlugin.onTrimMemory(application, level);
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        LyPlugin.onConfigurationChanged(application, newConfig);
    }

    /**
     * Matches the process whose name equals the package name and reports background for any
     * importance other than IMPORTANCE_FOREGROUND; with no matching entry it returns false, i.e.
     * foreground.
     */
    private static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Count of started but not yet stopped activities in the main process, changed only by the
     * lifecycle callback.
     */
    protected static int mRefCount;
    /**
     * Starts true, so the app counts as background until the first activity start sets it false.
     */
    public static boolean mIsBackground = true;
}
