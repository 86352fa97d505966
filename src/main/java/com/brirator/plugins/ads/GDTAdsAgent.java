/*
 * Adapts the framework's BaseAdAgent load, open and close steps to the com.qq.e ad SDK for splash,
 * interstitial, banner and rewarded video ads, turning each SDK callback into a call on the
 * IAdListener of the request's IAdParamInternal. Each load first asks initSdk, which needs a
 * non-empty app id plus granted phone-state and storage permissions. It then builds the SDK object
 * and stores it on the request under a per-kind user-param key, which the matching open method
 * reads back and the remove helpers clear. Splash skips that store: loading only checks initSdk,
 * and opening builds the SDK object inside a SplashAdActivity handed over by showSplash. Rewarded
 * videos load one request at a time: mCurrentVideoAdParam marks the active request, and later
 * requests wait in mWaitVideoAdParams until it closes or fails.
 */
package com.brirator.plugins.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.brirator.framework.ads.AdError;
import com.brirator.framework.ads.BaseAdAgent;
import com.brirator.framework.ads.internal.IAdParamInternal;
import com.brirator.framework.ads.internal.IAdSourceParamInternal;
import com.brirator.framework.ads.internal.IShowSplashCallback;
import com.brirator.framework.ads.internal.SplashAdActivity;
import com.brirator.framework.utils.AppUtils;
import com.brirator.framework.utils.SysConfig;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广点通广告代理
 *
 */
public class GDTAdsAgent extends BaseAdAgent {

    /**
     * Name returned by getAdAgentName to identify this agent to the framework.
     */
    public static final String AGENTNAME = "GDT";
    public static final String TAG = "GDTAdsAgent";

    /**
     * Shared instance created on the first getInstance call; the video slot and queue below live
     * on it, so every caller using getInstance shares them.
     */
    private static GDTAdsAgent mInstance;

    /**
     * Request whose rewarded video is loading or loaded and not yet closed; while non-null, a new
     * loadVideo waits in the queue. Cleared by onADClose, onError, the load exception path and
     * removeVideo for the same request.
     */
    private IAdParamInternal mCurrentVideoAdParam = null;
    /**
     * FIFO of video requests that arrived while mCurrentVideoAdParam was set; loadVideoNext takes
     * them from index 0 one at a time.
     */
    private List<IAdParamInternal> mWaitVideoAdParams = new ArrayList<IAdParamInternal>();

    /**
     * Returns the one shared agent, creating it the first time; later calls return the same
     * object.
     */
    public static GDTAdsAgent getInstance() {
        if (mInstance == null) {
            mInstance = new GDTAdsAgent();
        }

        return mInstance;
    }

    /**
     * Converts dp to whole pixels with the system display density, rounding to the nearest pixel:
     * at density 2.75, 300 dp gives 825 px, and at 1.5, 7 dp gives 10.5, rounded to 11.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Returns true even if the user later denies the permission request, because that request is
     * answered asynchronously; each load re-checks through initSdk and reports CODE_INIT_ERROR
     * when permissions are missing. Once mIsInited is set, later calls return at once without
     * asking again.
     */
    @Override
    public boolean init(Activity activity) {
        if (mIsInited) {
            return true;
        }

        // 检查并请求权限
        checkAndRequestPermission(activity);

        // Runs right after the permission request is fired, without waiting for the user's answer.
        onInitFinish();
        return true;
    }

    /**
     * Request code passed to ActivityCompat.requestPermissions; the answer comes back to the
     * activity's onRequestPermissionsResult with this value.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * Asks only for what checkPermission finds missing, so when everything is granted nothing is
     * shown to the user.
     */
    private void checkAndRequestPermission(Activity activity) {
        // 1.检查是否已经有该权限
        List<String> permissions = checkPermission(activity);

        // 2.请求权限
        requestPermission(activity, permissions);
    }

