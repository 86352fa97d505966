package mobi.oneway.export.enums;

/**
 * What failed when the shell called the plugin: finding a class or method, or the call itself.
 */
public enum PluginErrorType {
    PLUGIN_LOAD_ERROR, PLUGIN_CALL_ERROR
}
