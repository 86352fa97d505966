/*
 * Stand-in for VirtualAPK's PluginManager (com.didi.virtualapk), the host that loads plug-in APKs
 * into the app: it can't run here. It keeps the host context and the plug-in files handed to it;
 * their components can't be read here, so the resolve methods find none (null).
 */
package com.didi.virtualapk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    private static PluginManager sInstance;

    private final Context mContext;
    private final List<File> mPlugins = new ArrayList<>();

    private PluginManager(Context context) {
        mContext = context;
    }

    public static synchronized PluginManager getInstance(Context base) {
        if (sInstance == null || sInstance.mContext != base) {
            sInstance = new PluginManager(base);
        }
        return sInstance;
    }

    public void init() {
    }

    public Context getHostContext() {
        return mContext;
    }

    public void loadPlugin(File apk) throws Exception {
        if (!apk.exists()) {
            throw new FileNotFoundException(apk.getPath());
        }
        mPlugins.add(apk);
    }

    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return null;
    }

    public ResolveInfo resolveService(Intent intent, int flags) {
        return null;
    }

    public ProviderInfo resolveContentProvider(String name, int flags) {
        return null;
    }
}
