package cn.m4399.ad.model.material;

import cn.m4399.ad.model.action.AdAction;
import cn.m4399.ad.model.track.AdEventTracker;
import cn.m4399.support.network.ResponseHandler;

import org.json.JSONObject;

/**
 * An ad as the ad server sends it: its image or video, what a click does, and where its events
 * are tracked.
 */
public class AdMaterial implements ResponseHandler {
    private String mImageUrl;
    private String mVideoUrl;
    private int mDuration;
    private AdAction mAction;
    private AdEventTracker mTracker;

    @Override
    public void onParsed(JSONObject data) {
        mImageUrl = data.optString("image");
        mVideoUrl = data.optString("video");
        mDuration = data.optInt("duration");
        mAction = AdAction.fromJson(data.optJSONObject("action"));
        mTracker = new AdEventTracker(data.optJSONObject("trackers"));
    }

    @Override
    public boolean isSuccess(int code, JSONObject response) {
        return code == 200 && response != null && response.optInt("code") == 100;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * @return The video's length in seconds.
     */
    public int getDuration() {
        return mDuration;
    }

    public AdAction getAction() {
        return mAction;
    }

    public AdEventTracker getTracker() {
        return mTracker;
    }
}
