/*
 * Shows a native ad as a full-screen splash inside a caller's container and reports the outcome
 * through SplashListener. The constructor posts a 3-second timeout on mHandler, then asks the
 * shared TTAdNative for a native ad. On load it builds a layout with the ad's text and images plus
 * the host app's name, version and icon, adds it to the container and starts a 5-second skip
 * countdown. Failure, timeout, a skip tap and the countdown's end all go through onShowFailed or
 * onClose. Both clear pending handler messages and null the listener, so the caller gets at most
 * one of those two callbacks.
 */
package com.brirator.plugins.ads.ttads;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.brirator.framework.LySdk;
import com.brirator.framework.ads.AdError;
import com.brirator.framework.plugins.TouTiaoAds.R;
import com.brirator.framework.utils.SysConfig;
import com.brirator.plugins.ads.TouTiaoNativeAdsAgent;

import java.util.ArrayList;
import java.util.List;

public class NativeSplash {
    public static final String TAG = "TouTiaoAdsAgent";

    /**
     * Milliseconds to wait for a load result; if no load result arrives in time, the delayed
     * message 1 closes the splash so the app can carry on.
     */
    private static int AD_TIME_OUT = 3000;

    CountDownTimer mCountDownTimer;
    /**
     * Guards onShowSuccess so the listener hears it once even if called again.
     */
    boolean isShowSuccess = false;
    SplashListener mSplashListener;

    TTNativeAd mTTNativeAd;

    TextView mSkipView;

    /**
     * Handles only what 1, the load timeout posted by the constructor, which closes the splash. It
     * is created without a Looper argument, so it is bound to the thread that constructs this
     * object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onClose();
                    break;
            }
        }
    };

    public interface SplashListener {
        void onShowFailed(AdError error);
        void onShowSuccess();
        void onClicked();
        void onClose();
    }

    public NativeSplash(final Activity activity, final ViewGroup adContainer, String appKey, String adPlacementId, SplashListener listener) {
        // Posted before the load starts so a load that never answers still ends the splash after
        // AD_TIME_OUT ms; onShowFailed, onShowSuccess and onClose cancel it with
        // removeCallbacksAndMessages.
        mHandler.sendEmptyMessageDelayed(1, AD_TIME_OUT); //3秒超时后继续

        mSplashListener = listener;

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int mExpressWidth = dm.widthPixels;
        int mExpressHeight = dm.heightPixels;

        // Asks for images sized to the full screen in pixels, for example 1080 by 2340 on a
        // display of that size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adPlacementId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mExpressWidth, mExpressHeight)
                .setNativeAdType(2)
                .build();

        TTAdNative mTTAdNative = TouTiaoNativeAdsAgent.getInstance().mTTAdNative;
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "NativeSplash onError: code = " + code + ", message = " + message);

                AdError error = new AdError(AdError.CODE_AD_LOAD_FAIL);
                error.setSdkCode(code);
                error.setSdkMsg(message);
                onShowFailed(error);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ad) {
                Log.d(TAG, "NativeSplash onNativeAdLoad");

                // Only the first ad returned is used.
                mTTNativeAd = ad.get(0);
                if (mTTNativeAd == null) {
                    onShowFailed(new AdError(AdError.CODE_NO_AD,"native express adview is null"));
                }
                else if (mSplashListener != null) {
                    FrameLayout adContain = createSplashLayout(activity);
                    adContainer.addView(adContain);

                    mSkipView = adContain.findViewById(R.id.skip_view);
                    // mSkipView must be set just before this call, because createCountDownTimer
                    // uses it at once; the countdown lasts 5000 ms.
                    createCountDownTimer(5000L);
                    onShowSuccess();
                }
            }
        });
    }

    /**
     * Inflates the splash layout into a match-parent FrameLayout and fills in the host info and
     * the ad's title, description, icon and poster. It then registers the ad_view group with the
     * SDK so that taps on it are reported back. mTTNativeAd must already be set. The title,
     * description and icon views are optional and are skipped when the layout lacks them.
     */
    FrameLayout createSplashLayout(Activity activity) {

        FrameLayout adContain = new FrameLayout(activity);
        adContain.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(activity).inflate(R.layout.toutiao_native_splash, adContain, true);

        initAppInfoView(adContain);

        TextView titleView = adContain.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(mTTNativeAd.getTitle());
        }

        TextView descView = adContain.findViewById(R.id.tv_desc);
        if (descView != null) {
            descView.setText(mTTNativeAd.getDescription());
        }

