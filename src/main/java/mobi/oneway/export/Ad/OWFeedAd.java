package mobi.oneway.export.Ad;

import android.content.Context;

import mobi.oneway.export.AdListener.feed.OWFeedAdListener;

/**
 * The shell of the plugin's feed ads: the plugin answers the shell's own listener.
 */
public class OWFeedAd {
    private static final String PLUGIN_CLASS_NAME = "mobi.oneway.sdk.OWFeedAd";

    private OWFeedAd() {
    }

    public static void load(Context context, OWFeedAdListener listener) {
        OnewaySdk.callPlugin(PLUGIN_CLASS_NAME, "load", new Class<?>[]{Context.class, OWFeedAdListener.class}, context, listener);
    }
}