    // 检查需要的权限
    private List<String> checkPermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        // Below API 23, or with a target SDK under 23, permissions are granted at install time, so
        // the list stays empty and no request is made.
        if (Build.VERSION.SDK_INT >= 23 && SysConfig.getTargetSdkVersion() >= 23) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Fine location is requested here but is not checked by hasNecessaryPermission, so
            // denying it does not make initSdk fail.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        return permissions;
    }

    // 检查需要的权限
    private List<String> hasNecessaryPermission(Activity activity) {
        List<String> permissions = new ArrayList<>();
        // Same checks as checkPermission without location; initSdk treats an empty result as
        // having the permissions a load needs.
        if (Build.VERSION.SDK_INT >= 23 && SysConfig.getTargetSdkVersion() >= 23) {
            // 检查手机状态权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // 检查存储卡权限
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        return permissions;
    }

    // 请求权限
    private void requestPermission(Activity activity, List<String> permissions) {
        // Repeats the API-level gate, so on older platforms nothing is requested even for a
        // non-empty list.
        if (Build.VERSION.SDK_INT >= 23 && SysConfig.getTargetSdkVersion() >= 23) {
            // An empty list is skipped so requestPermissions is never called with nothing to ask.
            if (permissions.size() > 0) {
                String[] permission = new String[permissions.size()];
                permissions.toArray(permission);
                ActivityCompat.requestPermissions(activity, permission, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    /**
     * 初始化sdk
     *
     * @param activity
     * @param agentTag appId
     */
    protected boolean initSdk(Activity activity, String agentTag) {
        // appId不为空且已获得必要权限即为初始化成功
        return (!TextUtils.isEmpty(agentTag)) && hasNecessaryPermission(activity).isEmpty();
    }

    /**
     * 加载开屏广告
     *
     * @param activity
     * @param adParamInternal 初始化参数，见{@link com.brirator.framework.ads.AdParam}
     */
    @Override
    protected void loadSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // initSdk fails for an empty app id or a missing phone-state or storage permission; the
        // load then ends here with CODE_INIT_ERROR.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // No ad is fetched during load: success is reported at once and the real request happens
        // in openSplash, so a splash with no fill shows up later as onShowFailed from
        // SplashListener.onNoAD.
        adParamInternal.getAdListener().onLoadSuccess();
    }

    /**
     * 打开开屏广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <br/>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onShowSuccess}汇报打开的结果<br/>
     */
    @Override
    protected void openSplash(final Activity activity, final IAdParamInternal adParamInternal) {
        // showSplash supplies a SplashAdActivity through the callback; the SDK object is created
        // only then so it can attach to that activity's root layout.
        showSplash(activity, adParamInternal, new IShowSplashCallback() {
            @Override
            public void show(SplashAdActivity parent) {
                // fetchAndShowIn fetches and displays in one step, and every outcome arrives in
                // SplashListener. The SplashAD is not stored on the request, so the close and
                // remove paths used by the other ad kinds do not apply.
                new SplashAD(parent, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new SplashListener(adParamInternal, parent)).fetchAndShowIn(parent.getRootLayout());
            }
        });
    }

    /**
     * 加载插页广告
     *
     * @param activity
     * @param adParamInternal   参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                          <p>
     *                          该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadSuccess()}或{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadFail(AdError)}汇报加载结果
     */
    @Override
    protected void loadInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // Same init gate as loadSplash; failing it reports CODE_INIT_ERROR without creating an SDK
        // object.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // Any throw while building, storing or loading goes to the catch, which destroys whatever
        // was stored under interstitialAd and reports CODE_AD_LOAD_FAIL.
        try {
            // 创建插页广告对象
            InterstitialAD interstitialAd = new InterstitialAD(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId());

            // 保存参数信息
            adParamInternal.setUserParam("interstitialAd", interstitialAd);

            // 设置插页广告回调
            interstitialAd.setADListener(new InterstitialADListener() {
                // Load success is reported only when the SDK delivers an ad, not when loadAD
                // returns.
                @Override
                public void onADReceive() {
                    // 加载成功回调
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                // Integer-code form of onNoAD: it reports CODE_NO_AD with only the SDK code, while
                // the AdError form below also carries the SDK message.
                public void onNoAD(int i) {
                    Log.d(TAG, "InterstitialAD onNoAD, errorCode:" + i);

                    // sdk加载错误
                    AdError briratorAdError = new AdError(AdError.CODE_NO_AD);

                    // sdk错误
                    briratorAdError.setSdkCode(i);

                    // 加载失败回调
                    adParamInternal.getAdListener().onLoadFail(briratorAdError);
                }

                @Override
                public void onNoAD(com.qq.e.comm.util.AdError error) {
                    Log.d(TAG, "InterstitialAD onNoAD, errorCode:" + error.getErrorCode() + ", errorMsg:" + error.getErrorMsg());

                    // sdk加载错误
                    AdError briratorAdError = new AdError(AdError.CODE_NO_AD);

                    // sdk错误
                    briratorAdError.setSdkCode(error.getErrorCode());
                    briratorAdError.setSdkMsg(error.getErrorMsg());

                    // 加载失败回调
                    adParamInternal.getAdListener().onLoadFail(briratorAdError);
                }

                // This is the show success signal; openInterstitial only calls show() and leaves
                // reporting to this callback.
                @Override
                public void onADOpened() {
                    Log.d(TAG, "InterstitialAD onADOpened");
                    // 广告展示成功
                    adParamInternal.getAdListener().onShowSuccess();
                }

                // Exposure and leaving the app are only logged, not forwarded to the listener.
                @Override
                public void onADExposure() {
                    Log.d(TAG, "InterstitialAD onADExposure");
                }

                @Override
                public void onADClicked() {
                    Log.d(TAG, "InterstitialAD onADClicked");
                    // 广告点击回调
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onADLeftApplication() {
                    Log.d(TAG, "InterstitialAD onADLeftApplication");
                }

                // After this the SDK object stays stored under interstitialAd; it is destroyed and
                // removed only by closeInterstitial or by a failed load or show.
                @Override
                public void onADClosed() {
                    Log.d(TAG, "InterstitialAD onADClosed");
                    // 广告关闭
                    adParamInternal.getAdListener().onClose();
                }
            });

            // 调用加载广告
            interstitialAd.loadAD();
        } catch (Throwable ex) {
            // 移除sdk广告缓存数据
            removeInterstitial(adParamInternal);

            // 加载出现异常
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));
        }
    }

    /**
     * 打开插页广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <br/>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onShowSuccess}或{@link com.brirator.framework.ads.AdParam.IAdListener#onShowFailed(AdError)}汇报打开的结果<br/>
     */
    @Override
    protected void openInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // Exceptions from the cast or from show() destroy the stored object and report
        // CODE_AD_SHOW_FAIL with the exception text.
        try {
            // 获取sdk的广告对象
            InterstitialAD interstitialAd = (InterstitialAD) adParamInternal.getUserParam("interstitialAd");
            // If an object is stored, show() is called and success arrives later through
            // onADOpened. If none is stored (never loaded, or already removed by a close or
            // failure), the show fails with "no ad".
            if (interstitialAd != null) {
                // 展示广告
                interstitialAd.show();
            } else {
                // 未加载sdk广告对象或已展示过且已移除广告缓存数据
                removeInterstitial(adParamInternal);

                // 没有广告，报告展示失败
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            // 移除sdk广告缓存数据
            removeInterstitial(adParamInternal);

            // 展示插页广告出现异常
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    /**
     * 关闭插页广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <br/>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onClose()}汇报关闭的结果<br/>
     */
    @Override
    protected void closeInterstitial(final Activity activity, final IAdParamInternal adParamInternal) {
        // 关闭广告
        removeInterstitial(adParamInternal);

        // onClose is reported even when nothing was stored, so closing an unloaded request still
        // completes.
        adParamInternal.getAdListener().onClose();
    }

    // 移除插页广告
    private void removeInterstitial(IAdParamInternal adParam) {
        // A failing destroy is printed and ignored, and the interstitialAd key is removed after
        // the try block either way.
        try {
            // 销毁sdk的广告缓存
            InterstitialAD interstitialAd = (InterstitialAD) adParam.getUserParam("interstitialAd");
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // 移除sdk的广告对象
        adParam.removeUserParam("interstitialAd");
    }

    /**
     * 加载Banner广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <p>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadSuccess()}或{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadFail(AdError)}汇报加载结果
     */
    @Override
    protected void loadBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        // Same init gate as the other loads; the BannerView is only created after it passes.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // 创建Banner广告view对象
        final BannerView bannerView = new BannerView(activity, ADSize.BANNER, adParamInternal.getAppId(), adParamInternal.getAdPlacementId());

        // 保存参数信息
        adParamInternal.setUserParam("bannerAd", bannerView);

        // refreshInterval is optional and given in seconds. Only values from 30 to 120 inclusive
        // reach setRefresh: 60 sets a 60-second rotation, while 20, 150 or the default 0 are
        // ignored and the SDK keeps its own setting.
        if (adParamInternal.hasParam("refreshInterval")) {
            int interval = adParamInternal.getParamInt("refreshInterval", 0);
            // 轮播时间在30~120秒之间时才设置，单位为s
            if (interval >= 30 && interval <= 120) {
                bannerView.setRefresh(interval);
            }
        }

        // 设置Banner广告状态回调
        bannerView.setADListener(new BannerADListener() {
            // Load success for banners; reported only when the SDK delivers an ad.
            @Override
            public void onADReceiv() {
                Log.d(TAG, "BannerAd onADReceiv");

                // 加载成功回调
                adParamInternal.getAdListener().onLoadSuccess();
            }

            public void onNoAD(int i) {
                Log.d(TAG, "BannerAd onNoAD, errorCode:" + i);

                // sdk加载错误
                AdError briratorAdError = new AdError(AdError.CODE_NO_AD);

                // sdk错误
                briratorAdError.setSdkCode(i);

                // 加载失败回调
                adParamInternal.getAdListener().onLoadFail(briratorAdError);
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError error) {
                Log.d(TAG, "BannerAd onNoAD, errorCode:" + error.getErrorCode() + ", errorMsg:" + error.getErrorMsg());

                // sdk加载错误
                AdError briratorAdError = new AdError(AdError.CODE_NO_AD);

                // sdk错误
                briratorAdError.setSdkCode(error.getErrorCode());
                briratorAdError.setSdkMsg(error.getErrorMsg());

                // 加载失败回调
                adParamInternal.getAdListener().onLoadFail(briratorAdError);
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "BannerAd onADExposure");
            }

            // When the user closes the banner, the view is taken off screen, destroyed and its key
            // removed before onClose is reported, so a later openBanner on this request fails with
            // "no ad".
            @Override
            public void onADClosed() {
                Log.d(TAG, "BannerAd onADClosed");
                // 移除sdk的广告
                removeBanner(adParamInternal);

                // 广告关闭回调
                adParamInternal.getAdListener().onClose();
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "BannerAd onADClicked");
                // 广告点击回调
                adParamInternal.getAdListener().onClicked();
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "BannerAd onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                Log.d(TAG, "BannerAd onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.d(TAG, "BannerAd onADCloseOverlay");
            }
        });

        // 调用加载广告
        bannerView.loadAD();
    }

    /**
     * 显示Banner广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <br/>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onShowSuccess}或{@link com.brirator.framework.ads.AdParam.IAdListener#onShowFailed(AdError)}汇报打开的结果<br/>
     */
    @Override
    protected void openBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        // Banner show success is reported synchronously once showAdView has placed the view; the
        // BannerADListener above has no callback that reports showing.
        try {
            // 获取sdk的广告对象
            BannerView bannerView = (BannerView) adParamInternal.getUserParam("bannerAd");
            if (bannerView != null) {
                // 若为横屏，Banner广告的宽设置为固定300dp
                if (AppUtils.isScreenLandScape(activity)) {
                    // In landscape the width is fixed to 300 dp via dpToPx and the height wraps
                    // its content; in portrait the layout params are left as they are.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
                    bannerView.setLayoutParams(lp);
                }

                // 展示广告
                showAdView(adParamInternal, bannerView);

                // 显示成功
                adParamInternal.getAdListener().onShowSuccess();
            } else {
                // 未加载sdk广告对象或已展示过且已移除广告缓存数据
                removeBanner(adParamInternal);

                // 展示失败
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            // 移除sdk的广告对象
            removeBanner(adParamInternal);

            // 展示失败
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    /**
     * 关闭Banner广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <p>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onClose()}或{@link com.brirator.framework.ads.AdParam.IAdListener#onShowFailed(AdError)}汇报关闭的结果。
     */
    @Override
    protected void closeBanner(final Activity activity, final IAdParamInternal adParamInternal) {
        // Removes and destroys the banner, then reports onClose whether or not one was shown.
        removeBanner(adParamInternal);
        adParamInternal.getAdListener().onClose();
    }

    // 移除Banner广告
    private void removeBanner(IAdParamInternal adParamInternal) {
        // The view is detached through removeAdView before destroy so it leaves the screen first;
        // any throw is printed and ignored, and the bannerAd key is removed either way.
        try {
            // 销毁sdk广告对象
            BannerView bannerView = (BannerView) adParamInternal.getUserParam("bannerAd");
            if (bannerView != null) {
                // 关闭显示的广告
                removeAdView(adParamInternal, bannerView);

                // 销毁sdk的广告缓存
                bannerView.destroy();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // 移除sdk的广告对象
        adParamInternal.removeUserParam("bannerAd");
    }

    /**
     * 加载视频广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <p>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadSuccess()}或{@link com.brirator.framework.ads.AdParam.IAdListener#onLoadFail(AdError)}汇报加载结果
     */
    @Override
    protected void loadVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        // Same init gate; a failing request here does not touch the video slot or queue.
        if (!initSdk(activity, adParamInternal.getAppId())) {
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_INIT_ERROR));
            return;
        }

        // If another request holds mCurrentVideoAdParam, this one is appended to
        // mWaitVideoAdParams and gets no callback until loadVideoNext restarts it. The slot is
        // released only by close, error, the load exception or removeVideo, so a video that is
        // loaded but never opened or removed keeps later requests waiting. The catch frees the
        // slot and moves on to the next queued request.
        try {
            // 如果sdk当前处于展示视频状态，则把本次加载的广告放到等待列表，等待下次加载
            if (mCurrentVideoAdParam != null) {
                mWaitVideoAdParams.add(adParamInternal);
                return;
            }

            // The slot is claimed before the SDK object is built, so any loadVideo that comes in
            // meanwhile queues behind this one.
            mCurrentVideoAdParam = adParamInternal;

            // 创建视频广告对象
            RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, adParamInternal.getAppId(), adParamInternal.getAdPlacementId(), new RewardVideoADListener() {
                // onADLoad reports loading only; showing is reported by onADShow after openVideo
                // calls showAD.
                @Override
                public void onADLoad() {
                    Log.d(TAG, "RewardVideoAd onLoadSuccess");

                    // 加载完成回调
                    adParamInternal.getAdListener().onLoadSuccess();
                }

                @Override
                public void onVideoCached() {
                    Log.d(TAG, "RewardVideoAd onVideoCached");
                }

                @Override
                public void onADShow() {
                    Log.d(TAG, "RewardVideoAd onADShow");
                    // 展示成功回调
                    adParamInternal.getAdListener().onShowSuccess();
                }

                @Override
                public void onADExpose() {
                    Log.d(TAG, "RewardVideoAd onADExpose");
                }

                @Override
                public void onReward() {
                    Log.d(TAG, "RewardVideoAd onReward");
                    // 奖励回调
                    adParamInternal.getAdListener().onReward();
                }

                @Override
                public void onADClick() {
                    Log.d(TAG, "RewardVideoAd onADClick");
                    // 广告点击回调
                    adParamInternal.getAdListener().onClicked();
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "RewardVideoAd onVideoComplete");
                }

                // mCurrentVideoAdParam must be cleared before loadVideoNext; otherwise the
                // dequeued request would find the slot taken and go straight back to the tail of
                // the queue.
                @Override
                public void onADClose() {
                    Log.d(TAG, "RewardVideoAd onADClose");
                    // 广告关闭回调
                    adParamInternal.getAdListener().onClose();

                    // 设置当前播放视频的广告参数为空
                    mCurrentVideoAdParam = null;

                    // 尝试重新加载下一个视频
                    loadVideoNext(activity);
                }

                // Errors at any stage are reported as onLoadFail with CODE_NO_AD and the SDK code
                // and message, after which the slot is freed and the next queued request starts.
                @Override
                public void onError(com.qq.e.comm.util.AdError adError) {
                    Log.d(TAG, "RewardVideoAd onError, errorCode:" + adError.getErrorCode() + ", errorMsg:" + adError.getErrorMsg());

                    // sdk加载错误
                    AdError briratorAdError = new AdError(AdError.CODE_NO_AD);

                    // sdk错误
                    briratorAdError.setSdkCode(adError.getErrorCode());
                    briratorAdError.setSdkMsg(adError.getErrorMsg());

                    // 加载失败回调
                    adParamInternal.getAdListener().onLoadFail(briratorAdError);

                    // 设置当前播放视频的广告参数为空
                    mCurrentVideoAdParam = null;

                    // 尝试重新加载下一个视频
                    loadVideoNext(activity);
                }
            });

            // 保存sdk的广告对象
            adParamInternal.setUserParam("rewardVideoAd", rewardVideoAD);

            // 请求广告
            rewardVideoAD.loadAD();
        } catch (Throwable ex) {
            // 移除sdk的广告对象
            removeVideo(adParamInternal);

            // 加载失败
            adParamInternal.getAdListener().onLoadFail(new AdError(AdError.CODE_AD_LOAD_FAIL));

            // 设置当前播放视频的广告参数为空
            mCurrentVideoAdParam = null;

            // 尝试重新加载下一个视频
            loadVideoNext(activity);
        }
    }

    // 尝试重新加载下一个视频
    protected void loadVideoNext(Activity activity) {
        // Takes the oldest waiting request and runs it through loadVideo. If that load throws, its
        // catch calls back here, so queued requests are tried in order until one starts loading or
        // the queue is empty.
        if (mWaitVideoAdParams.size() > 0) {
            IAdParamInternal nextAdParamInternal = mWaitVideoAdParams.get(0);
            mWaitVideoAdParams.remove(0);

            // 调用加载广告
            loadVideo(activity, nextAdParamInternal);
        }
    }

    /**
     * 播放视频广告
     *
     * @param activity
     * @param adParamInternal 参数信息，见{@link com.brirator.framework.ads.AdParam}
     *                        <p>
     *                        该方法需在{@link com.brirator.framework.ads.AdParam.IAdListener}中通过{@link com.brirator.framework.ads.AdParam.IAdListener#onShowSuccess()}或{@link com.brirator.framework.ads.AdParam.IAdListener#onShowFailed(AdError)}汇报打开的结果
     */
    @Override
    protected void openVideo(final Activity activity, final IAdParamInternal adParamInternal) {
        // Exceptions from the cast, hasShown, the expiry read or showAD drop the stored video and
        // report CODE_AD_SHOW_FAIL with the exception text.
        try {
            // 获取sdk的视频广告对象
            RewardVideoAD rewardVideoAD = (RewardVideoAD) adParamInternal.getUserParam("rewardVideoAd");
            if (rewardVideoAD != null) {
                // A video that has been shown cannot be replayed, so it is dropped and reported as
                // failed. The next check shows only while elapsedRealtime is more than 1000 ms
                // before getExpireTimestamp: with an expiry of 50000, a time of 48900 shows, but
                // 49000 or later takes the expired branch.
                if (rewardVideoAD.hasShown()) {
                    // 是否已经展示过，如果展示过必须重新加载广告
                    removeVideo(adParamInternal);

                    // 广告已被展示过
                    adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "广告已展示过"));
                } else {
                    // 广告是否已过期，如果过期则需要重新加载
                    if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - 1000) {
                        // 展示广告
                        rewardVideoAD.showAD();
                    } else {
                        // removeVideo frees the slot if this request held it, but queued requests
                        // are not started here; loadVideoNext runs only from close, error and the
                        // load exception path.
                        removeVideo(adParamInternal);

                        // 广告已经过期
                        adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "广告已过期"));
                    }
                }
            } else {
                // Nothing stored: removeVideo still runs so a slot held by this request is
                // released.
                removeVideo(adParamInternal);

                // 没有找到加载的视频对象
                adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "no ad"));
            }
        } catch (Throwable ex) {
            // 移除sdk的广告对象
            removeVideo(adParamInternal);

            // 展示视频失败
            adParamInternal.getAdListener().onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, ex.toString()));
        }
    }

    /**
     * Drops the stored rewardVideoAd key and releases the single-video slot only when this request
     * owns it, so removing an older request never frees another request's active load. No destroy
     * call is made on the video object.
     */
    protected void removeVideo(IAdParamInternal adParamInternal) {
        // 移除sdk的广告对象
        adParamInternal.removeUserParam("rewardVideoAd");

        // 设置当前播放视频的广告参数为空
        if (mCurrentVideoAdParam == adParamInternal) {
            mCurrentVideoAdParam = null;
        }
    }

    /**
     * 获取广告代理的名字
     */
    @Override
    public String getAdAgentName() {
        return AGENTNAME;
    }

    /**
     * 加载商业包
     *
     * @param activity
     * @param adSourceParamInternal
     */
    @Override
    protected void loadAdSource(final Activity activity, final IAdSourceParamInternal adSourceParamInternal) {
    }

    /**
     * 实现开屏广告回调
     */
    class SplashListener implements SplashADListener {

        /**
         * Request whose listener receives every splash outcome.
         */
        IAdParamInternal adParamInternal;

        /**
         * Weak so this listener does not by itself keep the splash activity from being collected;
         * each use checks get() for null first.
         */
        WeakReference<SplashAdActivity> weakSplashAdActivity;

        public SplashListener(IAdParamInternal adParamInternal, SplashAdActivity splashAdActivity) {
            this.adParamInternal = adParamInternal;
            this.weakSplashAdActivity = new WeakReference<>(splashAdActivity);
        }

        /**
         * Dismissal reports onClose first, then closes the splash activity if it is still
         * reachable.
         */
        @Override
        public void onADDismissed() {
            Log.d(TAG, "SplashAd onAdDismissed");
            // 广告关闭回调
            adParamInternal.getAdListener().onClose();

            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        /**
         * No fill at show time is reported as onShowFailed rather than onLoadFail, because
         * loadSplash has already reported load success; the splash activity is then closed.
         */
        public void onNoAD(int i) {
            Log.d(TAG, "SplashAd onNoAD, errorCode: " + i);
            // 广告展示异常回调
            AdError briratorAdError = new AdError(AdError.CODE_NO_AD);
            briratorAdError.setSdkCode(i);
            adParamInternal.getAdListener().onShowFailed(briratorAdError);

            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        @Override
        public void onNoAD(com.qq.e.comm.util.AdError error) {
            Log.d(TAG, "SplashAd onNoAD, errorCode" + error.getErrorCode() + ", errorMsg:" + error.getErrorMsg());

            // 广告展示异常回调
            AdError briratorAdError = new AdError(AdError.CODE_NO_AD);
            briratorAdError.setSdkCode(error.getErrorCode());
            briratorAdError.setSdkMsg(error.getErrorMsg());
            adParamInternal.getAdListener().onShowFailed(briratorAdError);

            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().close();
            }
        }

        /**
         * Presenting the ad reports onShowSuccess to both the request's listener and the splash
         * activity.
         */
        @Override
        public void onADPresent() {
            Log.d(TAG, "SplashAd onADPresent");
            // 广告展示成功回调
            adParamInternal.getAdListener().onShowSuccess();

            if (weakSplashAdActivity.get() != null) {
                weakSplashAdActivity.get().onShowSuccess();
            }
        }

        @Override
        public void onADClicked() {
            Log.d(TAG, "SplashAd onADClicked");
            // 广告点击回调
            adParamInternal.getAdListener().onClicked();
        }

        /**
         * 倒计时回调，返回广告还将被关闭的剩余时间。
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        @Override
        public void onADTick(long millisUntilFinished) {
            // Ticks, exposure and the onADLoaded event below are only logged; none of them reaches
            // the listener, and onADLoaded ignores its argument.
            Log.d(TAG, "SplashAd onADTick: " + millisUntilFinished + "ms");
        }

        @Override
        public void onADExposure() {
            Log.d(TAG, "SplashAd onADExposure");
        }

        @Override
        public void onADLoaded(long l) {
            Log.d(TAG, "SplashAd onADLoaded");
        }
    }
}
