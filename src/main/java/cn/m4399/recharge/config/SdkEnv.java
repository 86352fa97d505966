package cn.m4399.recharge.config;

import android.content.Context;
import android.graphics.Bitmap;

import cn.m4399.recharge.thirdparty.imageloader.core.assist.QueueProcessingType;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkEnv {
    private static int gameId;
    private static String channel;
    private static String extraJson;
    private static Context context;
    private static cn.m4399.recharge.e.a.b.c imageConfig;
    private static cn.m4399.recharge.e.a.b.d imageLoader;
    private static SdkEnv instance;

    // Singleton, use getInstance().
    private SdkEnv() {
    }

    private void initImageConfig() {
        cn.m4399.recharge.e.a.b.k.b displayer = new cn.m4399.recharge.e.a.b.k.b(300);
        imageConfig = new cn.m4399.recharge.e.a.b.c.b()
                .a(true)
                .b(true)
                .a(displayer)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a();
    }

    public static Context getContext() {
        return context;
    }

    public static cn.m4399.recharge.e.a.b.c getImageConfig() {
        return imageConfig;
    }

    public static cn.m4399.recharge.e.a.b.d getImageLoader() {
        return imageLoader;
    }

    public static SdkEnv getInstance() {
        if (null == instance) {
            instance = new SdkEnv();
        }

        return instance;
    }

    public static int getGameId() {
        return gameId;
    }

    public static String getChannel() {
        return channel;
    }

    private void initImageLoader() {
        imageLoader = cn.m4399.recharge.e.a.b.d.b();

        cn.m4399.recharge.e.a.b.e configuration = new cn.m4399.recharge.e.a.b.e.b(context)
                .b(3)
                .b()
                .a(new cn.m4399.recharge.e.a.a.a.d.c())
                .a(QueueProcessingType.LIFO)
                .a(16)
                .c()
                .a();
        imageLoader.a(configuration);
    }

    /**
     * Initialize the SDK.
     */
    public void init(Context appContext) {
        context = appContext.getApplicationContext();

        ResUtils.init(context);
        PayHistory.init(context);

        gameId = DeviceInfo.getOperatorCode(context);
        channel = DeviceInfo.getPhoneNumber(context);

        initImageConfig();
        initImageLoader();
    }

    /**
     * Returns the extra JSON with the current network type added.
     *
     * @return Json-string of the extra info.
     */
    public String getExtraJson() {
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            jsonObject.put("NETWORK_TYPE", DeviceInfo.getNetworkType(context));
            extraJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return extraJson;
    }

    /**
     * Set json extra of user.
     */
    public void setExtraJson(String extraJson) {
        SdkEnv.extraJson = extraJson;
    }
}
