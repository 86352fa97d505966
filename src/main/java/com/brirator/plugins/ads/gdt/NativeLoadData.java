/*
 * Keeps a process-wide cache of loaded native ad data, keyed by placement id, so ads can be
 * fetched ahead of time and used later. load fills the cache through an SDK request unless
 * something is already cached. getLoadedDataSize reports how many entries are waiting, and
 * useLoadedData hands them out oldest first, removing each one as it goes.
 */
package com.brirator.plugins.ads.gdt;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLoadData
{
    /**
     * Shared by all callers; load and useLoadedData lock on this map while they work on it.
     */
    static public Map<String, List<NativeADDataRef>> m_loadDatas = new HashMap<>();

    public static void load(final Activity activity, String appId, final String posId, int count, final AdLoadListener adLoadListener)
    {
        synchronized (m_loadDatas)
        {
            List<NativeADDataRef> list = m_loadDatas.get(posId);
            // One cached entry is enough to report success at once without a new request, whatever
            // count asks for.
            if (list != null && list.size() >= 1)
            {
                adLoadListener.onLoadSuccess();
                return;
            }

            NativeAD ad = new NativeAD(activity, appId, posId, new NativeAD.NativeAdListener() {
                public void onNoAD(int i) {
                    // These overloads have no @Override; they take an int code and report it with
                    // an empty message.
                    adLoadListener.onLoadFail(i, "");
                }

                @Override
                public void onNoAD(AdError error) {
                    adLoadListener.onLoadFail(error.getErrorCode(), error.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                    // Null entries are skipped; onLoadSuccess below is still called even if every
                    // entry was null or the list was empty.
                    synchronized (m_loadDatas) {
                    for (NativeADDataRef ref : nativeADDataRefs) {
                        if (ref != null) {
                            List<NativeADDataRef> array = m_loadDatas.get(posId);
                            if (array == null) {
                                array = new ArrayList<>();
                            }
                            array.add(ref);

                            // Putting the list back matters only when it was just created; an
                            // existing list has already been changed in place.
                            m_loadDatas.put(posId, array);
                        }
                    }
                    }

                    adLoadListener.onLoadSuccess();
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                    adLoadListener.onLoadFail(error.getErrorCode(), error.getErrorMsg());
                }

                public void onADError(int i) {
                    adLoadListener.onLoadFail(i, "");
                }
            });
            // count goes straight to the SDK as the number of ads to request.
            ad.loadAD(count);
        }
    }

    public static int getLoadedDataSize(String posId)
    {
        List<NativeADDataRef> list = m_loadDatas.get(posId);
        // An unknown placement id counts as 0.
        if (list != null)
            return list.size();
        else
            return 0;
    }

    public static NativeADDataRef useLoadedData(String posId)
    {
        synchronized (m_loadDatas)
        {
            NativeADDataRef data = null;
            List<NativeADDataRef> list = m_loadDatas.get(posId);
            if (list != null && !list.isEmpty()) {
                // Oldest first: with [A, B] cached this returns A and leaves [B]; with nothing
                // cached it returns null.
                data = list.get(0);
                list.remove(0);
            }

            return data;
        }
    }

    public interface AdLoadListener
    {
        void onLoadSuccess();
        void onLoadFail(int errorCode, String errorMsg);
    }
}
