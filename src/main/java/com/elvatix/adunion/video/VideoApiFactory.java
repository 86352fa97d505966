/*
 * Maps platform name codes to video adapter class names. Through ApiFactory.getOrCreate it returns
 * an adapter instance keyed by the position's union key. Any exception during lookup or creation
 * is logged and turned into null, which VideoAdLoader reports as no platform found.
 */
package com.elvatix.adunion.video;

import com.elvatix.adunion.base.ApiFactory;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.video.impl.Ad4399VideoAdapter;
import com.elvatix.adunion.video.impl.ByteDanceVideoAdapter;
import com.elvatix.adunion.video.impl.GdtRewardVideoAdapter;
import com.elvatix.adunion.video.impl.MintegralVideoAdapter;
import com.elvatix.adunion.video.impl.ValretixVideoAdapter;
import com.elvatix.adunion.video.api.VideoAdPlatform;
import com.elvatix.library.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * video ad factory
 */
public class VideoApiFactory extends ApiFactory<VideoAdPlatform> {
    private static final String TAG = VideoApiFactory.class.getSimpleName();

    /**
     * Filled once in the static block; keys are the platformName codes positions carry, and an
     * unknown code yields a null class name that is passed on to getOrCreate unchanged.
     */
    private static Map<String, String> apiClassNames = new HashMap<>();

    private VideoApiFactory() {
    }

    public static VideoApiFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final VideoApiFactory INSTANCE = new VideoApiFactory();
    }

    @Override
    public VideoAdPlatform createApi(AdPosition position) {
        VideoAdPlatform api = null;
        try {
            String className = apiClassNames.get(position.platformName);
            // Instances are keyed by the position's union key, not by the platform name alone.
            api = getOrCreate(position.getUnionKey(), className, VideoAdPlatform.class);
            // Logged whenever no exception is thrown, even if getOrCreate returned null.
            LogUtils.i(TAG, "video ad instantiate success");
        } catch (Exception e) {
            LogUtils.e(TAG, "video ad instantiate failed," + e.getMessage());
        }
        return api;
    }

    static {
        apiClassNames.put("2", ValretixVideoAdapter.class.getName());
        apiClassNames.put("3", MintegralVideoAdapter.class.getName());
        apiClassNames.put("1", GdtRewardVideoAdapter.class.getName());
        apiClassNames.put("4", Ad4399VideoAdapter.class.getName());
        apiClassNames.put("5", ByteDanceVideoAdapter.class.getName());
    }
}
