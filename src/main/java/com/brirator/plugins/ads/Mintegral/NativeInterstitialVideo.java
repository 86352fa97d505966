/*
 * Shows one Mintegral native ad, with video allowed, in a full-width dialog styled as an
 * interstitial. The caller builds it through Builder, calls load(), and calls show() only after
 * the listener's onLoadSuccess. The handler's load callback inflates the layout, registers it with
 * the handler for the chosen campaign, and fills in the icon, media, texts and stars. The flags
 * mIsLoaded and mIsShown decide whether show() succeeds and whether a dismissal reports onClose,
 * and every dismissal releases the handler.
 */
package com.brirator.plugins.ads.Mintegral;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.LyPlugin;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.MintegralAds.R;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class NativeInterstitialVideo extends Dialog {

    Context mContext;
    String mAppId;
    String mPosId;

    NativeInterstitialListener mAdListener;
    /**
     * Stays null until load() runs, so the dismiss listener checks it before releasing.
     */
    MtgNativeHandler mNativeHandle;
    /**
     * Set only once a campaign has been rendered into the layout; show() refuses until then.
     */
    boolean mIsLoaded = false;
    /**
     * Set by show(); it gates onClose in the dismiss listener and the dismiss call in destroy().
     */
    boolean mIsShown = false;
    View mAdView;
    Campaign mCampaign;

    private NativeInterstitialVideo(Builder builder) {
        // The dialog theme is looked up by name through the framework instead of a compiled
        // resource id.
        super(builder.mContext, LyPlugin.getFrameworkResourceIdentifier("ly_InterstitialTheme", "style"));

        this.mContext = builder.mContext;
        this.mAppId = builder.mAppId;
        this.mPosId = builder.mPosId;

        this.mAdListener = builder.mAdListener;

        // Runs on every dismissal, whether from the close button or destroy(). onClose is reported
        // only if the dialog was actually shown, so dismissing an unshown ad stays silent.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mIsShown) {
                    mAdListener.onClose();
                }

                if (mNativeHandle != null) {
                    mNativeHandle.release();
                }

            }
        });
    }

    /**
     * Called from the load callback after mCampaign is set, because registerView links the feeds
     * container to that campaign through mNativeHandle.
     */
    private View initAdView() {
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.mintegral_native_interstitialvideo, null);

        View feedsView = rootView.findViewById(R.id.mintegral_feeds_ll_root);

        mNativeHandle.registerView(feedsView, mCampaign);

        this.setContentView(rootView);


        rootView.findViewById(R.id.mintegral_interstitial_rl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(rootView);

        Window window = this.getWindow();
        // Zero decor padding, full width and a transparent background let the inflated layout span
        // the window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        return rootView;
    }

    /**
     * Copies the campaign's icon, media, name, description, call-to-action and rating into the
     * views inflated by initAdView.
     */
    private void loadAdView(View rootView) {
        Context context = this.getContext();

        ImageView iconView = (ImageView) rootView.findViewById(R.id.mintegral_feeds_icon);
        MTGMediaView mediaView = (MTGMediaView) rootView.findViewById(R.id.mintegral_mediaview);
        TextView appNameText = (TextView) rootView.findViewById(R.id.mintegral_feeds_app_name);
        TextView appDescText = (TextView) rootView.findViewById(R.id.mintegral_feeds_app_desc);
        TextView ctaText = (TextView) rootView.findViewById(R.id.mintegral_feeds_tv_cta);

        // Image loading errors are only printed, so a failed icon still leaves the rest of the ad
        // to render.
        try {
            Glide.with(context).load(mCampaign.getIconUrl()).into(iconView);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        mediaView.setNativeAd(mCampaign);

        // A null name or description becomes an empty string rather than reaching setText.
        appNameText.setText(mCampaign.getAppName() != null ? mCampaign.getAppName() : "");
        appDescText.setText(mCampaign.getAppDesc() != null ? mCampaign.getAppDesc() : "");
        // An empty call-to-action leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(mCampaign.getAdCall())) {
            ctaText.setText(mCampaign.getAdCall());
        }
        StarLevelLayoutView starView = (StarLevelLayoutView) rootView.findViewById(R.id.mintegral_feeds_star);

        // The cast truncates, so a rating of 4.7 shows four stars, and 0 is drawn as five by
        // StarLevelLayoutView.
        int rating = (int) mCampaign.getRating();
        starView.setRating(rating);
    }

    /**
     * Each call asks for exactly one campaign, 720 by 480 with video support, and creates a new
     * handler.
     */
    public void load() {
        Map<String, Object> properties = MtgNativeHandler.getNativeProperties(mPosId);
        properties.put("native_video_width", 720);
        properties.put("native_video_height", 480);
        properties.put("ad_num", 1);
        properties.put("videoSupport", true);


        mNativeHandle = new MtgNativeHandler(properties, mContext);
        mNativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // A null or empty list falls through to the "no ad" failure below.
                if (list != null && list.size() > 0) {
                    mCampaign = list.get(0);

                    mAdView = initAdView();
                    if (mAdView != null) {
                        loadAdView(mAdView);

                        mIsLoaded = true;

                        mAdListener.onLoadSuccess();
                        return;
                    }
                }

                mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, "no ad"));
            }

            @Override
            public void onAdLoadError(String s) {
                mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, s));
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // Only clicks on the campaign this dialog holds are forwarded.
                if (mCampaign != null && mCampaign.equals(campaign)) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onLoggingImpression(int i) {

            }
        });
        mNativeHandle.load();
    }

    @Override
    public void show() {
        // Showing before a successful load reports a failure instead of opening an empty dialog.
        if (mIsLoaded) {
            super.show();

            mIsShown = true;
            mAdListener.onShowSuccess();
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    /**
     * An unshown dialog is not dismissed here, so its dismiss listener, and with it the handler
     * release, does not run.
     */
    public void destroy() {
        if (mIsShown) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside does not close the ad; it closes through the close button.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Collects the context, ids and listener; the listener should be set before load(), since
     * every callback calls it.
     */
    public static class Builder {
        Context mContext;
        String mAppId;
        String mPosId;

        NativeInterstitialListener mAdListener;

        public Builder(Context context, String appId, String posId) {
            mContext = context;
            mAppId = appId;
            mPosId = posId;
        }

        public Builder setAdListener(NativeInterstitialListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public NativeInterstitialVideo build() {
            return new NativeInterstitialVideo(this);
        }

    }
}
