/*
 * Stand-in for UMeng's game analytics agent (com.umeng.analytics.game.UMGameAgent): the analytics
 * service can't be reached here. Each call writes what it would report to the log (tag
 * "UMGameAgent") as "name(arg,...)", where a run shows it and a test reads it.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    /**
     * The real agent sends each call to UMeng's analytics service, but here each call only becomes
     * one log line. Any map argument is copied into a TreeMap so its entries appear in key order,
     * which keeps the line the same for the same event.
     */
    private static void report(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Map ? new TreeMap<>((Map<?, ?>) args[i]) : args[i];
            line.append(i > 0 ? "," : "").append(arg);
        }
        Log.i(TAG, line.append(')').toString());
    }

    public static void init(Context context) {
        report("init");
    }

    public static void onResume(Context context) {
        report("onResume");
    }

    public static void onPause(Context context) {
        report("onPause");
    }

    public static void onKillProcess(Context context) {
        report("onKillProcess");
    }

    public static void setOpenGLContext(GL10 gl) {
        report("setOpenGLContext");
    }

    public static void onProfileSignIn(String uid) {
        report("onProfileSignIn", uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        report("onProfileSignIn", provider, uid);
    }

    public static void onProfileSignOff() {
        report("onProfileSignOff");
    }

    public static void setPlayerLevel(int level) {
        report("setPlayerLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        report("pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        report("pay", money, item, number, price, source);
    }

    public static void buy(String item, int number, double price) {
        report("buy", item, number, price);
    }

    public static void use(String item, int number, double price) {
        report("use", item, number, price);
    }

    public static void bonus(double coin, int trigger) {
        report("bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        report("bonus", item, number, price, trigger);
    }

    public static void startLevel(String level) {
        report("startLevel", level);
    }

    public static void finishLevel(String level) {
        report("finishLevel", level);
    }

    public static void failLevel(String level) {
        report("failLevel", level);
    }

    public static void onEvent(Context context, String eventId) {
        report("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        report("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        report("onEvent", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        report("onEventValue", eventId, map, du);
    }
}
