/*
 * Holds process-wide SDK state in static fields: the application context, the operator code and
 * phone number, a user extra-JSON string, and the shared image loader with its display options.
 * init must be called before the getters return useful values; until then they give null or 0.
 * init also loads the native library behind SignUtils and sets up resources and pay history with
 * the same context.
 */
package cn.m4399.recharge.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkEnv {
    private static int operatorCode;
    private static String phoneNumber;
    /**
     * The raw string from setExtraJson; getExtraJson writes it back with NETWORK_TYPE added.
     */
    private static String extraJson;
    private static Context context;
    private static DisplayImageOptions imageConfig;
    private static ImageLoader imageLoader;
    private static SdkEnv instance;

    // Singleton, use getInstance().
    private SdkEnv() {
    }

    /**
     * Images fade in over 300 ms, are cached in memory and on disk, and decode as RGB_565, which
     * uses two bytes per pixel instead of four.
     */
    private void initImageConfig() {
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
        imageConfig = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(displayer)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static Context getContext() {
        return context;
    }

    public static DisplayImageOptions getImageConfig() {
        return imageConfig;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static SdkEnv getInstance() {
        if (null == instance) {
            instance = new SdkEnv();
        }

        return instance;
    }

    public static int getOperatorCode() {
        return operatorCode;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // LIFO order loads the most recently requested images first. The memory cache is capped at
        // 16 percent of the app's available memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(16)
                .writeDebugLogs()
                .build();
        imageLoader.init(configuration);
    }

    /**
     * Initialize the SDK.
     */
    public void init(Context appContext) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held by the static field.
        context = appContext.getApplicationContext();
        // The signing natives (SignUtils) live in this library.
        System.loadLibrary("m4399recharge");
        OperateCenterConfig.getConfig().setAppContext(context);

        ResUtils.init(context);
        PayHistory.init(context);

        operatorCode = DeviceInfo.getOperatorCode(context);
        phoneNumber = DeviceInfo.getPhoneNumber(context);

        initImageConfig();
        // Uses the context set above, so it must come after the assignment on the first line of
        // init.
        initImageLoader();
    }

    /**
     * Returns the extra JSON with the current network type added.
     *
     * @return Json-string of the extra info.
     */
    public String getExtraJson() {
        try {
            // A null extraJson starts from an empty object. An invalid string throws
            // JSONException, which is printed, and the old value is returned unchanged. The result
            // is stored back, so later calls overwrite the same key.
            JSONObject jsonObject = new JSONObject(extraJson == null ? "{}" : extraJson);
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
