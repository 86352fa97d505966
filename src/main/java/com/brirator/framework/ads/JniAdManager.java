/*
 * Connects native code to the Java ad layer. Native code calls these static methods with integer
 * ids or position maps, and each ad event goes back through a native callback carrying the same
 * id. loadAd stores a JniAdParam under its id in a shared map guarded by the map's own monitor. It
 * then attaches a listener that forwards every event and asks AdManager to load the ad. openAd,
 * checkAd and closeAd look that param up by id, so they act only between loadAd and the entry's
 * removal on close. The native-ad-data methods delegate to NativeAdFactory, matching items either
 * by position map or by an id issued from native code.
 */
package com.brirator.framework.ads;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.LySdk;
import com.brirator.framework.ads.internal.AdListenerInternal;
import com.brirator.framework.base.BaseMapParam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JniAdManager {
    private static final String TAG = "adlis";

    /**
     * Holds one param per id passed to loadAd. Entries leave through onClose, closeAd,
     * closeAllBannerAd or clearAllAd.
     */
    private static HashMap<Integer, JniAdParam> mAdParamMap = new HashMap<>();

    /**
     * Reads the id from the "id" string entry, so {"id":"7"} yields the param stored under 7. A
     * missing or non-numeric value makes parseInt throw, and the catch turns that into a null
     * result.
     */
    protected static JniAdParam getAdParam(HashMap<String, String> adMap) {
        try {
            int id = Integer.parseInt(adMap.get("id"));
            return mAdParamMap.get(id);
        } catch (Throwable e) {
        }
        return null;
    }

    protected static JniAdParam getAdParam(int id) {
        synchronized (mAdParamMap) {
            return mAdParamMap.get(id);
        }
    }

    protected static void removeAdParam(int id) {
        synchronized (mAdParamMap) {
            mAdParamMap.remove(id);
        }
    }

    public static void clearAllAd() {
        synchronized (mAdParamMap) {
            mAdParamMap.clear();
        }
    }

    public static void initAdSource(final HashMap<String, Object> adSourceMap) {
        AdSourceParam adSourceParam = new AdSourceParam(adSourceMap);
        AdManager.getInstance().initAdSource(adSourceParam);
    }

    public static void loadAd(final int id, final HashMap<String, Object> adMap) {
        // The Object map is wrapped in a BaseMapParam, and the param keeps the same id that native
        // code used for this call.
        final JniAdParam adParam = new JniAdParam(id, new BaseMapParam(adMap));
        synchronized (mAdParamMap) {
            // Calling loadAd again with an id already present replaces the earlier param, so later
            // lookups by that id see only the newest one.
            mAdParamMap.put(id, adParam);
        }

        // The listener is attached before AdManager.loadAd runs, so it is already in place when
        // loading starts. Every callback reports the captured id rather than reading it back from
        // the param.
        adParam.setAdListener(new AdListenerInternal() {
            @Override
            public void onLoadSuccess() {
                Log.i(TAG, "onLoadSuccess: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                nativeAdParamOnLoadSuccess(id);
            }

            @Override
            public void onLoadFail(AdError error) {
                Log.i(TAG, "onLoadFail: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                // The error is split into plain code and message values so the native side
                // receives primitives and strings instead of an AdError object.
                nativeAdParamOnLoadFail(id, error.getCode(), error.getMsg(), error.getSdkCode(), error.getSdkMsg());
            }

            @Override
            public void onShowSuccess() {
                Log.i(TAG, "onShowSuccess: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                nativeAdParamOnShowSuccess(id);
            }

            @Override
            public void onShowFailed(AdError error) {
                Log.i(TAG, "onShowFailed: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());
                nativeAdParamOnShowFailed(id, error.getCode(), error.getMsg(), error.getSdkCode(), error.getSdkMsg());
            }

            @Override
            public void onReward() {
                Log.i(TAG, "onReward: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                nativeAdParamOnReward(id);
            }

            @Override
            public void onClose() {
                Log.i(TAG, "onClose: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                // The entry is removed before native code is told of the close. From then on
                // openAd, checkAd and closeAd with this id do nothing until loadAd is called
                // again.
                removeAdParam(id);

                nativeAdParamOnClosed(id);
            }

            @Override
            public void onClicked() {
                Log.i(TAG, "onClicked: id = " + id + ", " + adParam.getAdAgentName() + ": " + adParam.getAdType());

                nativeAdParamOnClicked(id);
            }
        });

        Log.d(TAG, "loadAd, id = " + id + ", adAgentName = " + adParam.getAdAgentName() + ", adType = " + adParam.getAdType());
        // The activity is read from LySdk at call time rather than being stored.
        AdManager.getInstance().loadAd(LySdk.getInstance().getActivity(), adParam);
    }

    public static int getNativeAdDataId() {
        // The id is issued by native code, so both sides share one numbering for native ad items.
        return nativeGetNewNativeAdDataId();
    }

    public static void loadNativeAdData(HashMap<String, Object> positionMap, int count) {
        Activity activity = LySdk.getInstance().getActivity();
        NativeAdParam nativeAdParam = new NativeAdParam(positionMap);
        
        // count is passed straight through as the number of items to request for this position.
        AdManager.getInstance().loadNativeAdData(activity, nativeAdParam, count);
    }

    public static int getLoadedNativeAdDataCount(HashMap<String, Object> positionMap) {
        // Counts only items whose position matches on all four keys and that fetchNativeAdData has
        // not yet handed out.
        return NativeAdFactory.getLoadedNativeAdDataCount(new NativeAdParam(positionMap));
    }

    public static int fetchNativeAdData(HashMap<String, Object> positionMap) {
        INativeAdData nativeAdData = NativeAdFactory.fetchNativeAdData(new NativeAdParam(positionMap));
        // Returns -1 when no unused item matches, otherwise the id that native code passes to the
        // value, exposure, click and destroy calls.
        return (nativeAdData != null) ? nativeAdData.getId() : -1;
    }

    /**
     * 获取广告数据
     * @param nativeAdDataId 原生广告数据唯一标识id
     * @param fieldName title, desc, iconUrl, imgUrl, logoUrl
     * @return 对应的广告数据属性。有title, desc, iconUrl, imgUrl, logoUrl
     */
    public static String getNativeAdDataValue(int nativeAdDataId, String fieldName) {
        return NativeAdFactory.getNativeAdDataValue(nativeAdDataId, fieldName);
    }

    public static void nativeAdDataOnExposured(int nativeAdDataId, String viewId) {
        // Does nothing when the id is unknown or no activity is current. Otherwise the current
        // activity's decor view is passed as the root view.
        INativeAdData nativeAdData = NativeAdFactory.getNativeAdData(nativeAdDataId);
        if (nativeAdData != null) {
            Activity activity = LySdk.getInstance().getActivity();
            if (null != activity) {
                nativeAdData.onExposured(activity.getWindow().getDecorView());
            }
        }
    }

    public static void nativeAdDataOnClicked(int nativeAdDataId, String viewId) {
        INativeAdData nativeAdData = NativeAdFactory.getNativeAdData(nativeAdDataId);
        if (nativeAdData != null) {
            Activity activity = LySdk.getInstance().getActivity();
            if (null != activity) {
                nativeAdData.onClicked(activity.getWindow().getDecorView());
            }
        }
    }

    /**
     * 销毁指定的原生广告数据对象
     * @param id 原生广告数据唯一标识id
     */
    public static void destroyNativeAdData(int id) {
        NativeAdFactory.destroyNativeAdData(id);
    }

    public static void openAd(int id, String positionName) {
        JniAdParam adParam = getAdParam(id);

        if(adParam != null) {
            Log.d(TAG, "openAd, id = " + id + ", adAgentName = " + adParam.getAdAgentName() + ", adType = " + adParam.getAdType());

            // The position name is stored in the param's map before opening, so AdManager sees it
            // during this open.
            adParam.setAdPositionName(positionName);

            AdManager.getInstance().openAd(LySdk.getInstance().getActivity(), adParam);
        }
    }

    /**
     * 打开已加载的广告
     * @param adPlacementId 广告位id
     */
    public static void openAd(String adPlacementId) {
        // Scans the loaded params and takes the first whose placement id equals the argument.
        // HashMap iteration order is unspecified, so when several params share a placement id,
        // which one opens is not defined. Unlike openAd(int), this overload sets no position name.
        JniAdParam adParam = null;
        synchronized (mAdParamMap) {
            for (JniAdParam item : mAdParamMap.values()) {
                if (item.getAdPlacementId() != null && item.getAdPlacementId().equals(adPlacementId)) {
                    adParam = item;
                    break;
                }
            }
        }

        if (adParam != null) {
            AdManager.getInstance().openAd(LySdk.getInstance().getActivity(), adParam);
        }
    }

    public static void closeAd(int id) {
        JniAdParam adParam = getAdParam(id);

        if(adParam != null) {
            Log.d(TAG, "closeAd, id = " + id + ", adAgentName = " + adParam.getAdAgentName() + ", adType = " + adParam.getAdType());

            // Removing the entry first means the id stops resolving even though AdManager still
            // receives the param to close.
            removeAdParam(id);

            AdManager.getInstance().closeAd(LySdk.getInstance().getActivity(), adParam);
        }
    }

    public static void closeAllBannerAd() {
        // first, close all opened banner ads;
        synchronized (mAdParamMap) {
            // An explicit iterator is used so that iter.remove can drop entries while looping.
            // Removing through the map itself during the loop would throw
            // ConcurrentModificationException.
            Iterator<Map.Entry<Integer, JniAdParam>> iter = mAdParamMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, JniAdParam> entry = iter.next();
                int id = entry.getKey();
                JniAdParam adParam = entry.getValue();

                // Only banners already opened are closed here, and "banner" is matched without
                // regard to case.
                if (adParam.isOpened() && "banner".equalsIgnoreCase(adParam.getAdType())) {
                    Log.d(TAG, "closeAllBannerAd, id = " + id + ", adAgentName = " + adParam.getAdAgentName() + ", adType = " + adParam.getAdType());

                    iter.remove();
                    AdManager.getInstance().closeAd(LySdk.getInstance().getActivity(), adParam);
                }
            }
        }

        // second, let AdManager close the banner ads it holds;
        AdManager.getInstance().closeAllBannerAd();
    }

    public static void checkAd(int id) {
        JniAdParam adParam = getAdParam(id);

        if(adParam != null) {
            Log.d(TAG, "checkAd, id = " + id + ", adAgentName = " + adParam.getAdAgentName() + ", adType = " + adParam.getAdType());

            AdManager.getInstance().checkAd(adParam);
        }
    }

    /**
     * Called by JniAdParam.setManualCheck with its own id.
     */
    protected static native void nativeAdParamSetManualCheck(int id);

    private static native int nativeGetNewNativeAdDataId();

    /**
     * Callbacks into native code, each keyed by the id given to loadAd.
     */
    private static native void nativeAdParamOnLoadSuccess(int id);
    private static native void nativeAdParamOnLoadFail(int id, int code, String msg, String sdkCode, String sdkMsg);
    private static native void nativeAdParamOnShowSuccess(int id);
    private static native void nativeAdParamOnShowFailed(int id, int code, String msg, String sdkCode, String sdkMsg);
    private static native void nativeAdParamOnReward(int id);
    private static native void nativeAdParamOnClosed(int id);
    private static native void nativeAdParamOnClicked(int id);

}