        ImageView iconView = adContain.findViewById(R.id.img_icon);
        if (iconView != null) {
            // Any exception from the SDK or from Glide while loading the icon is printed and
            // ignored, so the splash is still shown.
            try {
                TTImage appIcon = mTTNativeAd.getIcon();
                if (appIcon != null && appIcon.isValid()) {
                    Glide.with(activity).load(appIcon.getImageUrl()).into(iconView);
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        ImageView posterView = adContain.findViewById(R.id.img_poster);

        try {
            // The poster is the first entry of the image list; any exception, for example from an
            // empty or null list, is caught so the layout is still returned.
            TTImage posterImg = mTTNativeAd.getImageList().get(0);
            if (posterImg != null && posterImg.isValid()) {
                Glide.with(activity).load(posterImg.getImageUrl()).into(posterView);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        //可以被点击的view
        ViewGroup clickableViews = adContain.findViewById(R.id.ad_view);
        //触发创意广告的view（点击下载或拨打电话）
        List<View> creativeViews = new ArrayList<>();
        // The same group serves as both the clickable area and the creative area, so any tap on it
        // can set off the ad's own action.
        creativeViews.add(clickableViews);
        mTTNativeAd.registerViewForInteraction(clickableViews, creativeViews, null, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Only onAdClicked is forwarded to the listener; creative clicks and show events
                // are only logged.
                if (ad != null) {
                    Log.d(TAG, "TTNativeAd onAdClicked");
                    onClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Log.d(TAG, "TTNativeAd onAdCreativeClick");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    Log.d(TAG, "TTNativeAd onAdShow");
                }
            }
        });

        return adContain;
    }

    /**
     * Fills the host app's name, version name and launcher icon from SysConfig and PackageManager.
     * Each view is optional, and if the package is not found the icon is simply left unset.
     */
    public void initAppInfoView(FrameLayout adContain) {
        TextView appTitleView = adContain.findViewById(R.id.app_title);
        if (appTitleView != null) {
            appTitleView.setText(SysConfig.getAppName());
        }

        TextView appDescView = adContain.findViewById(R.id.app_desc);
        if (appDescView != null) {
            appDescView.setText(SysConfig.getVersionName());
        }

        ImageView appIconView = adContain.findViewById(R.id.app_icon);
        if (appIconView != null) {
            Application context = LySdk.getInstance().getApplication();
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(SysConfig.getPackageName(), 0);
                appIconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any countdown already running, shows the skip label and makes a tap on it close the
     * splash.
     */
    private void createCountDownTimer(long timeMills) {
        CountDownTimer countDownTimer = mCountDownTimer;
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        // Ticks every 100 ms and rounds the remaining time up for the label: 4350 ms gives
        // 4350/1000+1 = 5 and shows "跳过5s".
        CountDownTimer newTimer = new CountDownTimer(timeMills, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000 + 1;
                String skipText = "跳过" + seconds + "s";
                mSkipView.setText(skipText);
            }

            @Override
            public void onFinish() {
                // The countdown's natural end closes the splash the same way a skip tap does.
                onClose();
            }
        };
        mCountDownTimer = newTimer;
        newTimer.start();
    }

    /**
     * Cancels the pending timeout and delivers the failure once; nulling the listener silences any
     * later onClose or onClicked.
     */
    private void onShowFailed(AdError error) {
        mHandler.removeCallbacksAndMessages(null);

        if (mSplashListener != null) {
            mSplashListener.onShowFailed(error);
            mSplashListener = null;
        }
    }

    private void onShowSuccess() {
        // Cancels the load timeout so an ad that is showing is not closed after 3 s; from here on
        // the countdown decides when the splash closes.
        mHandler.removeCallbacksAndMessages(null);

        //避免重复回调onShowSuccess
        if (!isShowSuccess) {
            isShowSuccess = true;
            if (mSplashListener != null) {
                mSplashListener.onShowSuccess();
            }
        }
    }

    private void onClicked() {
        if (mSplashListener != null) {
            mSplashListener.onClicked();
        }
    }

    /**
     * Shared end path for the timeout, a skip tap and the countdown's finish. It stops both timers
     * and notifies the listener only once, because the listener is cleared afterwards.
     */
    private void onClose() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (mSplashListener != null) {
            mSplashListener.onClose();
            mSplashListener = null;
        }
    }
}
