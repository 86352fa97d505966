/*
 * Adapts the com.qq.e NativeExpressAD SDK to NativeAdApi. preload checks that the SDK class is
 * present, builds the SDK loader once with this object as its callback, and requests one ad. The
 * SDK then calls back here: the first returned view is rendered and passed on, and failures,
 * exposure, clicks and closes are forwarded to the listener stored by the latest preload. Exposure
 * and click callbacks also record statistics for the stored position.
 */
package com.elvatix.adunion.nativead.gdt;

import android.app.Activity;

import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.nativead.api.NativeAdApi;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.AuNativeAdListener;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.library.util.ClassUtils;
import com.elvatix.library.util.LogUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通
 */
public class GdtNativeExpressAd implements NativeAdApi, NativeExpressAD.NativeExpressADListener {
    //广点通model类名
    private static final String NATIVE_EXPRESS_AD_CLASS_NAME = "com.qq.e.ads.nativ.NativeExpressAD";
    //TAG
    private static final String TAG = "GdtNativeExpressAd";

    private NativeExpressAD nativeExpressAd;

    private NativeExpressADView adView;

    /**
     * Replaced on every preload, so SDK callbacks go to whoever called preload last.
     */
    private AuNativeAdListener listener;

    private AdPosition position;

    @Override
    public void preload(Activity activity, AdPosition position, NativeAdSize adSize, AuNativeAdListener listener) {

        this.listener = listener;
        this.position = position;

        // Checked by class name so a build without the SDK gets an error callback before any SDK
        // type is touched.
        if (ClassUtils.isClassNotExists(NATIVE_EXPRESS_AD_CLASS_NAME)) {
            if (null != listener) {
                listener.onNativeAdError(AdErrors.getAdLoadFailedMessage(
                        "Native", AdErrors.getPlatformNoAd(NATIVE_EXPRESS_AD_CLASS_NAME)));
            }
            return;
        }
        ADSize normalSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // With no size given, the ad spans the full width and picks its own height; otherwise the
        // caller's width and height are used.
        ADSize finalSize = (null != adSize ? new ADSize(adSize.getWidth(), adSize.getHeight()) : normalSize);

        PlatformData platformData = AdPositionRegistry.getPlatformData(position.platformName);

        // The SDK loader is built only once, so the activity, size, appId and positionId from the
        // first preload stay in effect for later calls.
        if (null == nativeExpressAd) {
            nativeExpressAd = new NativeExpressAD(activity, finalSize,
                    platformData.appId, position.positionId, this);

        }
        load();
    }

    public void load() {
        if (nativeExpressAd != null) {
            // Requests a single ad, matching onADLoaded, which uses only the first view.
            nativeExpressAd.loadAD(1);
        }
    }

    /**********
     * Native Express callback
     ********/

    @Override
    public void onNoAD(AdError adError) {
        if (null == listener) {
            return;
        }
        // A null error still produces a callback, carrying a generic unknown-error message.
        if (null != adError) {
            listener.onNativeAdError(AdErrors.getAdLoadFailedMessage("Native", adError.getErrorCode(), adError.getErrorMsg()));
        } else {
            listener.onNativeAdError(AdErrors.getAdLoadFailedMessage("Native", "未知错误"));
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.i(TAG, "ad size = " + list.size());
        // A null or empty list is reported as a load error rather than as success.
        if (list != null && list.size() > 0) {
            //销毁之前的广告视图
            if (null != adView) {
                // Destroys the previous view before replacing it, so at most one view is held.
                adView.destroy();
            }
            adView = list.get(0);
            adView.render();
            if (null != listener) {
                listener.onNativeAdLoaded(adView);
            }
        } else if (null != listener) {
            listener.onNativeAdError(AdErrors.getAdLoadFailedMessage("Native", "No ad returned!"));
        }

    }

    @Override
    public void onAdDestroy() {
        // Releases only the current view; the SDK loader stays for reuse by the next preload.
        if (null != adView) {
            adView.destroy();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // A render failure reaches the listener as a load error.
        if (null != listener) {
            listener.onNativeAdError(AdErrors.getAdLoadFailedMessage("Native", "native ad render fail"));
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        // Statistics are recorded only when a listener is set.
        if (null != listener) {
            listener.onNativeAdExposure();
            AdStatistics.statAdShowEvent(position, AdTypes.NATIVE);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        if (null != listener) {
            listener.onNativeAdClicked();
            AdStatistics.statAdClickEvent(position, AdTypes.NATIVE);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        if (null != listener) {
            listener.onNativeAdClosed();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

}
