/*
 * What the SDKs share about the game: the application context and the game's name and key. The
 * payment SDK's start (SdkEnv.init) sets the context; ResUtils and DeviceInfo read it.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {
    private static final OperateCenterConfig config = new OperateCenterConfig();
    private Context appContext;
    private String gameName;
    private String gameKey;

    private OperateCenterConfig() {
    }

    public static OperateCenterConfig getConfig() {
        return config;
    }

    public void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameKey() {
        return gameKey;
    }
}
