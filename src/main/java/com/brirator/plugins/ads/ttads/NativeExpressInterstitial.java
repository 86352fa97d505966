/*
 * Shows a template-rendered TTNativeExpressAd in a full-width, transparent dialog and forwards its
 * events to a NativeExpressInterstitialListener. loadAd builds the dialog content, attaches the
 * SDK interaction and dislike listeners and then asks the SDK to render. Load success or failure
 * arrives later through the render callbacks, which place the rendered view into the container.
 * show opens the dialog, and any dismissal after that, including destroy and a chosen dislike
 * reason, reports onClose through the dismiss listener.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.brirator.framework.LyPlugin;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.TouTiaoAds.R;

import java.util.List;

public class NativeExpressInterstitial extends Dialog {
    Context mContext;
    TTNativeExpressAd mTTNativeExpressAd;
    NativeExpressInterstitialListener mAdListener;

    View mAdView;
    ViewGroup mExpressContainer;
    boolean isInited = false;
    boolean isShown = false;

    private NativeExpressInterstitial(Builder builder) {
        super(builder.mContext, LyPlugin.getFrameworkResourceIdentifier("ly_InterstitialTheme", "style"));
        mContext = builder.mContext;
        mTTNativeExpressAd = builder.mTTNativeExpressAd;
        mAdListener = builder.mAdListener;

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // isShown is set only in show and never cleared, so a dismissal before the first
                // show stays silent while every dismissal after it reports onClose.
                if(isShown) {
                    mAdListener.onClose();
                }
            }
        });
    }

    protected View initAdView() {
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.toutiao_native_express, null);
        mExpressContainer = (ViewGroup) adView.findViewById(R.id.express_container);
        setContentView(adView);

        // The window changes come after setContentView: zero decor padding plus MATCH_PARENT width
        // let the ad span the screen, and the transparent decor background leaves only the
        // rendered ad visible.
        Window winMetrics = getWindow();
        winMetrics.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = winMetrics.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        winMetrics.setAttributes(params);
        winMetrics.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        return adView;
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        mAdView = initAdView();

        //绑定监听
        bindAdListener(mTTNativeExpressAd);
        // render is called after the listener is bound so that its outcome reaches onRenderSuccess
        // or onRenderFail.
        mTTNativeExpressAd.render();

        // isInited means only that the dialog content exists; it is set before rendering finishes,
        // so show can succeed even if onRenderFail follows.
        if (mAdView != null) {
            isInited = true;
        } else {
            mAdListener.onLoadFail(new AdError(AdError.CODE_AD_SHOW_FAIL, "init view null"));
        }
    }

    @Override
    public void show() {
        // onShowSuccess is not sent here; it comes from the SDK's onAdShow when the ad is
        // displayed.
        if (isInited) {
            super.show();
            isShown = true;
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
        // Touches outside no longer dismiss the dialog, but it stays cancelable, so the back key
        // still dismisses it and reports onClose.
        setCanceledOnTouchOutside(false);
    }

    /** 设置广告场景的各种监听 **/
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                mAdListener.onClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                mAdListener.onShowSuccess();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                adError.setSdkCode(code);
                adError.setSdkMsg(msg);
                mAdListener.onLoadFail(adError);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);

                mAdListener.onLoadSuccess();
            }
        });
        //绑定dislike处理
        bindDislike(ad, true);
    }

    /** 设置广告的不喜欢处理 **/
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words the method returns without installing any dislike handling; it
            // does not fall back to the default popup.
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(getContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer.removeAllViews();
                    // destroy dismisses the dialog, so choosing a reason ends in onClose if the ad
                    // had been shown.
                    destroy();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
                destroy();
            }

            @Override
            public void onCancel() {
                // Cancelling the popup without picking a reason also removes the ad and dismisses
                // the dialog.
                mExpressContainer.removeAllViews();
                destroy();
            }
        });
    }

    public static class Builder {
        Context mContext;
        TTNativeExpressAd mTTNativeExpressAd;
        NativeExpressInterstitialListener mAdListener;

        public Builder(Context mContext, TTNativeExpressAd mTTNativeExpressAd) {
            this.mContext = mContext;
            this.mTTNativeExpressAd = mTTNativeExpressAd;
        }

        public Builder setAdListener(NativeExpressInterstitialListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public NativeExpressInterstitial build() {
            return new NativeExpressInterstitial(this);
        }
    }
}
