/*
 * The start command (see README): runs the program under Robolectric from its manifest, the
 * Application and then the launcher activity, with the engine stand-in (libbrirator) and the
 * stand-in server; makes, as the engine would, its first calls into Java; and prints what the
 * engine received. Not a test (surefire runs it only when asked: -Dtest=Start).
 */
package com.brirator.framework;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brirator.framework.ads.JniAdManager;
import com.brirator.framework.analytics.JniAnalyticsManager;
import com.brirator.framework.pay.JniPayManager;
import com.brirator.framework.sdk.JniSdkManager;
import com.brirator.framework.utils.SysConfigNative;
import com.brirator.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import cn.m4399.recharge.PaymentTesting;
import cn.m4399.recharge.ui.activity.RechargeActivity;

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
        // A banner of the GDT agent (the player has granted the permissions that GDT asks for).
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HashMap<String, Object> ad = new HashMap<>();
        ad.put("adAgentName", "GDT");
        ad.put("appId", "gdt-app");
        ad.put("appKey", "key");
        JniAdManager.initAdSource(ad);
        ad.put("adType", "banner");
        ad.put("adPositionName", "home");
        ad.put("adPlacementId", "gdt-banner");
        JniAdManager.loadAd(1, ad);
        shadowOf(getMainLooper()).idle();
        JniAdManager.openAd(1, "home");
        JniSdkManager.doGetAntiAddictionInfo();
        shadowOf(getMainLooper()).idle();
        // A pay request of the payment SDK's agent: the cashier opens, and the player leaves it unpaid.
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("id", "1");
        pay.put("payType", "m4399");
        pay.put("productName", "100 gems");
        pay.put("price", "10.00");
        JniPayManager.pay(pay);
        PaymentTesting.await(10, () -> shadowOf(application).peekNextStartedActivity() != null);
        Activity cashier = Robolectric.buildActivity(RechargeActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        System.out.println("Cashier: " + ((TextView) cashier.findViewById(R.id.sum)).getText() + " yuan, "
                + ((TextView) cashier.findViewById(R.id.subject)).getText());
        cashier.findViewById(R.id.sdk_cancel).performClick();
        shadowOf(getMainLooper()).idle();

        System.out.println("The engine received:");
        for (String call : Engine.received()) {
            System.out.println("  " + call);
        }
    }
}
