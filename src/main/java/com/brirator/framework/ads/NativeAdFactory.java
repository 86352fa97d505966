/*
 * Keeps every loaded native ad item in a static map keyed by an id that native code issues. Every
 * method either locks on the map or delegates to one that does. createNativeAdData registers items
 * as ads load. getLoadedNativeAdDataCount and fetchNativeAdData select items by comparing position
 * params, and a fetch marks the item used so it is neither counted nor fetched again. A fetched
 * item stays in the map, still reachable by id, until it is destroyed by id or by object.
 */
package com.brirator.framework.ads;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NativeAdFactory {
    private static Map<Integer, NativeAdData> sNativeAdDataMap = new HashMap<Integer, NativeAdData>();

    public static INativeAdData createNativeAdData(NativeAdParam itemParam, INativeAd nativeAd) {
        synchronized (sNativeAdDataMap) {
            // The id comes from native code while the lock is held. If native code returned an id
            // already present, put would replace that entry.
            int id = JniAdManager.getNativeAdDataId();
            NativeAdData adData = new NativeAdData(itemParam, id, nativeAd);
            sNativeAdDataMap.put(adData.getId(), adData);
            return adData;
        }
    }

    protected static int getLoadedNativeAdDataCount(NativeAdParam param) {
        int totalCount = 0;

        synchronized (sNativeAdDataMap) {
            Iterator<Map.Entry<Integer, NativeAdData>> iter = sNativeAdDataMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<Integer, NativeAdData> entry = iter.next();
                NativeAdData adData = entry.getValue();

                // The match uses all four position keys, and used items are skipped. For example,
                // three stored items for one position with one already fetched give 2.
                if (adData.getAdSourceItemParam().isEqual(param)) {
                    if (!adData.mIsUsed) {
                        ++totalCount;
                    }
                }
            }
        }

        return totalCount;
    }

    public static INativeAdData fetchNativeAdData(NativeAdParam param) {
        synchronized (sNativeAdDataMap) {
            Iterator<Map.Entry<Integer, NativeAdData>> iter = sNativeAdDataMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry<Integer, NativeAdData> entry = iter.next();
                NativeAdData adData = entry.getValue();

                // The first unused match in HashMap iteration order is returned, and marking it
                // used keeps later counts and fetches from seeing it.
                if (adData.getAdSourceItemParam().isEqual(param)) {
                    if (!adData.mIsUsed) {
                        adData.mIsUsed = true;
                        return adData;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns the item whether or not it has been fetched, so value lookups and destroy still work
     * after fetchNativeAdData.
     */
    public static INativeAdData getNativeAdData(int id) {
        synchronized (sNativeAdDataMap) {
            Iterator<Map.Entry<Integer, NativeAdData>> iter = sNativeAdDataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, NativeAdData> entry = iter.next();
                NativeAdData adData = entry.getValue();
                if (adData.getId() == id) {
                    return adData;
                }
            }
        }
        return null;
    }

    /**
     * Field names are case-sensitive, so "Title" returns null. Any unknown id or a name other than
     * the five listed also returns null.
     */
    public static String getNativeAdDataValue(int id, String fieldName) {
        INativeAdData ad = getNativeAdData(id);
        if (ad != null) {
            if ("title".equals(fieldName)) {
                return ad.getTitle();
            } else if ("desc".equals(fieldName)) {
                return ad.getDesc();
            } else if ("iconUrl".equals(fieldName)) {
                return ad.getIconUrl();
            } else if ("imgUrl".equals(fieldName)) {
                return ad.getImgUrl();
            } else if ("logoUrl".equals(fieldName)) {
                return ad.getLogoUrl();
            }
        }

        return null;
    }

    public static void destroyNativeAdData(int id) {
        synchronized (sNativeAdDataMap) {
            NativeAdData adData = sNativeAdDataMap.get(id);
            if (adData != null) {
                adData.destroyNativeAd();
            }
            // Removing an absent id is a no-op, so destroying an unknown or already destroyed id
            // has no effect.
            sNativeAdDataMap.remove(id);
        }
    }

    public static void destroyNativeAdData(NativeAdData adData) {
        synchronized (sNativeAdDataMap) {
            if (adData != null) {
                int id = adData.getId();
                // The stored entry is found by the object's id, so whichever item is registered
                // under that id is the one destroyed and removed.
                NativeAdData fAdData = sNativeAdDataMap.get(id);
                if (fAdData != null) {
                    fAdData.destroyNativeAd();
                }

                sNativeAdDataMap.remove(id);
            }
        }
    }
}
