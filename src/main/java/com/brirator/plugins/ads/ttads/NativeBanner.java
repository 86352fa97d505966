/*
 * Wraps a TTNativeAd in a fixed-height banner view and reports its life cycle to a
 * NativeBannerListener. A Builder gathers the context, ad and listener; loadAd then inflates and
 * fills the view, registers it with the SDK and reports load success at once. The caller places
 * getAdView in its own layout and calls show, which only marks the banner as shown, while the
 * SDK's show callback drives onShowSuccess. The close button and destroy share the isShown flag,
 * so onClose is reported at most once per call to show.
 */
package com.brirator.plugins.ads.ttads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.TouTiaoAds.R;
import com.brirator.framework.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流横幅
 */
public class NativeBanner {
    /**
     * The listener is called without a null check in every callback and in loadAd, show and
     * destroy, so setAdListener must be called on the Builder before loadAd.
     */
    Context mContext;
    TTNativeAd mTTNativeAd;
    NativeBannerListener mAdListener;

    View mAdView;
    boolean isInited = false;
    boolean isShown = false;

    private NativeBanner(Builder builder) {
        mContext = builder.mContext;
        mTTNativeAd = builder.mTTNativeAd;
        mAdListener = builder.mAdListener;
    }

    private View initAdView() {
        final Context context = mContext;
        ViewGroup adView=(ViewGroup) LayoutInflater.from(context).inflate(R.layout.toutiao_native_banner,null);
        // Portrait uses the full parent width and landscape caps it at 400dp; the height is 57dp
        // either way, converted to pixels by dp2px.
        ViewGroup.LayoutParams fp = (AppUtils.isScreenPortrait()) ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(57f)) : new ViewGroup.LayoutParams(AppUtils.dp2px(400f), AppUtils.dp2px(57f));
        adView.setLayoutParams(fp);

        ImageView iv_close=(ImageView)adView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the isShown guard, a tap before show or after destroy reports
                // nothing, and repeated taps send onClose only once.
                if(isShown) {
                    isShown = false;
                    mAdListener.onClose();
                }
            }
        });

        TextView tv_title=(TextView)adView.findViewById(R.id.tv_title);
        TextView tv_desc=(TextView)adView.findViewById(R.id.tv_desc);
        ImageView iv_icon=(ImageView)adView.findViewById(R.id.iv_icon);
        ImageView btn_action=(ImageView)adView.findViewById(R.id.btn_action);

        tv_title.setText((mTTNativeAd.getTitle() != null) ? mTTNativeAd.getTitle() : "");
        tv_desc.setText((mTTNativeAd.getDescription() != null) ? mTTNativeAd.getDescription() : "");

        //图标
        try {
            TTImage icon = mTTNativeAd.getIcon();
            if (icon != null && icon.isValid()) {
                Glide.with(context).load(icon.getImageUrl()).into(iv_icon);
            }
        } catch (Throwable e) {
            // A failed icon load is only printed; the banner still loads, just without an icon.
            e.printStackTrace();
        }

        // 交互类型 4 为下载类广告
        btn_action.setBackgroundDrawable((mTTNativeAd.getInteractionType() == 4) ? context.getResources().getDrawable(R.drawable.toutiao_banner_install_btn) : context.getResources().getDrawable(R.drawable.toutiao_banner_detail_btn));

        // The whole banner is the click area and the action button is the creative area; the SDK
        // reports them through onAdClicked and onAdCreativeClick, and only the first is forwarded
        // to the listener.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(btn_action);
        mTTNativeAd.registerViewForInteraction(adView, clickViews, creativeViews,null, new TTNativeAd.AdInteractionListener() {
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

            @Override
            public void onAdShow(TTNativeAd ad) {
                if(ad != null) {
                    Log.d("TouTiaoAdsAgent", "TTNativeAd onAdShow");
                    mAdListener.onShowSuccess();
                }
            }
        });

        return adView;
    }

    /**
     * 加载横幅
     */
    public void loadAd() {
        // Load success is reported synchronously once the view is built; the icon image from Glide
        // may still arrive later.
        mAdView = initAdView();
        if (mAdView != null) {
            isInited = true;
            mAdListener.onLoadSuccess();
        } else {
            mAdListener.onLoadFail(new AdError(AdError.CODE_AD_SHOW_FAIL, "init view null"));
        }
    }

    /**
     * 横幅视图
     * @return view
     */
    public View getAdView() {
        return mAdView;
    }

    /**
     * Does not attach the view; it only marks the banner as shown so the close button and destroy
     * can report onClose. Called before loadAd, it reports onShowFailed instead.
     */
    public void show() {
        if (isInited) {
            isShown = true;
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not inited"));
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // A banner that was never shown, or was already closed, is left untouched: mAdView stays
        // set and no onClose is sent.
        if(isShown) {
            isShown = false;
            mAdView = null;
            mAdListener.onClose();
        }
    }

    public static class Builder {
        Context mContext;
        TTNativeAd mTTNativeAd;
        NativeBannerListener mAdListener;

        public Builder(Context mContext, TTNativeAd mTTNativeAd) {
            this.mContext = mContext;
            this.mTTNativeAd = mTTNativeAd;
        }

        public Builder setAdListener(NativeBannerListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public NativeBanner build() {
            return new NativeBanner(this);
        }
    }
}
