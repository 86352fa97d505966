/*
 * Banner adapter around the xy SDK's View. load only checks the block id and activity, computes
 * the banner size, reports events and advances the base-class lifecycle. The SDK view is created
 * and asked to load only in show, on the UI thread, inside a new RelativeLayout added to the
 * caller's ViewGroup. ProxyListener receives both ad and video callbacks. Load failures, video
 * errors, finished impressions, clicks and closes feed back into refreshLifeCycle, reportEvent and
 * reportClick.
 */
package com.valretix.platform.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;
import com.xy.sdk.Listener;
import com.xy.sdk.Size;
import com.xy.sdk.VideoController;
import com.xy.sdk.VideoListener;
import com.xy.sdk.View;

import java.lang.ref.WeakReference;

public class XinYiBanner extends BaseBannerPlatform {

    private static final String TAG = "ValretixAds_XinYiBanner";

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 100;

    private WeakReference<Activity> mActivity;
    private int mBannerWidth, mBannerHeight;

    /**
     * Only the most recent SDK view is kept here; show destroys the previous one before building
     * the next.
     */
    private View mView = null;
    private RelativeLayout container = null;
    private View lastContainer = null;
    ProxyListener mProxyListener ;

    @Override
    public boolean isSDKIncluded() {
        return true;
    }

    @Override
    public String getDspName() {
        return "XinYi";
    }

    @Override
    public String getDspVersion() {
        return "2.2.0" ;
    }

    @Override
    public void load(Activity activity) {

        LogUtil.d(TAG, "load: " + getThirdBlockId());

        // An empty block id or a null activity ends the load with lifecycle 12 and a message,
        // before event "03" is reported.
        if(TextUtils.isEmpty(getThirdBlockId()) || activity == null){
            String msg = "NullParams : [thirdBlockId=" + getThirdBlockId()+ "]";
            LogUtil.w(msg);
            refreshLifeCycle(12 , msg);
            return ;
        }

        reportEvent("03");
        refreshLifeCycle(10);

        // Width is the full screen width and height keeps a 6.4:1 ratio. For example, a width of
        // 1080 gives 1080 / 6.4 = 168.75, which is truncated to 168.
        mBannerWidth = ScreenUtil.getScreenWidth(activity.getApplicationContext());
        mBannerHeight = (int) (mBannerWidth / 6.4F);
        reportEvent("04");
        // Lifecycle 11 is the only status that show accepts, so load must complete before show.
        refreshLifeCycle(11);
    }

    @Override
    public void show(final ViewGroup contains ,final Activity activity) {

        LogUtil.d(TAG, "show: " + getThirdBlockId());
        // Any status other than 11 makes show report lifecycle 14 and return without creating a
        // view.
        if (getStatus() != 11) {
            String msg = "AD is no ready, but call show";
            LogUtil.w(TAG, msg);
            refreshLifeCycle(14, msg);
            return;
        }

        // View creation and attachment must happen on the UI thread, and show may be called from
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reportEvent("14");

                final RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                        mBannerWidth,
                        mBannerHeight
                );

                container = new RelativeLayout(activity);
                container.setLayoutParams(containerLayoutParams);

                // Destroying the old SDK view first means repeated show calls keep only one live
                // SDK view.
                if (mView != null) {
                    mView.destroy();
                    mView = null;
                }

                mView = new View(activity);
                mProxyListener = new ProxyListener(); // new一个处理回调代理
                mView.setListener(mProxyListener); //设置监听器
                mView.setSize(new Size(mBannerWidth, mBannerHeight));
                // The same proxy receives the video callbacks, so video errors also end in
                // lifecycle 12.
                mView.getVideoController().setVideoListener(mProxyListener); // 注册视频回调
                container.addView(mView, mBannerWidth, mBannerHeight);

                // Load the view
                mView.load(getThirdBlockId());

                contains.addView(container);
            }
        });
    }

    private class ProxyListener implements
            Listener, VideoListener {

        @Override
        public void onOpened() {
            LogUtil.d(TAG, "onOpened: ");
        }


        @Override
        public void onLeftApplication() {
            LogUtil.d(TAG, "onLeftApplication: ");
        }

        @Override
        public void onVideoStart() {
            LogUtil.d(TAG, "onVideoStart: ");
        }

        @Override
        public void onVideoPause() {

        }

        @Override
        public void onVideoPlay() {
            LogUtil.d(TAG, "onVideoPlay: ");

        }

        @Override
        public void onVideoEnd() {
            LogUtil.d(TAG, "onVideoEnd: ");
        }

        @Override
        public void onVideoTimeUpdate(double v, double v1) {

        }

        @Override
        public void onVideoVolumeChange(double v, boolean b) {

        }

        @Override
        public void onVideoBreak() {

        }

        @Override
        public void onVideoError() {
            LogUtil.d(TAG, "onVideoError: ");
            // A video playback error is reported through the same lifecycle 12 used for a failed
            // load.
            refreshLifeCycle(12 , "unknown error when play video ad");
        }

        @Override
        public void onVideoLoad(VideoController.Metadata metadata) {
            LogUtil.d(TAG, "onVideoLoad: ");
        }

        @Override
        public void onRendered() {
            LogUtil.d(TAG, "onRendered: ");
        }

        @Override
        public void onLoaded() {
            LogUtil.d(TAG, "onLoaded: ");
        }

        @Override
        public void onFailedToLoad(Exception e) {
            // getMessage may be null, in which case the log and the lifecycle message carry null.
            LogUtil.w(TAG, "onError" + e.getMessage());
            refreshLifeCycle(12 , e.getMessage());
        }

        @Override
        public void onClicked() {
            LogUtil.d(TAG, "onClicked: ");

            // Each SDK click produces both event "06" and a click report.
            reportEvent("06");
            reportClick();
        }

        @Override
        public void onImpressionReceivedError(int i, String s) {
            LogUtil.d(TAG, "onImpressionReceivedError: ");

        }

        @Override
        public void onImpressionFailed() {

        }

        @Override
        public void onImpressionFinished() {
            LogUtil.d(TAG, "onImpressionFinished: ");

            // Event "05" and lifecycle 13 are sent only when the SDK reports the impression as
            // finished, not when the view is rendered.
            reportEvent("05");

            refreshLifeCycle(13);
        }

        @Override
        public void onClosed() {
            LogUtil.d(TAG, "onClosed: ");
            reportEvent("07");
            // Closing the banner reports event "07" and moves the lifecycle to 16.
            refreshLifeCycle(16);
        }
    }
}
