/*
 * Stores what init receives, derives the package name and download directory from the context, and
 * asks the ad server for the media's settings without waiting for the answer. Until that answer
 * arrives, or if it fails, getCallbackUrl returns the initial value; a failure is only logged.
 * Other parts of the SDK read the shared instance through getInstance.
 */
package cn.m4399.ad.core;

import android.content.Context;
import android.net.Uri;

import cn.m4399.ad.api.AdMedia;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.spi.Downloader;
import cn.m4399.support.Logger;
import cn.m4399.support.Result;
import cn.m4399.support.ResultCallback;
import cn.m4399.support.network.ResponseHandler;
import cn.m4399.support.network.TypedJsonRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * What the SDK was initialised with, and the media's settings from the ad server: the callback URL
 * that the rewarded video's end event hands on.
 */
public class AdEnvironment {
    public static final String SERVER = "http://adsdk.example";

    private static final AdEnvironment INSTANCE = new AdEnvironment();

    /**
     * Defaults used until init replaces them.
     */
    private AdOptions options = new AdOptions();
    private AdMedia media = new AdMedia();
    private AdRequest request = new AdRequest();
    private String packageName;
    private String downloadDir;
    private String callbackUrl = "";

    public static AdEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdOptions options, AdMedia media, AdRequest request) {
        this.options = options;
        this.media = media;
        this.request = request;
        this.packageName = context.getPackageName();
        // A folder named m4399ad inside the app's cache directory; only its path is kept here.
        this.downloadDir = new File(context.getCacheDir(), "m4399ad").getAbsolutePath();
        // The type is sent by its enum name, App for the only type there is.
        String url = Uri.parse(SERVER + "/v1/media").buildUpon()
                .appendQueryParameter("key", media.getKey())
                .appendQueryParameter("type", media.getType().name())
                .appendQueryParameter("package", packageName)
                .build().toString();
        new TypedJsonRequest<>(url, MediaSettings.class, new ResultCallback<MediaSettings>() {
            @Override
            public void onResult(Result<MediaSettings> result) {
                if (result.isSuccess()) {
                    // Runs whenever the answer arrives, so reads of callbackUrl before then see
                    // the earlier value.
                    callbackUrl = result.getData().callbackUrl;
                } else {
                    Logger.error("Media settings not loaded: %s", result);
                }
            }
        }).send();
    }

    public AdOptions getOptions() {
        return options;
    }

    public AdMedia getMedia() {
        return media;
    }

    public AdRequest getRequest() {
        return request;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * @return The host app's downloader; none is handed in, so null, and the built-in one downloads.
     */
    public Downloader getDownloader() {
        return null;
    }

    /**
     * The ad server's answer about the media.
     */
    public static class MediaSettings implements ResponseHandler {
        String callbackUrl;

        @Override
        public void onParsed(JSONObject data) {
            // A missing callbackUrl field parses to the fallback given here rather than to null.
            callbackUrl = data.optString("callbackUrl", "");
        }

        @Override
        public boolean isSuccess(int code, JSONObject response) {
            // Both checks must hold: an HTTP 200 whose body carries code 101 still counts as a
            // failure and is logged.
            return code == 200 && response != null && response.optInt("code") == 100;
        }
    }
}
