/*
 * Shares one Mintegral reward-video handler among all RewardVideo instances with the same unit id,
 * through the static map rewardVideoWrapperList. Each wrapper keeps its instances in order and
 * hands them the handler's single ready video one at a time. A load success goes to the first
 * instance not yet loaded, a shown ad to the instance that asked to show, and close, reward and
 * click to the instance currently on screen. The flags mIsLoaded, mWillShow, mIsShown and
 * mIsClosed track each instance through that cycle, enableLoad stops a second request while one is
 * pending, and failures and closes retry after five seconds on the framework handler.
 */
package com.brirator.plugins.ads.Mintegral;

import android.content.Context;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RewardVideo {
    public static final String TAG = "MTRewardVideo";

    /**
     * Keyed by unit id; an entry is removed when its last instance is destroyed.
     */
    static Map<String, RewardVideoWrapper> rewardVideoWrapperList = new HashMap<>();

    Context mContext;
    String mUnitId;
    RewardVideoListener mAdListener;
    boolean mIsLoaded = false;
    /**
     * Set by show() just before the handler shows, and cleared by onAdShow or onShowFail.
     */
    boolean mWillShow = false;
    boolean mIsShown = false;
    boolean mIsClosed = false;


    class RewardVideoWrapper {
        MTGRewardVideoHandler mtgRewardVideoHandler;
        List<RewardVideo> rewardVideoList = new ArrayList<>();
        /**
         * False while a request is pending or a video is loaded or on screen; it is set back to
         * true on load failure, show failure and close.
         */
        boolean enableLoad = true;

        synchronized void addRewardVideo(RewardVideo rewardVideo) {
            // Duplicates are ignored, so calling load() twice does not queue the same instance
            // twice.
            if (!rewardVideoList.contains(rewardVideo)) {
                rewardVideoList.add(rewardVideo);
            }
        }

        synchronized void load() {
            // A new request starts only if none is pending and no video is already ready.
            if (enableLoad && !mtgRewardVideoHandler.isReady()) {
                enableLoad = false;
                mtgRewardVideoHandler.load();
            } else if (mtgRewardVideoHandler.isReady()) {
                // a ready video that no instance holds goes to the first one still waiting
                for (RewardVideo rewardVideo : rewardVideoList) {
                    // If some instance already holds the ready video and has not shown it, nothing
                    // more is handed out.
                    if (rewardVideo.mIsLoaded && !rewardVideo.mIsShown) {
                        return;
                    }
                }
                // For example, with A shown and B and C not loaded, the loop above finds no holder
                // and this loop marks B loaded.
                for (RewardVideo rewardVideo : rewardVideoList) {
                    if (!rewardVideo.mIsLoaded) {
                        rewardVideo.mIsLoaded = true;
                        rewardVideo.mAdListener.onLoadSuccess();
                        break;
                    }
                }
            }
        }

        /**
         * The posted task calls load(), which takes the wrapper lock itself when it runs later.
         */
        synchronized void loadDelay(long millis) {
            LyThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, millis);
        }
    }


    public RewardVideo(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void setAdListener(RewardVideoListener adListener) {
        mAdListener = adListener;
    }

    public synchronized void load() {
        // Reuses the wrapper for this unit if one exists; otherwise it creates and registers one
        // and attaches the SDK listener before the first load.
        RewardVideoWrapper rewardVideoWrapper = rewardVideoWrapperList.get(mUnitId);
        if (rewardVideoWrapper != null) {
            rewardVideoWrapper.addRewardVideo(this);
            rewardVideoWrapper.load();
        } else {
            rewardVideoWrapper = new RewardVideoWrapper();
            rewardVideoWrapperList.put(mUnitId, rewardVideoWrapper);

            // A final copy lets the anonymous listener refer to this wrapper.
            final RewardVideoWrapper newWrapper = rewardVideoWrapper;

            rewardVideoWrapper.mtgRewardVideoHandler = new MTGRewardVideoHandler(mContext, mUnitId);
            rewardVideoWrapper.mtgRewardVideoHandler.setRewardVideoListener(new com.mintegral.msdk.out.RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(String s) {
                    Log.d(TAG, "RewardVideo onVideoLoadSuccess: " + s);
                    // Only the first waiting instance is told. If every instance is already
                    // loaded, nobody is notified now, and a later wrapper load() hands the video
                    // out.
                    newWrapper.enableLoad = false;
                    for (RewardVideo rewardVideo : newWrapper.rewardVideoList) {
                        if (!rewardVideo.mIsLoaded) {
                            rewardVideo.mIsLoaded = true;
                            rewardVideo.mAdListener.onLoadSuccess();
                            break;
                        }
                    }
                }

                @Override
                public void onLoadSuccess(String s) {
                    Log.d(TAG, "RewardVideo onLoadSuccess: " + s);
                    newWrapper.enableLoad = false;
                }

                @Override
                public void onVideoLoadFail(String s) {
                    Log.d(TAG, "RewardVideo onLoadFail errorMsg: " + s);
                    // Retries in 5000 ms and informs each instance still waiting. The list is
                    // copied because a listener reacting by calling destroy() would otherwise
                    // change the list during iteration.
                    newWrapper.enableLoad = true;
                    newWrapper.loadDelay(5000);

                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    adError.setSdkMsg(s);
                    for (RewardVideo rewardVideo : new ArrayList<>(newWrapper.rewardVideoList)) {
                        if (!rewardVideo.mIsLoaded) {
                            rewardVideo.mAdListener.onLoadFail(adError);
                        }
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "RewardVideo onShowSuccess");
                    newWrapper.enableLoad = false;
                    // Credits the first instance that asked to show and has not yet been shown.
                    for (RewardVideo rewardVideo : newWrapper.rewardVideoList) {
                        if (rewardVideo.mWillShow && !rewardVideo.mIsShown) {
                            rewardVideo.mWillShow = false;
                            rewardVideo.mIsShown = true;
                            rewardVideo.mAdListener.onShowSuccess();
                            break;
                        }
                    }
                }

                @Override
                public void onShowFail(String s) {
                    Log.d(TAG, "RewardVideo onShowFail: " + s);

                    AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL);
                    adError.setSdkMsg(s);
                    // Only the first instance waiting to show gets the failure, and a new load is
                    // then scheduled.
                    for (RewardVideo rewardVideo : newWrapper.rewardVideoList) {
                        if (rewardVideo.mWillShow) {
                            rewardVideo.mWillShow = false;
                            rewardVideo.mAdListener.onShowFailed(adError);
                            break;
                        }
                    }

                    newWrapper.enableLoad = true;
                    newWrapper.loadDelay(5000);
                }

                @Override
                public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
                    Log.d(TAG, "RewardVideo onClose rewardinfo :RewardName:" + RewardName + "RewardAmout:" + RewardAmout + " isCompleteView：" + isCompleteView);
                    RewardVideo rewardVideo = null;
                    // Finds the first shown, unclosed instance and removes it from the wrapper;
                    // rewardVideo is reset on each miss, so it stays null when none match.
                    for (Iterator<RewardVideo> i = newWrapper.rewardVideoList.iterator(); i.hasNext(); ) {
                        rewardVideo = i.next();
                        if (rewardVideo.mIsShown && !rewardVideo.mIsClosed) {
                            i.remove();
                            break;
                        }
                        rewardVideo = null;
                    }
                    if (rewardVideo != null && rewardVideo.mIsShown && !rewardVideo.mIsClosed) {
                        // The reward is reported only for a fully watched video, and always before
                        // onClose.
                        if (isCompleteView) {
                            rewardVideo.mAdListener.onReward();
                        }
                        rewardVideo.mAdListener.onClose();
                        rewardVideo.mIsClosed = true;
                    }

                    newWrapper.enableLoad = true;
                    // A retry is scheduled only if instances remain to receive the next video.
                    if (newWrapper.rewardVideoList.size() > 0) {
                        newWrapper.loadDelay(5000);
                    }
                }

                @Override
                public void onVideoAdClicked(String s) {
                    Log.d(TAG, "RewardVideo onClicked");
                    RewardVideo rewardVideo = null;
                    // The click goes to the instance currently on screen, meaning shown but not
                    // closed.
                    for (RewardVideo candidate : newWrapper.rewardVideoList) {
                        if (candidate.mIsShown && !candidate.mIsClosed) {
                            rewardVideo = candidate;
                            break;
                        }
                    }
                    if (rewardVideo != null) {
                        rewardVideo.mAdListener.onClicked();
                    }
                }

                @Override
                public void onVideoComplete(String s) {
                    Log.d(TAG, "RewardVideo onVideoComplete: " + s);
                }

                @Override
                public void onEndcardShow(String s) {
                    Log.d(TAG, "RewardVideo onEndcardShow: " + s);
                }
            });
            rewardVideoWrapper.addRewardVideo(this);
            rewardVideoWrapper.load();
        }
    }

    /**
     * Needs a ready video on the shared handler, and marks this instance as the one onAdShow or
     * onShowFail will pick.
     */
    public synchronized void show() {
        RewardVideoWrapper rewardVideoWrapper = rewardVideoWrapperList.get(mUnitId);
        if (rewardVideoWrapper != null) {
            if (rewardVideoWrapper.mtgRewardVideoHandler.isReady()) {
                mWillShow = true;
                rewardVideoWrapper.mtgRewardVideoHandler.show("1");
            } else {
                mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not ready"));
            }
        } else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "unitId is not init"));
        }
    }

    /**
     * Removes this instance. If others remain, load() runs so a ready video can pass to the next
     * one waiting; the last instance drops the wrapper from the map.
     */
    public synchronized void destroy() {
        RewardVideoWrapper rewardVideoWrapper = rewardVideoWrapperList.get(mUnitId);
        if (rewardVideoWrapper != null) {
            rewardVideoWrapper.rewardVideoList.remove(this);
            if (rewardVideoWrapper.rewardVideoList.size() > 0) {
                rewardVideoWrapper.load();
            } else {
                rewardVideoWrapperList.remove(mUnitId);
            }
        }
    }
}
