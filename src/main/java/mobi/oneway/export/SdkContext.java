package mobi.oneway.export;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;
import mobi.oneway.export.c.PluginNames;
import mobi.oneway.export.c.SdkConstants;

/**
 * The shell's context: the app context (set by OnewaySdk.init), where the downloaded plugin is kept
 * (the app-private plugin folder), and the class loader of the plugin's classes, made once: over the
 * downloaded plugin when there is one, else the app's own loader, which then serves the plugin.
 */
public class SdkContext {
    private static Context context;
    private static ClassLoader classLoader;

    private SdkContext() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPluginFilePath() {
        return new File(context.getDir(PluginNames.getPluginDirName(), Context.MODE_PRIVATE),
                PluginNames.getPluginFileName()).getPath();
    }

    public static synchronized ClassLoader getClassLoader() {
        if (classLoader == null) {
            File plugin = new File(getPluginFilePath());
            ClassLoader app = SdkContext.class.getClassLoader();
            classLoader = plugin.isFile()
                    ? new DexClassLoader(plugin.getPath(), context.getDir(SdkConstants.optDirName, Context.MODE_PRIVATE).getPath(), null, app)
                    : app;
        }
        return classLoader;
    }
}
