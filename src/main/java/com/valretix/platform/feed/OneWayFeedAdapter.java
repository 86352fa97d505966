/*
 * Feed-ad adapter for the OneWay SDK. preload validates the request, stores the block id, params
 * and listener, then initialises the SDK through OnewayController. On success it calls
 * OWFeedAd.load with this adapter as listener, so onAdLoad and onError deliver results to the
 * stored FeedAdLoadListener. Each loaded IFeedAd is wrapped in a OneWayFeedAd and recorded in
 * mDataTable, keyed by the SDK object. registerViewForInteraction later uses that table to hand
 * the wrapper, not the SDK object, to the interaction callbacks. mStatusCode goes to 1 at preload
 * start, 2 when ads arrive, 3 when they are delivered, and 4 on every failure path.
 */
package com.valretix.platform.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ads.api.FeedAdInteractionListener;
import com.valretix.ads.api.FeedAdLoadListener;
import com.valretix.ads.api.FeedAdParams;
import com.valretix.ads.api.ValretixFeedAd;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.bean.AdRequest;
import com.valretix.platform.core.InitCallback;
import com.valretix.platform.thirdparty.OnewayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.export.Ad.OWFeedAd;
import mobi.oneway.export.AdListener.feed.OWFeedAdEventListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.OnewaySdkError;
import mobi.oneway.export.feed.IFeedAd;

public class OneWayFeedAdapter extends BaseFeedAdAdapter implements OWFeedAdListener {

    private static final String TAG = "ValretixAds_OneWayFeedAdapter";
    private Context mContext;
    private FeedAdLoadListener mLoadListener;
    private int mStatusCode = 0;
    private FeedAdParams mFeedAdParams;
    private String mBlockId;
    /**
     * Overwritten by each registerViewForInteraction call, so every OWInteractionListener reports
     * to the most recently registered listener.
     */
    private FeedAdInteractionListener mInteractionListener;
    /**
     * Filled in onAdLoad and read in registerViewForInteraction to map an SDK IFeedAd back to its
     * wrapper.
     */
    private Map<Object, ValretixFeedAd> mDataTable = new HashMap<>();

    @Override
    public boolean isSDKIncluded() {
        return true;
    }

