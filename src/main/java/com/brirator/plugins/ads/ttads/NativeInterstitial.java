/*
 * Shows a TTNativeAd as a modal dialog built from its icon, first image, title and description,
 * and reports to a NativeInterstitialListener. A Builder supplies the context, ad and listener;
 * loadAd inflates and fills the layout, registers it with the SDK for click tracking and reports
 * load success at once. show opens the dialog and sends onShowSuccess itself. After the first
 * show, every dismissal, whether from the close button, destroy or the back key, reports onClose
 * through the dismiss listener. The logo and tips setters look up views inside the content that
 * loadAd sets.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brirator.framework.LyPlugin;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.TouTiaoAds.R;

import java.util.ArrayList;
import java.util.List;

public class NativeInterstitial extends Dialog {

    Context mContext;
    TTNativeAd mTTNativeAd;
    NativeInterstitialListener mAdListener;

    View mAdView;
    boolean mIsInited = false;
    boolean mIsShown = false;

    private NativeInterstitial(Builder builder) {
        super(builder.mContext, LyPlugin.getFrameworkResourceIdentifier("ly_InterstitialTheme", "style"));
        mContext = builder.mContext;
        mTTNativeAd = builder.mTTNativeAd;
        mAdListener = builder.mAdListener;

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // mIsShown is never cleared, so only dismissals before the first show stay silent.
                if(mIsShown) {
                    mAdListener.onClose();
                }
            }
        });
    }

    protected View initAdView() {
        final Context context = getContext();
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.toutiao_native_interstitial, null);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);

        // The root view is the only click area and no creative views are given; only onAdClicked
        // is forwarded to the listener.
        mTTNativeAd.registerViewForInteraction(adView, clickViews,null,null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if(ad != null) {
                    Log.d("TouTiaoAdsAgent", "TTNativeAd onAdClicked");
                    mAdListener.onClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if(ad != null) {
                    Log.d("TouTiaoAdsAgent", "TTNativeAd onAdCreativeClick");
                }
            }

            // SDK show events are only logged; onShowSuccess is sent from show instead, as soon as
            // the dialog opens.
            @Override
            public void onAdShow(TTNativeAd ad) {
                if(ad != null) {
                    Log.d("TouTiaoAdsAgent", "TTNativeAd onAdShow");
                }
            }
        });

        ImageView btn=(ImageView)adView.findViewById(R.id.close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through dismiss, so the dismiss listener decides whether onClose is
                // reported.
                dismiss();
            }
        });

        ImageView img_logo=(ImageView)adView.findViewById(R.id.img_logo);
        ImageView img_poster=(ImageView)adView.findViewById(R.id.img_poster);
        TextView tv_title=(TextView)adView.findViewById(R.id.tv_title);
        TextView tv_desc=(TextView)adView.findViewById(R.id.tv_desc);

        if(mTTNativeAd!=null) {
            try {
                TTImage icon = mTTNativeAd.getIcon();
                if (icon != null && icon.isValid()) {
                    Glide.with(context).load(icon.getImageUrl()).into(img_logo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // A null or empty image list throws here; the catch leaves the poster view as the
                // layout defines it, and the dialog still loads.
                TTImage image = mTTNativeAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    Glide.with(context).load(image.getImageUrl()).into(img_poster);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            tv_title.setText((mTTNativeAd.getTitle() != null) ? mTTNativeAd.getTitle() : "");
            tv_desc.setText((mTTNativeAd.getDescription() != null) ? mTTNativeAd.getDescription() : "");
        }

        // The content view is set only after every field is filled, and setAdLogo and the tips
        // setters search within it.
        setContentView(adView);
        return adView;
    }

    /**
     * 设置AdLogo
     */
    public void setAdLogo(int resId) {
        // The view is used without a null check, so this must be called after loadAd has set a
        // content view that contains ly_interstitial_logo.
        ImageView logoView = (ImageView) this.findViewById(R.id.ly_interstitial_logo);
        logoView.setImageResource(resId);
    }

    /**
     * 设置AdLogo 以及 尺寸
     */
    public void setAdLogo(int resId, int w, int h) {
        ImageView logoView = (ImageView) this.findViewById(R.id.ly_interstitial_logo);
        logoView.setImageResource(resId);

        ViewGroup.LayoutParams params = logoView.getLayoutParams();
        // A view without layout params gets new ones; w and h are in pixels and may also be
        // MATCH_PARENT or WRAP_CONTENT.
        if(params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        }
        params.width = w;
        params.height = h;
        logoView.setLayoutParams(params);
    }

    /**
     * 设置提示视图的显示或隐藏
     */
    public void setTipsViewVisible(boolean isVisible) {
        TextView tv = (TextView) this.findViewById(R.id.ly_interstitial_tips);
        // Unlike setAdLogo, this ignores a missing tips view, so calling it before loadAd has no
        // effect.
        if(tv == null) {
            return;
        }

        if(!isVisible) {
            // INVISIBLE rather than GONE keeps the tip's space, so hiding it does not shift the
            // rest of the layout.
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置提示视图的文本
     */
    public void setTipsViewText(String tip) {
        TextView tv = (TextView) this.findViewById(R.id.ly_interstitial_tips);
        if(tv != null) {
            tv.setText(tip);
        }
    }

    /**
     * 加载插屏广告
     */
    public void loadAd() {
        mAdView = initAdView();
        if (mAdView != null) {
            mIsInited = true;
            // Reported synchronously; the icon and poster images from Glide may still be loading.
            mAdListener.onLoadSuccess();
        } else {
            mAdListener.onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL, "init view null"));
        }
    }

    @Override
    public void show() {
        if (mIsInited) {
            super.show();
            mIsShown = true;
            // onShowSuccess follows super.show directly, without waiting for the SDK's show event.
            mAdListener.onShowSuccess();
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close the dialog, but the back key still can, and after a show
        // that also reports onClose.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        Context mContext;
        TTNativeAd mTTNativeAd;
        NativeInterstitialListener mAdListener;

        public Builder(Context mContext, TTNativeAd mTTNativeAd) {
            this.mContext = mContext;
            this.mTTNativeAd = mTTNativeAd;
        }

        public Builder setAdListener(NativeInterstitialListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public NativeInterstitial build() {
            return new NativeInterstitial(this);
        }
    }
}
