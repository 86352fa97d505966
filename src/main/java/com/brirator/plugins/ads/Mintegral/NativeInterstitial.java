/*
 * A Dialog that shows one Mintegral native campaign at full width. load() fetches a campaign, and
 * its callback builds the dialog's content view and fills in the icon, main image, texts and
 * call-to-action. show() opens the dialog only after a successful load. Closing always goes
 * through dismiss(), from the close button or destroy(). The dismiss listener then reports onClose
 * once and releases the SDK handler.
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
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

public class NativeInterstitial extends Dialog {
    Context mContext;
    String mAppId;
    String mPosId;
    boolean mIsLoaded = false;
    boolean mIsShown = false;

    NativeInterstitialListener mAdListener;

    MtgNativeHandler mNativeHandle;

    Campaign mCampaign;
    View mAdView;

    private NativeInterstitial(Builder builder) {
        // The theme is looked up by name as a style resource from the framework.
        super(builder.mContext, LyPlugin.getFrameworkResourceIdentifier("ly_InterstitialTheme", "style"));
        mContext = builder.mContext;
        mAppId = builder.mAppId;
        mPosId = builder.mPosId;
        mAdListener = builder.mAdListener;

        // The single place where closing is reported and the handler released; the close button
        // and destroy() both end here through dismiss().
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mIsShown) {
                    mIsShown = false;
                    mAdListener.onClose();
                }
                if (mNativeHandle != null) {
                    mNativeHandle.release();
                }
            }
        });
    }

    /**
     * Runs at load time, before show(). It sets the content view and widens the window: padding is
     * removed, the width set to MATCH_PARENT and the background made transparent.
     */
    private View initAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mintegral_native_interstitial, null);

        final View clickContainer = view.findViewById(R.id.mintegral_native_interstitial_root);
        // mCampaign must already be set, so taps on the root are counted for the loaded campaign.
        mNativeHandle.registerView(clickContainer, mCampaign);

        view.findViewById(R.id.mintegral_interstitial_rl_close).setOnClickListener(new CloseListener());
        setContentView(view);

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    private void loadAdView(View adView) {
        Context context = getContext();
        ImageView iconIv = adView.findViewById(R.id.mintegral_interstitial_iv_icon);
        ImageView imageIv = adView.findViewById(R.id.mintegral_interstitial_iv_image);
        TextView appNameTv = adView.findViewById(R.id.mintegral_interstitial_iv_app_name);
        TextView appDescTv = adView.findViewById(R.id.mintegral_interstitial_tv_app_desc);
        TextView btnCtaTv = adView.findViewById(R.id.mintegral_interstitial_tv_cta);

        // Each image is loaded in its own try, so a failure on the icon does not skip the main
        // image or the texts.
        try {
            Glide.with(context).load(mCampaign.getIconUrl()).into(iconIv);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            Glide.with(context).load(mCampaign.getImageUrl()).into(imageIv);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        appNameTv.setText(mCampaign.getAppName() != null ? mCampaign.getAppName() : "");
        appDescTv.setText(mCampaign.getAppDesc() != null ? mCampaign.getAppDesc() : "");

        // Unlike the banner, an empty call-to-action keeps the layout's own button text instead of
        // hiding the button.
        if (!TextUtils.isEmpty(mCampaign.getAdCall())) {
            btnCtaTv.setText(mCampaign.getAdCall());
        }
    }

    private class CloseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    public void load() {
        Map<String, Object> map = MtgNativeHandler.getNativeProperties(mPosId);
        // ad_num 1 requests a single campaign, and onAdLoaded uses only the first.
        map.put("ad_num", 1);
        mNativeHandle = new MtgNativeHandler(map, mContext);
        mNativeHandle.addTemplate(new NativeListener.Template(2, 1));
        mNativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int adSource) {
                // A null or empty list, or another adSource, is reported as a "no ad" failure.
                if (adSource == 2 && campaigns != null && campaigns.size() > 0) {
                    mCampaign = campaigns.get(0);
                    // initAdView already calls setContentView, so a successful load leaves the
                    // dialog ready to show.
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
                // Only clicks on this dialog's own campaign are forwarded.
                if (mCampaign != null && mCampaign.equals(campaign)) {
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(int adSourceType) {

            }
        });
        mNativeHandle.load();
    }

    @Override
    public void show() {
        // Before a successful load the dialog is never shown, and the caller gets onShowFailed
        // with "not inited" instead.
        if (mIsLoaded) {
            super.show();
            // Set after super.show(), so the dismiss listener reports onClose only for a dialog
            // that was actually shown.
            mIsShown = true;
            mAdListener.onShowSuccess();
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    /**
     * Acts only on a shown dialog, through dismiss(); if it was never shown, this call does
     * nothing.
     */
    public void destroy() {
        if (mIsShown) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog do not close it, so closing goes through the close button.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        Context mContext;
        String mAppId;
        String mPosId;
        NativeInterstitialListener mAdListener;

        /**
         * pid is kept as mAppId; slotId becomes mPosId, which load() passes to the SDK.
         */
        public Builder(Context context, String pid, String slotId) {
            this.mContext = context;
            this.mAppId = pid;
            this.mPosId = slotId;
        }

        public Builder setAdListener(NativeInterstitialListener adListener) {
            this.mAdListener = adListener;
            return this;
        }

        public NativeInterstitial build() {
            return new NativeInterstitial(this);
        }
    }
}
