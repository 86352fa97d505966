/*
 * Banner ad view built through its nested Prototype. incubate creates a FrameLayout on the SDK
 * context and attaches a BannerAdDelegate wired to the view, the configured container, the
 * prototype and the material. It then binds the material. show and dismiss only forward to that
 * delegate, so they work only on views made through incubate.
 */
package cn.m4399.ad.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.m4399.ad.core.AdDelegate;
import cn.m4399.ad.core.banner.BannerAdDelegate;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdCloseMode;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.model.material.AdMaterial;
import cn.m4399.support.SupportSdk;

public class BannerAdView extends FrameLayout implements Advert {
    /**
     * Set only by Prototype.incubate. A view built with the public constructor alone has no
     * delegate, so show and dismiss would throw NullPointerException.
     */
    private AdDelegate delegate;

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    public void show(Activity activity, AdListener adListener) {
        delegate.show(activity, adListener);
    }

    @Override
    public void dismiss() {
        delegate.dismiss();
    }

    /**
     * Builder-style prototype whose close mode starts as Manual. Each with* override returns
     * Prototype so that withContainer can still be chained after the inherited setters.
     */
    public static final class Prototype extends AdArchetype {
        private ViewGroup mContainer;

        public Prototype() {
            mAdCloseMode = AdCloseMode.Manual;
        }

        @Override
        public Advert incubate(AdMaterial adMaterial) {
            BannerAdView bannerAdView = new BannerAdView(SupportSdk.getContext());
            bannerAdView.delegate = new BannerAdDelegate(
                    bannerAdView, mContainer, this, adMaterial);
            // Binding happens right after the delegate is created, before the view is returned to
            // the caller.
            bannerAdView.delegate.bindMaterial(adMaterial);
            return bannerAdView;
        }

        /**
         * Read at incubate time, so the container must be set before incubate to reach the
         * delegate; it is passed on as given, null included.
         */
        public Prototype withContainer(ViewGroup container) {
            mContainer = container;
            return this;
        }

        @Override
        public Prototype withCloseMode(AdCloseMode closeMode) {
            super.withCloseMode(closeMode);
            return this;
        }

        @Override
        public Prototype withRequest(AdRequest request) {
            super.withRequest(request);
            return this;
        }

        @Override
        public Prototype withUnitId(String unitId) {
            super.withUnitId(unitId);
            return this;
        }
    }
}
