/*
 * Forwards the framework's analytics hooks to the UMeng game analytics SDK. At application start
 * it configures the SDK with log, key, channel, device type and push secret values taken from
 * SysConfig. The activity lifecycle hooks and the tracking methods then pass straight through to
 * UMGameAgent. On the way, amounts in cents become currency units, and payment source names become
 * numeric codes. Custom events are tied to the framework's current activity, while setDebugMode
 * and onActivityResult do nothing.
 */
package com.brirator.plugins.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.brirator.framework.LySdk;
import com.brirator.framework.analytics.BaseAnalyticsAgent;
import com.brirator.framework.utils.SysConfig;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class UMengAgent extends BaseAnalyticsAgent {

    @Override
    public String getName() {
        return "UMengAnalytics";
    }

    /**
     * Maps a payment source name to the number passed to UMGameAgent.pay, and unknown names give
     * 0; equals is called on str, so it must not be null.
     */
    private static int convertPayType(String str) {
        int type = 0;
        if (str.equals("google")) {
            type = 1;
        } else if (str.equals("alipay")) {
            type = 2;
        } else if (str.equals("netbank")) {
            type = 3;
        } else if (str.equals("cft")) {
            type = 4;
        } else if (str.equals("mm")) {
            type = 5;
        } else if (str.equals("wo")) {
            type = 6;
        } else if (str.equals("egame")) {
            type = 7;
        } else if (str.equals("paypal")) {
            type = 8;
        }
        return type;
    }

    @Override
    public void applicationOnCreate(Application application) {
        //开发设备上开启日志
        boolean enable = SysConfig.isDevelopmentDevice();
        UMConfigure.setLogEnabled(enable);

        String appKey = SysConfig.getProperty("UMENG_APPKEY");

        // When UMENG_ChannelId is empty or missing, the app's own channel id is used instead.
        String channelId = SysConfig.getProperty("UMENG_ChannelId");
        if (TextUtils.isEmpty(channelId)) {
            channelId = SysConfig.getChannelId(); //默认使用应用渠道号
        }

        // The device type defaults to phone; only "box" changes it, and "phone" or any other value
        // keeps the default.
        String deviceType = SysConfig.getProperty("UMENG_DeviceType");
        int type = UMConfigure.DEVICE_TYPE_PHONE;
        if ("phone".equals(deviceType)) {
        } else if ("box".equals(deviceType)) {
            type = UMConfigure.DEVICE_TYPE_BOX;
        }

        String pushSecret = SysConfig.getProperty("UMENG_PushSecret");

        UMConfigure.init(application, appKey, channelId, type, pushSecret);
    }

    @Override
    public boolean init(Activity activity) {
        // Reports init as finished at once, since UMConfigure was already set up in
        // applicationOnCreate.
        super.init(activity);

        onInitFinish();
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        UMGameAgent.init(activity);
    }

    @Override
    public void onResume(Activity activity) {
        UMGameAgent.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        UMGameAgent.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Activity destruction is reported to UMGameAgent as the process being killed.
        UMGameAgent.onKillProcess(activity);
    }

    @Override
    public void setDebugMode(boolean enable) {
    }

    @Override
    public void setOpenGLContext(GL10 gl) {
        UMGameAgent.setOpenGLContext(gl);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void profileSignIn(String uid) {
        UMGameAgent.onProfileSignIn(uid);
    }

    @Override
    public void profileSignIn(String provider, String uid) {
        UMGameAgent.onProfileSignIn(provider, uid);
    }


    @Override
    public void profileSignOff() {
        UMGameAgent.onProfileSignOff();
    }

    @Override
    public void setPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    @Override
    public void pay(int amountAtCents, double coinAmount, String paySource) {
        // Converts cents to currency units; for example, 199 cents becomes 1.99, because casting
        // to double first keeps the fraction that integer division would drop.
        double money = (double)amountAtCents/100;
        int source = convertPayType(paySource);
        UMGameAgent.pay(money, coinAmount, source);
    }

    @Override
    public void pay(int amountAtCents, String itemName, int itemCount, double itemPrice, String paySource) {
        double money = (double)amountAtCents/100;
        int source = convertPayType(paySource);
        UMGameAgent.pay(money, itemName, itemCount, itemPrice, source);
    }

    @Override
    public void buy(String item, int amount, double price) {
        UMGameAgent.buy(item, amount, price);
    }

    @Override
    public void use(String item, int amount, double price) {
        UMGameAgent.use(item, amount, price);
    }

    @Override
    public void bonus(double coinAmount, int source) {
        UMGameAgent.bonus(coinAmount,source);
    }

    @Override
    public void bonus(String item, int amount, double price, int source) {
        UMGameAgent.bonus(item, amount, price, source);
    }

    @Override
    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    @Override
    public void finishLevel(String level, String describle) {
        // describle is not passed on, so only the level name is reported.
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void failLevel(String level, String describle) {
        UMGameAgent.failLevel(level);
    }

    @Override
    public void event(String eventId) {
        // Events are tied to the framework's current activity rather than an activity passed in.
        UMGameAgent.onEvent(LySdk.getInstance().getActivity(), eventId);
    }

    @Override
    public void event(String eventId, String lable) {
        UMGameAgent.onEvent(LySdk.getInstance().getActivity(), eventId, lable);
    }

    @Override
    public void event(String eventId, HashMap<String, String> attributes) {
        UMGameAgent.onEvent(LySdk.getInstance().getActivity(), eventId, attributes);
    }

    @Override
    public void event(String eventId, HashMap<String, String> attributes, int value) {
        // With a numeric value the call goes to onEventValue, which reports the number alongside
        // the attributes.
        UMGameAgent.onEventValue(LySdk.getInstance().getActivity(), eventId, attributes, value);
    }

}
