/*
 * Requests and shows express interstitial ads through the TouTiao open ad SDK. loadInterstitial
 * checks two SDK classes, creates an ad loader from the global ad manager and requests one ad. The
 * first returned ad gets interaction listeners, plus download listeners for download ads, and is
 * then rendered. The listener hears loaded only after rendering succeeds, and show presents the
 * rendered ad on the stored activity.
 */
package com.elvatix.adunion.interstitial.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.stat.AdStatistics;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.exception.AdErrors;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;
import com.elvatix.library.util.ObjectUtils;
import com.elvatix.library.util.ClassUtils;

import java.util.List;

/**
 * interstitial ad platform implementation for TouTiao platform
 *
 */
public class TouTiaoInterstitial extends BaseInterstitialPlatform {
  //used to check class exists in the project dependency
  private static final String INTERSTITIAL_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdNative";
  private static final String AD_MANAGER_CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";
  /**
   * Holds the last rendered ad, which show and onDestroy act on; it is not cleared after showing,
   * so repeated show calls reuse it.
   */
  private TTNativeExpressAd nativeExpressAd;
  private TTAdNative adNative = null;
  private Activity activity;
  private AdPosition adPosition;


  @Override
  public void loadInterstitial(Activity activity, final AdPosition adPosition, OnAuInterstitialAdListener listener) {
    // Position and activity are stored before the class checks, so they are set even when loading
    // stops early.
    this.adPosition = adPosition;
    this.activity = activity;
    callbacks.setListener(listener);
    callbacks.setAdPosition(adPosition);
    //check class exists
    if (ClassUtils.isClassNotExists(AD_MANAGER_CLASS_NAME)) {
      // Missing-class failures go straight to the listener, guarded by a null check, instead of
      // through callbacks.
      if (ObjectUtils.checkObjectNotNull(listener)) {
        listener.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", AdErrors.getPlatformNoAd(AD_MANAGER_CLASS_NAME)));
      }
      return;
    }
    if (ClassUtils.isClassNotExists(INTERSTITIAL_CLASS_NAME)) {
      if (ObjectUtils.checkObjectNotNull(listener)) {
        listener.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", AdErrors.getPlatformNoAd(INTERSTITIAL_CLASS_NAME)));
      }
      return;
    }

    // A fresh loader is created on every load, bound to the given activity.
    adNative = TTAdSdk.getAdManager().createAdNative(activity);

    loadAd(adPosition);
  }

  /**
   * request express interstitial ad for the ad position
   */
  private void loadAd(AdPosition adPosition) {
    // One ad per request, with express size 300 by 300 and image size 640 by 640; deep links
    // allowed.
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(adPosition.positionId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(300, 300)
            .setImageAcceptedSize(640, 640)
            .build();
    adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", code, message));
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list counts as a failed load; otherwise only the first ad is used.
        if (ads == null || ads.size() == 0) {
          callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", "No ad returned!"));
          return;
        }
        nativeExpressAd = ads.get(0);
        bindInteractionListener(nativeExpressAd);
        // The loaded callback waits for onRenderSuccess, and a render failure is reported as a
        // load failure.
        nativeExpressAd.render();
      }
    });
  }

  private void bindInteractionListener(final TTNativeExpressAd ad) {
    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
      // Dismissal reports the close and a request event, then removes the ad view from its parent
      // so a later show can attach the same view again; no new ad is requested here.
      @Override
      public void onAdDismiss() {
        //report request event and detach the ad view
        callbacks.onInterstitialClosed();
        AdStatistics.statAdRequestEvent(adPosition, AdTypes.INTERSTITIAL);
        ViewGroup viewGroup = (ViewGroup) ad.getExpressAdView().getParent();
        if (viewGroup != null) {
          viewGroup.removeView(ad.getExpressAdView());
        }
      }

      @Override
      public void onAdClicked(View view, int type) {
        //callback for clicked
        callbacks.onInterstitialClicked();
      }

      @Override
      public void onAdShow(View view, int type) {
        //callback for exposure
        AdStatistics.statAdShowEvent(adPosition, AdTypes.INTERSTITIAL);
      }

      @Override
      public void onRenderFail(View view, String message, int code) {
        //callback for ad load failed
        callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", code, message));
      }

      @Override
      public void onRenderSuccess(View view, float x, float y) {
        //callback for ad loaded
        callbacks.onInterstitialLoaded();
      }
    });
    // interaction type 4 is an app download ad
    if (ad.getInteractionType() != 4) {
      return;
    }
    //callback for app download
    ad.setDownloadListener(new TTAppDownloadListener() {
      @Override
      public void onIdle() {
      }

      @Override
      public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
      }

      @Override
      public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
      }

      @Override
      public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
      }

      @Override
      public void onDownloadFinished(long totalBytes, String fileName, String appName) {
      }

      @Override
      public void onInstalled(String fileName, String appName) {
      }
    });
  }

  /**
   * Needs both a loaded ad and an activity, or else reports not ready. Any parent of the ad view
   * is detached first, since Android rejects adding a view that already has a parent.
   */
  @Override
  public void show() {
    if (nativeExpressAd != null) {
      if (activity != null) {
        if (nativeExpressAd.getExpressAdView().getParent() != null) {
          ViewGroup viewGroup = (ViewGroup) nativeExpressAd.getExpressAdView().getParent();
          viewGroup.removeView(nativeExpressAd.getExpressAdView());
        }
        nativeExpressAd.showInteractionExpressAd(activity);
        return;
      }
    }
    callbacks.onInterstitialLoadFailed(AdErrors.getAdLoadFailedMessage("Interstitial", "AD not ready now!"));
  }

  @Override
  public void onDestroy() {
    // Releases the rendered ad if one exists.
    if (nativeExpressAd != null) {
      nativeExpressAd.destroy();
    }
  }
}
