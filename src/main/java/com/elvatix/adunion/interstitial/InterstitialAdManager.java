/*
 * Public entry point for interstitial ads. The singleton keeps one InterstitialSlot and one
 * listener per position id. preload stores the listener, looks up the position's metadata in
 * AdPositionRegistry, reuses or creates the slot and starts a load. show and onDestroy then act on
 * the same slot by id, so show only reaches a slot after preload has created one.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.base.AbstractAdManager;
import com.elvatix.adunion.core.config.AdPositionRegistry;
import com.elvatix.adunion.core.constant.AdTypes;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.adunion.listener.OnAuInterstitialAdListener;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 *     desc   : 插屏广告管理类，负责插屏广告对外
 * </pre>
 */

public class InterstitialAdManager extends AbstractAdManager {

    /**
     * 平台对应广告位
     */
    private Map<String, InterstitialSlot> slots = new ConcurrentHashMap<>();

    /**
     * 广告请求监听
     */
    private WeakHashMap<String, OnAuInterstitialAdListener> listeners = new WeakHashMap<>();

    /**
     * 广告加载
     *
     * @param activity  contain activity
     * @param posId     后台广告位id
     * @param listener   广告监听接口
     */
    public void preload(final Activity activity, String posId, OnAuInterstitialAdListener listener) {
        // The listener is stored before validation, so a later show on an id that never got a slot
        // can still report failure to it. The WeakHashMap keys are the posId strings.
        listeners.put(posId, listener);
        AdPositionMeta positionMeta = AdPositionRegistry.getAdPositionMeta(AdTypes.INTERSTITIAL, posId);

        if (positionMeta == null) {
            //check the ad position info
            listener.onInterstitialLoadFailed("Can not load ad,please check the posId is correct");
            return;
        }

        InterstitialSlot slot = slots.get(posId);
        if (slot == null) {
            // A slot is created once per posId and reused by later preloads, each of which gives
            // it a new callback wrapper.
            slots.put(posId, slot = new InterstitialSlot(positionMeta));
        }
        if (slot != null) {
            // 真正的请求广告
            slot.loadInterstitial(activity, listeners.get(posId));
        }
    }

    /**
     * 显示广告
     */
    public void show(String posId) {
        InterstitialSlot slot = slots.get(posId);
        if (slot != null) {
            slot.show();
        } else {
            OnAuInterstitialAdListener listener = listeners.get(posId);
            if (listener != null) {
                listener.onInterstitialLoadFailed("AD not ready now!");
            }
        }
    }

    @Override
    public void onDestroy(String posId) {
        if (posId == null) {
            return;
        }
        // The platform ad is destroyed first, then the slot is dropped, so the next preload for
        // this id builds a new slot.
        if (slots != null && slots.get(posId) != null) {
            slots.get(posId).onDestroy();
            slots.remove(posId);
        }
        if (listeners != null) {
            listeners.remove(posId);
        }
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

}
