/*
 * Exposes the plugin directory and file names held in SdkConstants.
 */
package mobi.oneway.export.c;

public class PluginNames {
    public static String getPluginDirName(){
        return SdkConstants.pluginDirName;
    }
    public static String getPluginFileName(){
        return SdkConstants.pluginFileName;
    }
}
