package mobi.oneway.export.Ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mobi.oneway.export.AdListener.AdMonitor;
import mobi.oneway.export.SdkContext;
import mobi.oneway.export.b.AdMonitorProxy;
import mobi.oneway.export.c.SdkConstants;
import mobi.oneway.export.d.ErrorReporter;
import mobi.oneway.export.d.PluginUpdater;
import mobi.oneway.export.enums.PluginErrorType;
import mobi.oneway.export.f.SdkLog;

/**
 * The Oneway SDK's shell: init keeps the context; configure starts the plugin for the publisher,
 * then checks the server for a newer plugin. The shell calls the plugin's classes by name through
 * SdkContext's class loader; a call that fails is reported to the diagnosis server.
 */
public class OnewaySdk {
    static final String SHELL_VERSION = "2.3.3";

    private OnewaySdk() {
    }

    public static void init(Context context) {
        SdkContext.init(context);
    }

    public static void setDebugMode(boolean debug) {
        SdkLog.setDebug(debug);
    }

    public static void configure(Context context, String publishId) {
        callPlugin(SdkConstants.onewaySdkClassName, "configure", new Class<?>[]{Context.class, String.class}, context, publishId);
        new PluginUpdater(publishId, SHELL_VERSION).start();
    }

    /** Calls a static method of a plugin class; null when the call fails. */
    static Object callPlugin(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className, true, SdkContext.getClassLoader()).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            report(PluginErrorType.PLUGIN_LOAD_ERROR, e);
        } catch (InvocationTargetException e) {
            report(PluginErrorType.PLUGIN_CALL_ERROR, e.getCause());
        } catch (IllegalAccessException e) {
            report(PluginErrorType.PLUGIN_CALL_ERROR, e);
        }
        return null;
    }

    static Class<?> pluginClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, SdkContext.getClassLoader());
    }

    /** Hands a full-screen ad's listener to the plugin, as a proxy of the plugin's own listener type. */
    static void initAd(String adClassName, String listenerClassName, AdMonitor listener) {
        try {
            Class<?> listenerType = pluginClass(listenerClassName);
            callPlugin(adClassName, "init", new Class<?>[]{listenerType},
                    AdMonitorProxy.createProxy(listener, new Class<?>[]{listenerType}));
        } catch (ClassNotFoundException e) {
            report(PluginErrorType.PLUGIN_LOAD_ERROR, e);
        }
    }

    static boolean isAdReady(String adClassName) {
        return Boolean.TRUE.equals(callPlugin(adClassName, "isReady", new Class<?>[0]));
    }

    static void showAd(String adClassName, Activity activity, String tag) {
        callPlugin(adClassName, "show", new Class<?>[]{Activity.class, String.class}, activity, tag);
    }

    static void report(PluginErrorType type, Throwable error) {
        SdkLog.log(type + ": " + error);
        ErrorReporter.reportError(type, Log.getStackTraceString(error));
    }
}
