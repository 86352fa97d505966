/*
 * Shares one MTGInterstitialVideoHandler per unit id among all InterstitialVideo instances through
 * a static map of wrappers, so several callers of the same unit take turns on a single SDK
 * handler. load() finds or creates the wrapper, registers the instance and asks the wrapper to
 * load. Each SDK callback is then handed to the first registered instance whose flags fit the
 * event. The per-instance flags run in the cycle loaded, will show, shown, closed, and calling
 * load() after a close resets them. The wrapper's enableLoad flag blocks further SDK loads until a
 * failure or close sets it again and schedules a retry 5000 ms later.
 */
package com.brirator.plugins.ads.Mintegral;

import android.content.Context;
import android.util.Log;

import com.brirator.framework.LyThread;
import com.brirator.framework.ads.AdError;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InterstitialVideo {
    public static final String TAG = "MTInterstitialVideo";
    Context mContext;
    boolean mIsLoaded = false;
    boolean mWillShow = false;
    boolean mIsShown = false;
    boolean mIsClosed = false;
    InterstitialVideoListener mAdListener;
    String mUnitId;

    /**
     * Keyed by unit id. An entry is created by the first load() for that id and removed by
     * destroy() once its instance list is empty.
     */
    static Map<String, InterstitialVideoWrapper> interstitialVideoWrapperList = new HashMap<>();


    /**
     * The order of interstitialVideoList decides who is served, because every callback below stops
     * at the first instance that matches.
     */
    class InterstitialVideoWrapper {
        /**
         * True only when a new SDK load may start. It is cleared when a load starts, succeeds or
         * the ad shows, and set again on load failure, show failure or close.
         */
        boolean enableLoad = true;
        MTGInterstitialVideoHandler mtgInterstitialVideoHandler;
        List<InterstitialVideo> interstitialVideoList = new ArrayList<>();

        /**
         * The contains check keeps repeated load() calls from one instance from adding it twice,
         * which would let it be served twice.
         */
        synchronized void addInterstitialVideo(InterstitialVideo interstitialVideo) {
            if (!interstitialVideoList.contains(interstitialVideo)) {
                interstitialVideoList.add(interstitialVideo);
            }
        }

        /**
         * Has three outcomes: start an SDK load when allowed and nothing is ready; hand out a
         * ready video; or, while a load is in flight and not ready, do nothing and leave the
         * instance waiting for onVideoLoadSuccess.
         */
        synchronized void load() {
            if (enableLoad && !mtgInterstitialVideoHandler.isReady()) {
                enableLoad = false;

                mtgInterstitialVideoHandler.load();
            } else if (mtgInterstitialVideoHandler.isReady()) {
                // a ready video that no instance holds goes to the first one still waiting
                for (InterstitialVideo interstitialVideo : interstitialVideoList) {
                    // One ready video can be promised to only one instance, so an instance that
                    // holds it but has not shown it yet blocks the handout.
                    if (interstitialVideo.mIsLoaded && !interstitialVideo.mIsShown) {
                        return;
                    }
                }
                for (InterstitialVideo interstitialVideo : interstitialVideoList) {
                    if (!interstitialVideo.mIsLoaded) {
                        interstitialVideo.mIsLoaded = true;
                        interstitialVideo.mAdListener.onLoadSuccess();
                        break;
                    }
                }
            }
        }

        /**
         * Runs load() on the LyThread handler after the delay; the retries below pass 5000 ms.
         */
        synchronized void loadDelay(long delay) {
            LyThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, delay);
        }
    }

    public InterstitialVideo(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    public void setAdListener(InterstitialVideoListener adListener) {
        this.mAdListener = adListener;
    }

    synchronized public void load() {
        // After a close, mIsLoaded is still true, and onVideoLoadSuccess would skip the instance.
        // Clearing the flags makes it eligible again.
        if (mIsClosed) {
            mIsLoaded = false;
            mIsShown = false;
            mIsClosed = false;
        }
        InterstitialVideoWrapper interstitialVideoWrapper = interstitialVideoWrapperList.get(mUnitId);
        if (interstitialVideoWrapper != null) {
            interstitialVideoWrapper.addInterstitialVideo(this);
            interstitialVideoWrapper.load();
        } else {
            interstitialVideoWrapper = new InterstitialVideoWrapper();
            interstitialVideoWrapperList.put(mUnitId, interstitialVideoWrapper);

            // Created once per unit id; every later instance of the same id reuses this handler.
            interstitialVideoWrapper.mtgInterstitialVideoHandler = new MTGInterstitialVideoHandler(mContext, mUnitId);

            // Final copy so the anonymous SDK listener can refer to this wrapper.
            final InterstitialVideoWrapper interstitialVideoWrapperNew = interstitialVideoWrapper;
            interstitialVideoWrapper.mtgInterstitialVideoHandler.setInterstitialVideoListener(new com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String s) {
                    Log.d(TAG, "InterstitialVideo onLoadSuccess: "+ s);
                    // Reports the ad data only, not a playable video, so instances are told
                    // nothing until onVideoLoadSuccess.
                    interstitialVideoWrapperNew.enableLoad = false;
                }

                @Override
                public void onVideoLoadSuccess(String s) {
                    Log.d(TAG, "InterstitialVideo onVideoLoadSuccess: "+ s);
                    interstitialVideoWrapperNew.enableLoad = false;

                    // Only the first instance still waiting gets the success; the rest wait for a
                    // later video.
                    for (InterstitialVideo interstitialVideo : interstitialVideoWrapperNew.interstitialVideoList) {
                        if (!interstitialVideo.mIsLoaded) {
                            interstitialVideo.mIsLoaded = true;
                            interstitialVideo.mAdListener.onLoadSuccess();
                            break;
                        }
                    }
                }

                @Override
                public void onVideoLoadFail(final String errorMsg) {
                    Log.d(TAG, "InterstitialVideo onLoadFail errorMsg: "+ errorMsg);
                    // Unlike success, failure goes to every waiting instance. Example: three
                    // unloaded instances each get onLoadFail, and the retry in 5000 ms may serve
                    // them later.
                    interstitialVideoWrapperNew.enableLoad = true;
                    interstitialVideoWrapperNew.loadDelay(5000);

                    AdError adError = new AdError(AdError.CODE_AD_LOAD_FAIL);
                    adError.setSdkMsg(errorMsg);

                    // Loops over a copy, so a listener that calls destroy() during onLoadFail can
                    // remove itself from the list without breaking the loop.
                    for (final InterstitialVideo interstitialVideo : new ArrayList<>(interstitialVideoWrapperNew.interstitialVideoList)) {
                        if (!interstitialVideo.mIsLoaded) {
                            interstitialVideo.mAdListener.onLoadFail(adError);
                        }
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "InterstitialVideo onShowSuccess");
                    interstitialVideoWrapperNew.enableLoad = false;

                    // Matches the instance whose show() set mWillShow and that is not shown yet.
                    for (InterstitialVideo interstitialVideo : interstitialVideoWrapperNew.interstitialVideoList) {
                        if (interstitialVideo.mWillShow && !interstitialVideo.mIsShown) {
                            interstitialVideo.mWillShow = false;
                            interstitialVideo.mIsShown = true;
                            interstitialVideo.mAdListener.onShowSuccess();
                            break;
                        }
                    }
                }

                @Override
                public void onVideoAdClicked(String s) {
                    Log.d(TAG, "InterstitialVideo onClicked");
                    for (InterstitialVideo interstitialVideo : interstitialVideoWrapperNew.interstitialVideoList) {
                        // Clicks belong to the instance currently on screen: shown and not yet
                        // closed.
                        if (interstitialVideo.mIsShown && !interstitialVideo.mIsClosed) {
                            interstitialVideo.mAdListener.onClicked();
                            break;
                        }
                    }
                }

                @Override
                public void onVideoComplete(String s) {
                    Log.d(TAG, "InterstitialVideo onVideoComplete: "+ s);
                }

                @Override
                public void onEndcardShow(String s) {
                    Log.d(TAG, "InterstitialVideo onEndcardShow: "+ s);
                }

                @Override
                public void onShowFail(String errorMsg) {
                    Log.d(TAG, "InterstitialVideo onShowFail: "+ errorMsg);
                    AdError adError = new AdError(AdError.CODE_AD_SHOW_FAIL);
                    adError.setSdkMsg(errorMsg);

                    // The failure goes to the first instance that asked to show.
                    for (InterstitialVideo interstitialVideo : interstitialVideoWrapperNew.interstitialVideoList) {
                        if (interstitialVideo.mWillShow) {
                            interstitialVideo.mWillShow = false;
                            interstitialVideo.mAdListener.onShowFailed(adError);
                            break;
                        }
                    }

                    interstitialVideoWrapperNew.enableLoad = true;
                    interstitialVideoWrapperNew.loadDelay(5000);
                }

                @Override
                public void onAdClose(boolean isCompleteView) {
                    Log.d(TAG, "InterstitialVideo onClose rewardinfo :isCompleteView："+ isCompleteView);

                    // Removes the closing instance from the list, so it must call load() again to
                    // rejoin; onReward is sent before onClose, and only for a completed view.
                    InterstitialVideo interstitialVideo = null;
                    Iterator<InterstitialVideo> iterator = interstitialVideoWrapperNew.interstitialVideoList.iterator();
                    while (iterator.hasNext()) {
                        InterstitialVideo candidate = iterator.next();
                        if (candidate.mIsShown && !candidate.mIsClosed) {
                            interstitialVideo = candidate;
                            iterator.remove();
                            break;
                        }
                    }

                    if (interstitialVideo != null) {
                        if (interstitialVideo.mIsShown && !interstitialVideo.mIsClosed) {
                            if (isCompleteView) {
                                interstitialVideo.mAdListener.onReward();
                            }

                            interstitialVideo.mAdListener.onClose();
                            interstitialVideo.mIsClosed = true;
                        }
                    }

                    interstitialVideoWrapperNew.enableLoad = true;
                    // Example: with A and B registered, A closes and is removed; B remains, so a
                    // reload follows in 5000 ms. If A was alone, nothing loads until the next
                    // load().
                    if (interstitialVideoWrapperNew.interstitialVideoList.size() > 0) {
                        interstitialVideoWrapperNew.loadDelay(5000);
                    }
                }
            });

            interstitialVideoWrapper.addInterstitialVideo(this);
            interstitialVideoWrapper.load();
        }
    }

    /**
     * Shows only when the shared handler is ready, and sets mWillShow so onAdShow or onShowFail
     * can find this instance. Other cases fail at once with "not ready" or "unitId is not init".
     */
    synchronized public void show() {
        InterstitialVideoWrapper interstitialVideoWrapper = interstitialVideoWrapperList.get(mUnitId);
        if (interstitialVideoWrapper != null) {
            if (interstitialVideoWrapper.mtgInterstitialVideoHandler.isReady()) {
                mWillShow = true;
                interstitialVideoWrapper.mtgInterstitialVideoHandler.show();
            }
            else {
                mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "not ready"));
            }
        }
        else {
            mAdListener.onShowFailed(new AdError(AdError.CODE_AD_SHOW_FAIL, "unitId is not init"));
        }
    }

    /**
     * When other instances remain, calls load() so a ready video can pass to a waiting one or a
     * new load can start. Otherwise it drops the map entry, so the next load() builds a fresh
     * handler.
     */
    synchronized public void destroy() {
        InterstitialVideoWrapper interstitialVideoWrapper = interstitialVideoWrapperList.get(mUnitId);
        if (interstitialVideoWrapper != null) {
            interstitialVideoWrapper.interstitialVideoList.remove(this);
            if (interstitialVideoWrapper.interstitialVideoList.size() > 0) {
                interstitialVideoWrapper.load();
            } else {
                interstitialVideoWrapperList.remove(mUnitId);
            }
        }
    }
}
