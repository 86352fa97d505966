/*
 * Relays an Activity's lifecycle callbacks to the framework: each static onX method walks the
 * shared LyApplicationLoader.mManagerList in list order and calls the matching activityOnX on
 * every BaseManager, with LySdk.getInstance() notified first on create and last on destroy. It
 * also hands out rising request codes for starting activities and holds one replaceable
 * splash-removal callback, while splash-screen state goes to native code through JniSdkManager.
 */
package com.brirator.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brirator.framework.base.BaseManager;
import com.brirator.framework.sdk.JniSdkManager;

public class LyActivityLoader {

    /**
     * Starts at 1000 and rises by one on each getNewStartActivityRequestCode call.
     */
    private static int mStartActivityRequestCode = 1000;
    private static Runnable mRemoveSplashScreenAction;

    /**
     * Post-increment returns the old value: the first call gives 1000, the second 1001. After
     * Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
     */
    public static int getNewStartActivityRequestCode() {
        return mStartActivityRequestCode++;
    }

    public static void removeSplashScreen() {
        // Reads the field once into a local so the null check and the run use the same reference
        // even if setRemoveSplashScreenAction replaces it in between; the action stays registered,
        // so each call runs it again.
        Runnable action = mRemoveSplashScreenAction;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Replaces any earlier action; passing null makes removeSplashScreen do nothing.
     */
    public static void setRemoveSplashScreenAction(Runnable runnable) {
        mRemoveSplashScreenAction = runnable;
    }

    public static void setSplashScreen(boolean isShow) {
        JniSdkManager.nativeSetSplashScreen(isShow);
    }

    public static void onSplashScreenFinish() {
        JniSdkManager.nativeOnSplashScreenFinish();
    }

    public static void onCreate(Activity activity) {
        // LySdk hears of creation before any manager, and onDestroy calls it after all managers,
        // so manager callbacks sit between the SDK's create and destroy calls.
        LySdk.getInstance().activityOnCreate(activity);
        // An exception thrown by one manager ends the loop, so later managers in the list miss
        // that callback; this holds for every relay in this class.
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnCreate(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnPause(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnDestroy(activity);
        }
        LySdk.getInstance().activityOnDestroy(activity);
    }

    public static void onStart(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnStart(activity);
        }
    }

    public static void onRestart(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnRestart(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnStop(activity);
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnNewIntent(activity, intent);
        }
    }

    public static void onBackPressed(Activity activity) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnBackPressed(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnConfigurationChanged(activity, newConfig);
        }
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    public static void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnRestoreInstanceState(activity, savedInstanceState);
        }
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        for (BaseManager manage : LyApplicationLoader.mManagerList) {
            manage.activityOnSaveInstanceState(activity, outState);
        }
    }

}
