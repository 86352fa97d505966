/*
 * Adds optional plugin support on top of VirtualAPK. attachBaseContext probes the classpath, and
 * when the plugin library is present it sets mEnablePlugin and creates the PluginManager and a
 * HostPackageManager, so it must run before the rest. The lifecycle hooks, getResources,
 * getContentResolver and loadPlugin return early or null while mEnablePlugin is false. loadPlugin
 * loads a plugin APK and then reads a JSON description of agent classes, registering each with
 * AdManager or MarketManager. The resource and package-manager helpers let framework code resolve
 * resources and services through the host or a plugin context.
 */
package com.brirator.framework;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.PluginContentResolver;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brirator.framework.ads.AdManager;
import com.brirator.framework.base.BaseAgent;
import com.brirator.framework.base.BaseManager;
import com.brirator.framework.crash.CrashManager;
import com.brirator.framework.market.MarketManager;
import com.lywx.reflection.Reflection;

import java.io.File;
import java.util.Arrays;

public class LyPlugin {

    public static void attachBaseContext(Application application, Context base) {
        try {
            // Class.forName probes for the optional reflection library; if it is absent the error
            // is only printed and setup continues.
            Class.forName("com.lywx.reflection.Reflection");
            Reflection.unseal(base);
        } catch (ClassNotFoundException handled) {
            handled.printStackTrace();
        }

        try {
            // A missing VirtualAPK class leaves mEnablePlugin false and returns early, so
            // mPluginManager, mBaseContext and mPackageManager stay null.
            Class.forName("com.didi.virtualapk.PluginManager");
            mEnablePlugin = true;
        } catch (ClassNotFoundException handled) {
            handled.printStackTrace();
            return;
        }

        // The same base context used to initialize the plugin manager is kept so getPackageManager
        // can recognize the host by identity.
        mPluginManager = PluginManager.getInstance(base);
        mPluginManager.init();
        mBaseContext = base;

        mPackageManager= new HostPackageManager();

    }

    public static void onCreate(Application application) {
        if (!mEnablePlugin) {
            return;
        }
    }

    public static void onLowMemory(Application application) {
        if (!mEnablePlugin) {
            return;
        }
    }

    public static void onTrimMemory(Application application, int level) {
        if (!mEnablePlugin) {
            return;
        }
    }

    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        if (!mEnablePlugin) {
            return;
        }
    }

    public static Resources getResources() {
        if (!mEnablePlugin) {
            return null;
        }

        // Takes the resources from the application held by LySdk, so LySdk must already have it.
        return LySdk.getInstance().getApplication().getResources();
    }

    public static ContentResolver getContentResolver() {
        if (!mEnablePlugin) {
            return null;
        }

        // Builds a new resolver around the host context on every call.
        return new PluginContentResolver(mPluginManager.getHostContext());
    }

    public static PackageManager getPackageManager(ContextWrapper self, PackageManager packageManager) {
        // A wrapper around the stored host base context gets the host's own package manager; any
        // other wrapper gets the HostPackageManager, or its own manager when plugin setup never
        // ran and mPackageManager is null.
        if (self.getBaseContext() == mBaseContext) {
            return mBaseContext.getPackageManager();
        } else {
            return mPackageManager != null ? mPackageManager : packageManager;
        }
    }

    /**
     * Package of the framework's generated R class, used as the fallback package for resource
     * lookups.
     */
    public static String getFrameworkPackage() {
        return R.class.getPackage().getName();
    }

    /**
     * getIdentifier returns 0 when nothing matches, so the application's package is searched first
     * and the framework package only then; a name defined in both resolves to the application's
     * copy.
     */
    public static int getFrameworkResourceIdentifier(String aResourceName, String aResourceType) {
        Resources resources = LySdk.getInstance().getApplication().getResources();
        int resId = resources.getIdentifier(aResourceName, aResourceType,
                LySdk.getInstance().getApplication().getPackageName());

        if (resId != 0) {
            return resId;
        }

        return resources.getIdentifier(aResourceName, aResourceType, getFrameworkPackage());
    }


    /**
     * authPlugins is a JSON object whose pluginAgents array holds entries with type, className and
     * optional needApplication; the result is false when plugins are off, the file is missing or
     * any step throws.
     */
    public static boolean loadPlugin(String pluginPath, String authPlugins) {
        if (!mEnablePlugin || mPluginManager == null) {
            return false;
        }

        File apkFile = new File(pluginPath);
        if (!apkFile.exists()) {
            return false;
        } else {
            try {
                mPluginManager.loadPlugin(apkFile);

                // If Gson yields null, agent registration is skipped but the APK stays loaded and
                // true is still returned.
                JsonObject object = (new Gson()).fromJson(authPlugins, JsonObject.class);
                if (object != null) {
                    // A missing pluginAgents, type or className key makes get return null and the
                    // call on it throw, which ends in the outer catch, skips the remaining entries
                    // and returns false.
                    JsonArray pluginAgents = object.get("pluginAgents").getAsJsonArray();
                    for (JsonElement obj : pluginAgents) {
                        JsonObject aSdkMetaData = obj.getAsJsonObject();
                        String typeName = aSdkMetaData.get("type").getAsString();
                        boolean needApplication;
                        if (aSdkMetaData.get("needApplication") != null) {
                            needApplication = aSdkMetaData.get("needApplication").getAsBoolean();
                        } else {
                            needApplication = false;
                        }

                        String className = aSdkMetaData.get("className").getAsString();
                        try {
                            // Loaded through the host context's class loader; a class that cannot
                            // be found drops only this entry.
                            Class<?> clazz = mPluginManager.getHostContext().getClassLoader().loadClass(className);
                            BaseManager baseManager = null;
                            // Only ads and market map to a manager; other types leave baseManager
                            // null and the entry is dropped.
                            if ("ads".equals(typeName)) {
                                baseManager = AdManager.getInstance();
                            } else if ("market".equals(typeName)) {
                                baseManager = MarketManager.getInstance();
                            } else if ("pay".equals(typeName)){
                            }

                            if (baseManager != null) {
                                // The class name is always recorded; an agent instance is created
                                // and added right away only when needApplication is true.
                                baseManager.addAgentClassName(className);

                                if (needApplication) {
                                    BaseAgent baseAgent = baseManager.getAgent(clazz);
                                    if (baseAgent != null) {
                                        baseManager.addAgent(baseAgent);
                                    }
                                }
                            }

                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                }

            } catch (Exception e) {
                // The failure is reported to CrashManager with the exception text and stack trace
                // before returning false.
                CrashManager.getInstance().reportException(1, "android", e.toString(), Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }


    /**
     * Base context passed to attachBaseContext, compared by identity in getPackageManager.
     */
    public static Context mBaseContext;
    public static HostPackageManager mPackageManager;
    public static PluginManager mPluginManager;
    public static boolean mIsInstallAll;
    /**
     * Set only when the VirtualAPK class is found; otherwise it keeps the default false.
     */
    public static boolean mEnablePlugin;
}
