/*
 * Shows the plugin's splash ad in the given container. The listener type is looked up through the
 * plugin's class loader, and the caller's listener is wrapped in a proxy of that type so it
 * matches the plugin method's parameter.
 */
package mobi.oneway.export.Ad;

import android.view.ViewGroup;

import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.b.SplashAdProxy;
import mobi.oneway.export.c.SdkConstants;
import mobi.oneway.export.enums.PluginErrorType;

/**
 * The shell of the plugin's splash ad, shown in the container if it comes within the timeout.
 */
public class OWSplashAd {
    private OWSplashAd() {
    }

    public static void show(ViewGroup container, OWSplashAdListener listener, long timeoutMs) {
        try {
            // This is resolved by name because the type comes from the plugin's loader. If the
            // class is missing, the show call is skipped and a load error is reported.
            Class<?> listenerType = OnewaySdk.pluginClass(SdkConstants.splashAdListenerClassName);
            OnewaySdk.callPlugin(SdkConstants.splashAdClassName, "show", new Class<?>[]{ViewGroup.class, listenerType, long.class},
                    container, SplashAdProxy.createProxy(listener, new Class<?>[]{listenerType}), timeoutMs);
        } catch (ClassNotFoundException e) {
            OnewaySdk.report(PluginErrorType.PLUGIN_LOAD_ERROR, e);
        }
    }
}
