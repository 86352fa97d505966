/*
 * Stand-in for the Oneway plugin's feed ads: load posts two local feed ads for the configured
 * publisher (or the NO_FILL error) to the shell's own listener; an ad placed by handleAdEvent
 * reports its exposure once attached to a window and a click on its text; its "×" takes it away.
 */
package mobi.oneway.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;
import standin.ads.StandInAds;

public final class OWFeedAd implements IFeedAd {
    private final String title;

    private OWFeedAd(String title) {
        this.title = title;
    }

    public static void load(Context context, OWFeedAdListener listener) {
        StandInAds.answer(StandInAds.refusal(OnewaySdk.publishId),
                code -> listener.onError(OnewaySdkError.NO_FILL, StandInAds.describe(code)),
                () -> listener.onAdLoad(StandInAds.ads(2, i -> (IFeedAd) new OWFeedAd("Oneway stand-in feed ad " + i))));
    }

    @Override
    public String getType() {
        return "image";
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void handleAdEvent(ViewGroup container, OWFeedAdEventListener listener) {
        FrameLayout view = new FrameLayout(container.getContext());
        StandInAds.fill(view, title, () -> listener.onClicked(this), () -> container.removeView(view));
        StandInAds.onShown(view, () -> listener.onExposured(this));
        container.addView(view);
    }
}
