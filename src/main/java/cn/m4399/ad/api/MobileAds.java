/*
 * Collects the options, media and request for the SDK and starts it; the nested Native type names
 * the actions that a native ad's click can lead to.
 */
package cn.m4399.ad.api;

import android.content.Context;

import cn.m4399.ad.core.AdEnvironment;
import cn.m4399.support.Logger;
import cn.m4399.support.SupportSdk;

/**
 * The ad SDK's entry: its initialiser, and the kinds of action that an ad leads to.
 */
public class MobileAds {

    public static class Initializer {
        private final Context context;
        /**
         * Any with* call left out keeps these defaults, including a media whose key is null.
         */
        private AdOptions options = new AdOptions();
        private AdMedia media = new AdMedia();
        private AdRequest request = new AdRequest();

        public Initializer(Context context) {
            this.context = context;
        }

        public Initializer withOptions(AdOptions options) {
            this.options = options;
            return this;
        }

        public Initializer withMedia(AdMedia media) {
            this.media = media;
            return this;
        }

        public Initializer withRequest(AdRequest request) {
            this.request = request;
            return this;
        }

        /**
         * The support SDK and logging are set up first, then the environment stores the settings
         * and sends its media request.
         */
        public void initialize() {
            SupportSdk.init(context);
            Logger.setDebuggable(options.isDebuggable());
            AdEnvironment.getInstance().init(context, options, media, request);
        }
    }

    public static class Native {
        public enum ActionType {
            Play, Browse, Download
        }
    }
}
