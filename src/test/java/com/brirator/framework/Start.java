/*
 * The start command (see README): runs the program under Robolectric from its manifest, the
 * Application and then the launcher activity, with the engine stand-in (libbrirator) and the
 * stand-in server; makes, as the engine would, its first calls into Java; and prints what the
 * engine received. Not a test (surefire runs it only when asked: -Dtest=Start).
 */
package com.brirator.framework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.analytics.JniAnalyticsManager;
import com.brirator.framework.pay.JniPayManager;
import com.brirator.framework.sdk.JniSdkManager;
import com.brirator.framework.utils.SysConfigNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import standin.Engine;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Launcher: " + launcher.getName());

        // The engine's first calls into Java.
        System.out.println("initProperties: " + SysConfigNative.initProperties());
        System.out.println("getWritablePath: " + JniSdkManager.getWritablePath());
        System.out.println("isExitGame: " + JniSdkManager.isExitGame() + ", isMoreGame: " + JniSdkManager.isMoreGame()
                + ", isPay: " + JniPayManager.isPay() + ", getPayOperator: " + JniPayManager.getPayOperator());
        JniAnalyticsManager.eventNumLabel("game_start", "launcher");
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", "GDTAds");
        ad.put("adType", "banner");
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", "1001");
        JniAdManager.loadAd(1, ad);
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("id", "1");
        pay.put("productId", "coins_100");
        JniPayManager.pay(pay);
        JniSdkManager.doGetAntiAddictionInfo();
        shadowOf(getMainLooper()).idle();

        System.out.println("The engine received:");
        for (String call : Engine.received()) {
            System.out.println("  " + call);
        }
    }
}
