package com.valretix.platform.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ads.api.FeedAdInteractionListener;
import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.core.bean.AdRequest;

import java.util.List;

/**
 * The base of a network's feed ad adapter, which the Valretix SDK loads by name and drives: the
 * network's app key and the name it is asked for by are set before preload.
 */
public abstract class BaseFeedAdAdapter {
    protected String mThirdPartyAppKey;
    protected String mSolicitedPlatformName;

    public abstract boolean isSDKIncluded();

    public abstract boolean isTimeout();

    public abstract int getStatusCode();

    public abstract void preload(Context context, AdRequest adRequest, FeedAdLoadListener listener);

    public abstract void release(Object feedAd);

    public abstract void registerViewForInteraction(ViewGroup viewGroup, ViewGroup containerView, List<View> iconViews,
                                                    List<View> clickableViews, Object feedAdObject,
                                                    FeedAdInteractionListener interactionListener);

    /** Runs the task on the main thread. */
    protected void postTask(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    protected boolean isVisibleToUser(ViewGroup view) {
        return view != null && view.isShown();
    }
}
