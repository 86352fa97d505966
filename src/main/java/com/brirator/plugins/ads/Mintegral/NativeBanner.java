/*
 * Loads one Mintegral native campaign for a position id and builds a banner view from it, with an
 * icon fetched by Glide, a title, a description and a call-to-action. Builder collects the
 * context, ids and listener. load() creates the SDK handler, and its callback fills mCampaign and
 * mAdView before reporting success. show() does not attach any view: the caller places getAdView()
 * itself, and show() only marks the banner as shown. The close button and destroy() both report
 * onClose, guarded by mIsShown so it fires once per show.
 */
package com.brirator.plugins.ads.Mintegral;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.MintegralAds.R;
import com.brirator.framework.utils.AppUtils;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class NativeBanner {
    Context mContext;
    String mAppId;
    String mPosId;
    boolean mIsLoaded = false;
    boolean mIsShown = false;

    NativeBannerListener mAdListener;

    MtgNativeHandler mNativeHandle;

    Campaign mCampaign;
    View mAdView;

    /**
     * Reachable only through Builder.build().
     */
    private NativeBanner(Builder builder) {
        mContext = builder.mContext;
        mAppId = builder.mAppId;
        mPosId = builder.mPosId;
        mAdListener = builder.mAdListener;
    }

    public void load() {

        Map<String, Object> map = MtgNativeHandler.getNativeProperties(mPosId);
        // ad_num 1 asks the SDK for a single campaign; only the first one is used.
        map.put("ad_num", 1);
        mNativeHandle = new MtgNativeHandler(map, mContext);
        mNativeHandle.addTemplate(new NativeListener.Template(3, 1));
        mNativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int adSource) {
                // A null or empty campaign list, or another adSource, is reported as a "no ad"
                // load failure.
                if (adSource == 3 && campaigns != null && campaigns.size() > 0) {
                    mCampaign = campaigns.get(0);
                    // mCampaign must be set first, because initAdView registers the view with that
                    // campaign.
                    mAdView = initAdView();
                    if (mAdView != null) {
                        loadAdView(mAdView);
                        mIsLoaded = true;
                        mAdListener.onLoadSuccess();
                    } else {
                        mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, "no ad"));
                    }
                } else {
                    mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, "no ad"));
                }
            }

            @Override
            public void onAdLoadError(String s) {
                mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, s));
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onAdClick(Campaign campaign) {
                // Only clicks on the campaign this banner loaded are forwarded.
                if (mCampaign != null && mCampaign.equals(campaign)) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(int adSourceType) {

            }
        });
        // The result arrives later through the listener set above.
        mNativeHandle.load();
    }

    /**
     * Sizes the banner 57dp tall, full width in portrait and 400dp wide in landscape.
     */
    private View initAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup nativeContainer = (ViewGroup) inflater.inflate(R.layout.mintegral_native_banner, null);
        ViewGroup.LayoutParams layoutParam;
        if (AppUtils.isScreenPortrait()) {
            layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(57));
        } else {
            layoutParam = new ViewGroup.LayoutParams(AppUtils.dp2px(400), AppUtils.dp2px(57));
        }
        nativeContainer.setLayoutParams(layoutParam);

        final View clickContainer = nativeContainer.findViewById(R.id.mintegral_native_banner_root);
        // Registers the whole banner root, so the SDK treats a tap anywhere on it as a click on
        // the campaign.
        mNativeHandle.registerView(clickContainer, mCampaign);

        ImageView closeImg = nativeContainer.findViewById(R.id.close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard sends onClose only once per show. mIsLoaded stays true, so show() can
                // run again afterwards.
                if (mIsShown) {
                    mIsShown = false;
                    mAdListener.onClose();
                }
            }
        });
        return nativeContainer;
    }

    private void loadAdView(View adView) {
        ImageView iconIv = adView.findViewById(R.id.icon_iv);
        // A Glide error is caught and printed, so the text fields below are still filled.
        try {
            Glide.with(mContext).load(mCampaign.getIconUrl()).into(iconIv);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        TextView titleTv = adView.findViewById(R.id.title_tv);
        TextView descTv = adView.findViewById(R.id.desc_tv);
        TextView actionBn = adView.findViewById(R.id.action_bn);

        // A missing name or description is shown as empty text.
        titleTv.setText(mCampaign.getAppName() != null ? mCampaign.getAppName() : "");
        descTv.setText(mCampaign.getAppDesc() != null ? mCampaign.getAppDesc() : "");

        // Without call-to-action text, the button is hidden instead of being shown empty.
        if (!TextUtils.isEmpty(mCampaign.getAdCall())) {
            actionBn.setText(mCampaign.getAdCall());
        } else {
            actionBn.setVisibility(View.GONE);
        }
    }

    public View getAdView() {
        return mAdView;
    }

    /**
     * Fails with "not inited" until onAdLoaded has built the view.
     */
    public void show() {
        if (mIsLoaded) {
            mIsShown = true;
            mAdListener.onShowSuccess();
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    /**
     * onClose fires only if the banner is shown. The handler exists only after load(), hence the
     * null check.
     */
    public void destroy() {
        if (mIsShown) {
            mIsShown = false;
            mAdView = null;
            mAdListener.onClose();
        }
        if (mNativeHandle != null) {
            mNativeHandle.release();
        }
    }

    public static class Builder {
        Context mContext;
        String mAppId;
        String mPosId;
        NativeBannerListener mAdListener;

        /**
         * pid is kept as mAppId; slotId becomes mPosId, which load() uses to fetch the native
         * properties.
         */
        public Builder(Context context, String pid, String slotId) {
            this.mContext = context;
            this.mAppId = pid;
            this.mPosId = slotId;
        }

        public Builder setAdListener(NativeBannerListener adListener) {
            this.mAdListener = adListener;
            return this;
        }

        public NativeBanner build() {
            return new NativeBanner(this);
        }
    }
}
