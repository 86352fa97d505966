/*
 * Stand-in for the Oneway plugin: one full-screen ad kind. load() readies a local ad for the
 * configured publisher, or, refused, tells the listener the NO_FILL error once it is set;
 * show() opens it in a plain dialog (a video plays to its end on the next looper turn), and its
 * dismissal finishes it (COMPLETED, or SKIPPED for a video dismissed before its end) and loads the next.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import standin.ads.StandInAds;

final class FullScreenAd {
    private static final int NOT_LOADED = -1;

    private final String title;
    private final boolean video;
    private OWAdListener listener;
    private int refusal = NOT_LOADED;
    private boolean ready;

    FullScreenAd(String title, boolean video) {
        this.title = title;
        this.video = video;
    }

    void load() {
        ready = false;
        refusal = NOT_LOADED;
        int code = StandInAds.refusal(OnewaySdk.publishId);
        StandInAds.post(() -> {
            refusal = code;
            ready = code == 0;
            tell();
        });
    }

    void init(OWAdListener listener) {
        this.listener = listener;
        if (refusal != NOT_LOADED) {
            StandInAds.post(this::tell);
        }
    }

    boolean isReady() {
        return ready;
    }

    void show(Activity activity, String tag) {
        if (!ready) {
            StandInAds.post(() -> listener.onSdkError("SHOW_ERROR", StandInAds.describe(StandInAds.NOT_READY)));
            return;
        }
        ready = false;
        boolean[] completed = {!video};
        Runnable click = () -> {
        };
        Runnable closed = () -> {
            listener.onAdFinish(tag, completed[0] ? "COMPLETED" : "SKIPPED", "");
            load();
        };
        if (video) {
            StandInAds.video(activity, title, null, () -> completed[0] = true, click, closed);
        } else {
            StandInAds.dialog(activity, title, null, click, closed);
        }
    }

    private void tell() {
        if (listener != null && refusal != NOT_LOADED && refusal != 0) {
            listener.onSdkError("NO_FILL", StandInAds.describe(refusal));
        }
    }
}