    @Override
    public boolean isTimeout() {
        return false;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void onAdLoad(List<IFeedAd> adList) {
        // A null or empty list is handled as a failure: status 4 and error 1001.
        if (adList != null && adList.size() > 0) {
            mStatusCode = 2;
            reportEvent("04");
            final List<ValretixFeedAd> feedAds = new ArrayList<>();

            for (IFeedAd feedAd : adList) {
                LogUtil.d(TAG, "OneWay Item Type : " + feedAd.getType());
                ValretixFeedAd valretixFeedAd = new OneWayFeedAd(this, feedAd);
                // Keyed by the SDK object itself, so lookups need the same IFeedAd instance that
                // was delivered here.
                mDataTable.put(feedAd, valretixFeedAd);
                feedAds.add(valretixFeedAd);
            }

            // Delivery is deferred through postTask, so status 3 is set only when the posted task
            // runs.
            postTask(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = 3;
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoaded(feedAds);
                    } else {
                        String msg = "返回数据为空";
                        LogUtil.e(TAG, "Load ads error, code=1001, message=" + msg);
                        mStatusCode = 4;
                        if (mLoadListener != null) {
                            mLoadListener.onAdError(
                                    1001,
                                    "No AD ready."
                            );
                        }
                    }
                }
            });
        } else {
            LogUtil.e(TAG, "Load ads error, code=1001, message=返回数据为空");
            mStatusCode = 4;
            if (mLoadListener != null) {
                mLoadListener.onAdError(
                        1001,
                        "No AD ready."
                );
            }
        }
    }

    @Override
    public void onError(OnewaySdkError onewaySdkError, String msg) {
        // Whatever the SDK's error, callers always receive 1001 "No AD ready."; the SDK error and
        // its message appear only in the log.
        LogUtil.e(TAG, "Load ads error, code=" + onewaySdkError.toString() + ", message=" + msg);

        mStatusCode = 4;

        if (mLoadListener != null) {
            mLoadListener.onAdError(
                    1001,
                    "No AD ready."
            );
        }
    }

    @Override
    public void preload(final Context context, AdRequest adRequest, FeedAdLoadListener listener) {

        // Fails with 4001 and status 4 when the context or request is null, the block id is empty,
        // or the params are null. The stored listener is not changed.
        if (context == null || adRequest == null || TextUtils.isEmpty(adRequest.getOurBlockId()) || adRequest.getAdRequestParams() == null) {
            mStatusCode = 4;
            if (listener != null) {
                listener.onAdError(
                        4001,
                        "Invalid arguments."
                );
            }
            return;
        }

        Object adRequestParams = adRequest.getAdRequestParams();
        // The params must be FeedAdParams. Any other type fails the same way as missing arguments.
        if (adRequestParams instanceof FeedAdParams) {
            mBlockId = adRequest.getOurBlockId();
            mFeedAdParams = (FeedAdParams) adRequestParams;
        } else {
            mStatusCode = 4;
            if (listener != null) {
                listener.onAdError(
                        4001,
                        "Invalid arguments."
                );
            }
            return;
        }
        LogUtil.d(TAG, "preload");
        this.mContext = context;
        // The listener is stored only after validation, so earlier failures are reported only to
        // the listener argument.
        this.mLoadListener = listener;
        mStatusCode = 1;
        OnewayController.getInstance()
                .init(context, mThirdPartyAppKey,
                        new InitCallback() {
                            @Override
                            public void fail(Throwable throwable) {
                                // A failed SDK initialisation is reported to the stored listener
                                // as 1001, not as an argument error.
                                LogUtil.d(TAG, "init SDK failed, error message is " + throwable.getMessage());
                                mStatusCode = 4;
                                if (mLoadListener != null) {
                                    mLoadListener.onAdError(
                                            1001,
                                            "No AD ready."
                                    );
                                }
                            }

                            @Override
                            public void success() {
                                // Event "03" is reported only after initialisation succeeds.
                                // Passing this adapter as the SDK listener routes the results into
                                // onAdLoad and onError.
                                reportEvent("03");
                                // 加载广告
                                OWFeedAd.load(context, OneWayFeedAdapter.this);
                            }
                        });
    }

    @Override
    public void release(Object o) {
    }

    @Override
    public void registerViewForInteraction(ViewGroup viewGroup,
                                           ViewGroup containerView,
                                           List<View> iconViews,
                                           List<View> clickableViews,
                                           Object feedAdObject,
                                           FeedAdInteractionListener interactionListener) {
        LogUtil.d(TAG, "OneWayFeedAdapter Register view, current item view is visible? " + isVisibleToUser(viewGroup));
        this.mInteractionListener = interactionListener;
        try {
            // The container is emptied before the SDK attaches its own views to it through
            // handleAdEvent.
            containerView.removeAllViews();
            // Objects that are not IFeedAd are only logged; no event is reported and no listener
            // is attached.
            if (feedAdObject instanceof IFeedAd) {
                reportEvent("14");
                // The lookup returns null for an object not delivered by onAdLoad.
                // OWInteractionListener then skips forwarding but still reports events.
                ValretixFeedAd valretixFeedAd = mDataTable.get(feedAdObject);
                ((IFeedAd) feedAdObject).handleAdEvent(containerView, new OWInteractionListener(valretixFeedAd));
            } else {
                LogUtil.w(TAG, "没有添加广告视图2");
            }
        } catch (Throwable exp) {
            LogUtil.e(TAG, "An error occurred while registering the interactive view. -->" + exp);
        }
    }

    private class OWInteractionListener implements OWFeedAdEventListener {

        private ValretixFeedAd valretixFeedAd;

        private OWInteractionListener(ValretixFeedAd valretixFeedAd) {
            this.valretixFeedAd = valretixFeedAd;
        }

        @Override
        public void onClicked(IFeedAd iFeedAd) {
            LogUtil.d(TAG, "onClicked : title : " + iFeedAd.getTitle());
            // Event "06" is reported even when there is no wrapper or listener to forward the
            // click to.
            reportEvent("06");
            if (mInteractionListener != null && valretixFeedAd != null) {
                mInteractionListener.onAdClicked(valretixFeedAd);
            }
        }

        @Override
        public void onExposured(IFeedAd iFeedAd) {
            LogUtil.d(TAG, "onAdShow : title : " + iFeedAd.getTitle());
            // Event "05" is reported for every exposure, before forwarding to onAdShow.
            reportEvent("05");

            if (mInteractionListener != null && valretixFeedAd != null) {
                mInteractionListener.onAdShow(valretixFeedAd);
            }
        }
    }

    /**
     * Every event carries mSolicitedPlatformName as the DSP id, a fixed version string, and
     * mBlockId, which stays null until preload has validated a request.
     */
    public void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType(eventType)
                .setDspId(mSolicitedPlatformName)
                .setDspVersion("2.4.0")
                .setBlockId(mBlockId);
        ReportHelper.getInstance().reportFeedAd(builder);
    }

}
