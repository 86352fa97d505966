package com.valretix.platform.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.common.utils.LogUtil;

/**
 * The base of a network's banner adapter, which the Valretix SDK loads by name and drives: it keeps
 * the network's block id and the banner's last lifecycle code (10 loading, 11 ready, 12 error,
 * 13 shown, 14 shown before ready, 16 closed), and reports the adapter's events.
 */
public abstract class BaseBannerPlatform {
    private static final String TAG = "ValretixAds_Banner";

    /** The network's block id, set by the Valretix SDK before load. */
    protected String mThirdBlockId;
    private int status;

    public abstract boolean isSDKIncluded();

    public abstract String getDspName();

    public abstract String getDspVersion();

    public abstract void load(Activity activity);

    public abstract void show(ViewGroup container, Activity activity);

    public String getThirdBlockId() {
        return mThirdBlockId;
    }

    /** The last lifecycle code. */
    public int getStatus() {
        return status;
    }

    protected void refreshLifeCycle(int code) {
        refreshLifeCycle(code, null);
    }

    protected void refreshLifeCycle(int code, String message) {
        this.status = code;
        LogUtil.d(TAG, getDspName() + " lifecycle " + code + (message == null ? "" : " " + message));
    }

    protected void reportEvent(String eventType) {
        LogUtil.d(TAG, getDspName() + " " + getDspVersion() + " event " + eventType + " block=" + mThirdBlockId);
    }

    protected void reportClick() {
        LogUtil.d(TAG, getDspName() + " click block=" + mThirdBlockId);
    }
}
