/*
 * Shows a full-screen native express ad as a splash inside a container the caller supplies, and
 * reports the outcome to a SplashListener. The constructor arms a timeout message and then
 * requests one ad. When the ad view arrives, it is wrapped in an inflated layout, added to the
 * container and rendered, and a skip countdown starts. Every exit path (SDK failure, timeout, skip
 * tap, countdown end, SDK close) runs through onShowFailed or onClose, which cancel pending
 * handler messages and drop the listener so it hears at most one final event.
 */
package com.brirator.plugins.ads.gdt;

import android.app.Activity;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirator.framework.plugins.GDTAds.R;
import com.brirator.framework.utils.AppUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressSplashAd
{
    public static final String TAG = "GDTAdsAgent";

    /**
     * Milliseconds the constructor waits for a successful show before the handler closes the
     * splash; 5*1000 is 5000 ms.
     */
    private static int AD_TIME_OUT = 5*1000;

    TextView mSkipView;
    NativeExpressADView mNativeExpressADView;
    CountDownTimer mCountDownTimer;
    SplashListener mSplashListener;

    /**
     * Guards onShowSuccess so the listener hears success only once, even though loading, rendering
     * and exposure each report it.
     */
    boolean isShowSuccess = false;

    // Closes the splash if nothing was shown before the timeout
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Only the constructor posts what 1, and onShowFailed, onShowSuccess and onClose all
            // clear it with removeCallbacksAndMessages(null), so it fires only if none of them ran
            // within AD_TIME_OUT.
            if (msg.what == 1) {
                onClose();
                return;
            }
        }
    };

    public NativeExpressSplashAd(final Activity activity, final ViewGroup container, String appId, String posId, SplashListener listener)
    {
        // Posted before the request is made, so the timeout also covers a load that never calls
        // back.
        mHandler.sendEmptyMessageDelayed(1, AD_TIME_OUT);

        mSplashListener = listener;

        // Maps SDK events onto the private on* methods; several events can arrive for one ad, and
        // those methods tolerate the repeats.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, getAdSize(), appId, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError err) {
                // The SDK's own code and message travel on the framework error through setSdkCode
                // and setSdkMsg.
                com.brirator.framework.ads.AdError error = new com.brirator.framework.ads.AdError(com.brirator.framework.ads.AdError.CODE_NO_AD);
                error.setSdkCode(err.getErrorCode());
                error.setSdkMsg(err.getErrorMsg());
                onShowFailed(error);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // Only one ad was requested, so only the first view in the list is used.
                mNativeExpressADView = adList.get(0);

                if (mNativeExpressADView != null) {
                    FrameLayout layout = createSplashLayout(activity, mNativeExpressADView);
                    container.addView(layout);

                    FrameLayout adviewLayout = layout.findViewById(R.id.ad_view);
                    // The inflated layout is already in the container and holds R.id.ad_view
                    // before the SDK view is attached and rendered.
                    adviewLayout.addView(mNativeExpressADView);

                    mNativeExpressADView.render();

                    mSkipView = layout.findViewById(R.id.skip_view);
                    // The countdown runs for 5000 ms, ticking every 100 ms, and closes the splash
                    // when it ends unless skip was tapped first.
                    createCountDownTimer(5*1000);

                    // Success is reported as soon as the view is attached, before onRenderSuccess;
                    // the isShowSuccess flag absorbs the later calls.
                    onShowSuccess();
                }
                else {
                    onShowFailed(new com.brirator.framework.ads.AdError(com.brirator.framework.ads.AdError.CODE_NO_AD, "native express adview is null"));
                }
            }
            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // Render failure goes through onShowFailed, which clears the listener so later
                // events are not forwarded.
                onShowFailed(new com.brirator.framework.ads.AdError(com.brirator.framework.ads.AdError.CODE_AD_SHOW_FAIL));
            }
            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                onShowSuccess();
            }
            @Override
            public void onADExposure(NativeExpressADView adView) {
                onShowSuccess();
            }
            @Override
            public void onADClicked(NativeExpressADView adView) {
                onClicked();
            }
            @Override
            public void onADClosed(NativeExpressADView adView) {
                onClose();
            }
            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }
            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }
            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }
        });

        nativeExpressAD.loadAD(1);
    }

    ADSize getAdSize()
    {
        // Takes the whole-screen system metrics in pixels; AppUtils.px2dp converts both values to
        // dp for the ad size.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        
        return new ADSize(AppUtils.px2dp(width), AppUtils.px2dp(height));
    }

    FrameLayout createSplashLayout(final Activity activity, final NativeExpressADView ad)
    {
        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is true, so the inflated views become children of layout, and findViewById
        // on layout can reach ad_view and skip_view.
        inflater.inflate(R.layout.gdt_native_express_splash, layout, true);

        return layout;
    }

    private void createCountDownTimer(long millisInFuture)
    {
        // Cancelling any previous timer stops two countdowns from both calling onClose.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mSkipView.setVisibility(View.VISIBLE);
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });
        mCountDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds up: 4300 ms left shows 5 and 999 ms shows 1, so
                // the label never reads 0s.
                mSkipView.setText("跳过"+(millisUntilFinished/1000+1)+"s");
            }
            @Override
            public void onFinish() {
                onClose();
            }
        };
        mCountDownTimer.start();
    }

    private void onShowFailed(com.brirator.framework.ads.AdError err)
    {
        // Clearing the handler stops the timeout from sending a close later, after a failure has
        // been reported.
        mHandler.removeCallbacksAndMessages(null);

        if (mSplashListener != null) {
            mSplashListener.onShowFailed(err);
            // Nulling the listener makes failure final: a later close, click or success no longer
            // reaches the caller.
            mSplashListener = null;
        }
    }

    private void onShowSuccess()
    {
        // Any show confirmation cancels the timeout, even when the flag is already set.
        mHandler.removeCallbacksAndMessages(null);

        if (!isShowSuccess) {
            isShowSuccess = true;
            if (mSplashListener != null) {
                mSplashListener.onShowSuccess();
            }
        }
    }

    private void onClicked()
    {
        if (mSplashListener != null) {
            mSplashListener.onClicked();
        }
    }

    private void onClose()
    {
        // Cancels the pending timeout; a repeated onClose destroys the view again but no longer
        // reaches the listener, which is nulled below.
        mHandler.removeCallbacksAndMessages(null);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }

        if (mSplashListener != null) {
            mSplashListener.onClose();
            mSplashListener = null;
        }
    }

    /**
     * Because onShowFailed and onClose both null the listener, the caller receives at most one of
     * those two events in total.
     */
    public interface SplashListener
    {
        void onShowSuccess();
        void onShowFailed(com.brirator.framework.ads.AdError err);
        void onClicked();
        void onClose();
    }
}
