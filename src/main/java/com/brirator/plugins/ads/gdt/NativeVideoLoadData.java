/*
 * Keeps a process-wide cache of native video ads per placement id and treats an ad as usable only
 * once the SDK has finished preloading its video. load requests ads, keeps the video ones, starts
 * preloading each one and marks it ready when the SDK reports the video loaded. Ads that fail are
 * removed. getLoadedDataSize counts only ready entries, and useLoadedData removes and returns the
 * first ready one, so a successful load does not by itself mean a ready ad exists.
 */
package com.brirator.plugins.ads.gdt;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeVideoLoadData
{
    /**
     * Entries stay in the list while their video is still preloading, and they still block new
     * requests in load.
     */
    static public Map<String, List<NativeVideoData>> m_loadDatas = new HashMap<>();

    public static void load(Activity activity, String appId, final String posId, int count, final AdLoadListener adLoadListener)
    {
        synchronized (m_loadDatas) {
            List<NativeVideoData> list = m_loadDatas.get(posId);
            // Any cached entry blocks a new request, and the listener hears success whether an
            // entry is ready or still preloading.
            if (list != null && list.size() >= 1) {
                for (NativeVideoData adData : list) {
                    if (adData.isVideoLoaded) {
                        adLoadListener.onLoadSuccess();
                        return;
                    }
                }
                adLoadListener.onLoadSuccess();
                return;
            }

            // The SDK receives the application context, not the activity.
            NativeMediaAD nativeMediaAD = new NativeMediaAD(activity.getApplicationContext(), appId, posId, new NativeMediaAD.NativeMediaADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    adLoadListener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeMediaADData> list) {
                    synchronized (m_loadDatas) {
                    for (NativeMediaADData data : list) {
                        if (data != null) {
                            // Only video ads (pattern type 2) are kept
                            if (data.getAdPatternType() == 2) {
                                List<NativeVideoData> array = m_loadDatas.get(posId);
                                if (array == null) {
                                    array = new ArrayList<>();
                                }
                                array.add(new NativeVideoData(data));

                                m_loadDatas.put(posId, array);

                                // Preloading starts after the entry is cached, so onADVideoLoaded
                                // can find it by identity.
                                data.preLoadVideo();
                            } else {
                                // Non-video ads are destroyed at once and never enter the cache.
                                data.destroy();
                            }
                        }
                    }
                    }

                    // Called before any video finishes preloading, so getLoadedDataSize can still
                    // return 0 right after success.
                    adLoadListener.onLoadSuccess();
                }

                @Override
                public void onADStatusChanged(NativeMediaADData nativeMediaADData) {

                }

                @Override
                public void onADError(NativeMediaADData data, AdError error) {
                    synchronized (m_loadDatas) {
                    List<NativeVideoData> array = m_loadDatas.get(posId);
                    if (array != null) {
                        // Removing through the iterator allows deletion while walking the list;
                        // entries match by object identity.
                        Iterator<NativeVideoData> iterator = array.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().nativeMediaADData == data) {
                                iterator.remove();
                            }
                        }
                    }
                    }

                    // Failure is reported even though other ads from the same batch may stay
                    // cached.
                    adLoadListener.onLoadFail(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onADClicked(NativeMediaADData nativeMediaADData) {
                }

                @Override
                public void onADExposure(NativeMediaADData nativeMediaADData) {
                }

                @Override
                public void onADVideoLoaded(NativeMediaADData data) {
                    List<NativeVideoData> array = m_loadDatas.get(posId);
                    if (array != null) {
                        for (NativeVideoData adData : array) {
                            // The identity comparison marks as ready exactly the wrapper that
                            // holds this SDK object.
                            if (adData.nativeMediaADData == data) {
                                adData.isVideoLoaded = true;
                            }
                        }
                    }
                }
            });
            nativeMediaAD.loadAD(count);
        }
    }

    public static int getLoadedDataSize(String posId)
    {
        // Example: three cached entries with one ready give 1, and an unknown placement gives 0.
        int size = 0;
        List<NativeVideoData> list = m_loadDatas.get(posId);
        if (list != null) {
            for (NativeVideoData videoData : list) {
                if (videoData.isVideoLoaded) {
                    size += 1;
                }
            }
        }

        return size;
    }

    public static NativeMediaADData useLoadedData(String posId)
    {
        synchronized (m_loadDatas)
        {
            NativeVideoData videoData = null;
            List<NativeVideoData> list = m_loadDatas.get(posId);
            if (list != null) {
                // Entries still preloading are skipped, so a ready ad later in the list can be
                // handed out before earlier ones.
                for (NativeVideoData v : list) {
                    if (v.isVideoLoaded) {
                        videoData = v;

                        list.remove(v);
                        // Leaving the loop right after the removal is required, because continuing
                        // the for-each over a changed list would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }

            // Returns null when no entry is ready or the placement is unknown.
            if (videoData != null) {
                return videoData.nativeMediaADData;
            } else {
                return null;
            }
        }
    }

    public interface AdLoadListener
    {
        void onLoadSuccess();
        void onLoadFail(int errorCode, String errorMsg);
    }
}
