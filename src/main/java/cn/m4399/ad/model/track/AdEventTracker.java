/*
 * Turns ad lifecycle events into HTTP tracking requests. The constructor reads one JSON array of
 * tracker URLs per event kind from a trackers object. onAdEvent maps a message id to one of those
 * arrays and sends a request for each URL through broadcast. For the video-end event,
 * broadcastMainCallback rebuilds the first URL: it adds playback figures from the event Bundle,
 * the callback URL from AdEnvironment and an MD5 signature. The other video-end URLs go out
 * unchanged. On download start, the install trackers are also saved under the package name from
 * the Bundle, and the install event sends them.
 */
package cn.m4399.ad.model.track;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.m4399.support.Logger;
import cn.m4399.support.Result;
import cn.m4399.support.ResultCallback;
import cn.m4399.support.SupportSdk;
import cn.m4399.support.network.DefaultResponseHandler;
import cn.m4399.support.network.TypedJsonRequest;
import cn.m4399.support.serialize.SerializableJSONArray;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each tracker list is held as a SerializableJSONArray so that the whole object stays
 * Serializable.
 */
public class AdEventTracker implements AdEventListener, Serializable {

    /**
     * Sent on event 8 and persisted on event 3; the other lists are only sent.
     */
    private final SerializableJSONArray mInstallationTrackers;

    private final SerializableJSONArray mShowTrackers;

    private final SerializableJSONArray mClickTrackers;

    private final SerializableJSONArray mVideoStartTrackers;

    private final SerializableJSONArray mVideoEndTrackers;

    private final SerializableJSONArray mDownloadStartTrackers;

    private final SerializableJSONArray mDownloadEndTrackers;

    /**
     * Any list may end up null; multicast, multicastVideoEnd and the event-3 branch check for null
     * before using one.
     */
    public AdEventTracker(JSONObject trackers) {
        mShowTrackers = SerializableJSONArray.fromJSONObject(trackers, "show");
        mClickTrackers = SerializableJSONArray.fromJSONObject(trackers, "click");
        mVideoStartTrackers = SerializableJSONArray.fromJSONObject(
                trackers, "videoStart");
        mVideoEndTrackers = SerializableJSONArray.fromJSONObject(trackers, "videoEnd");
        mDownloadStartTrackers = SerializableJSONArray.fromJSONObject(
                trackers, "downloadStart");
        mDownloadEndTrackers = SerializableJSONArray.fromJSONObject(
                trackers, "downloadEnd");
        mInstallationTrackers = SerializableJSONArray.fromJSONObject(
                trackers, "install");
    }

    /**
     * Fire-and-forget: a null or empty URL is skipped, nothing is returned to the caller, and the
     * outcome is only logged.
     */
    private static void broadcast(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Each run of whitespace becomes one %20, so "a b  c" is sent as "a%20b%20c".
        TypedJsonRequest request = new TypedJsonRequest<>(
                url.replaceAll("\\s+", "%20"),
                DefaultResponseHandler.class,
                new ResultCallback<DefaultResponseHandler>() {
                    @Override
                    public void onResult(Result<DefaultResponseHandler> result) {
                        Logger.error("%s, %s, notify success?: %s", url, result, result.isSuccess());
                    }
                }
        );
        // Volley's DefaultRetryPolicy supplies the default timeout and retry count for this single
        // request.
        request.send(new DefaultRetryPolicy());
    }

    /**
     * A null array sends nothing. optString yields "" for a missing entry, and broadcast then
     * skips it, so blank entries are ignored.
     */
    static void multicast(JSONArray trackers) {
        if (trackers == null) {
            return;
        }

        for (int i = 0; i < trackers.length(); i++) {
            broadcast(trackers.optString(i));
        }
    }

    /**
     * exArgs must be non-null. The signature input joins these values in fixed order with no
     * separators: versionv, planid, datatraceid, udid, vid, gid from the tracker URL's query, then
     * playTime and duration from exArgs, then the callback URL and a fixed constant. Absent values
     * add nothing. Changing the order or the set of fields changes the resulting sign.
     */
    private void broadcastMainCallback(String url, Bundle exArgs) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        StringBuilder md5Str = new StringBuilder();
        Uri uri = Uri.parse(url);
        md5Str.append(query(uri, "versionv"))
                .append(query(uri, "planid"))
                .append(query(uri, "datatraceid"))
                .append(query(uri, "udid"))
                .append(query(uri, "vid"))
                .append(query(uri, "gid"))
                .append(query(exArgs, "playTime"))
                .append(query(exArgs, "duration"));

        // The callback URL goes raw into the signature input but URL-encoded into the query
        // string.
        String callbackUrl = cn.m4399.ad.core.AdEnvironment.getInstance().getCallbackUrl();
        md5Str.append(callbackUrl).append("SIGN_SECRET_PLACEHOLDER");

        // Falls back to the raw callback URL if it cannot be encoded
        String encodedCallbackUrl = callbackUrl;
        try {
            encodedCallbackUrl = URLEncoder.encode(callbackUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder fullUrl = new StringBuilder();
        fullUrl.append(url).append("&playTime=")
                .append(query(exArgs, "playTime"))
                .append("&duration=")
                .append(query(exArgs, "duration"))
                .append("&callbackUrl=")
                .append(encodedCallbackUrl)
                .append("&sign=")
                .append(md5Sign(md5Str.toString()))
                .append("&startTime=")
                .append(query(exArgs, "startTime"))
                .append("&endTime=")
                .append(query(exArgs, "endTime"));

        broadcast(fullUrl.toString());
    }

    /**
     * Missing query parameters read as "", so they drop out of the concatenated signature input.
     */
    private String query(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    /**
     * Only String values are read; a missing key reads as "".
     */
    private String query(Bundle bundle, String key) {
        String value = bundle.getString(key);
        return value == null ? "" : value;
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or null for empty
     * input or when MD5 or UTF-8 is unavailable.
     */
    private String md5Sign(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
            byte[] byteArray = messageDigest.digest();

            int i;
            StringBuffer md5StrBuff = new StringBuffer();
            for (byte aByteArray : byteArray) {
                i = aByteArray;
                // Maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as "ff".
                if (i < 0) {
                    i += 256;
                }
                // Pads a single hex digit to two, e.g. 10 prints as "0a" rather than "a".
                if (i < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(i));
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the list in order and passes exArgs only to the first URL; a null list sends nothing.
     */
    private void multicastVideoEnd(Bundle exArgs) {
        if (mVideoEndTrackers == null) {
            return;
        }

        for (int i = 0; i < mVideoEndTrackers.length(); i++) {
            String broadcastUrl = mVideoEndTrackers.optString(i);

            // Only the first tracker receives the signed callback
            if (i == 0) {
                broadcastMainCallback(broadcastUrl, exArgs);
            } else {
                broadcast(broadcastUrl);
            }
        }
    }

    @Override
    public void onAdEvent(int msgId, Bundle data) {
        Logger.error("=======+++++++++ ****** =================: %s", msgId);
        switch (msgId) {
            case 1:
                multicast(mShowTrackers);
                break;
            case 2:
                multicast(mClickTrackers);
                break;
            case 20:
                multicast(mVideoStartTrackers);
                break;
            case 21:
                multicastVideoEnd(data);
                break;
            case 3:
                multicast(mDownloadStartTrackers);
                // Stores the install trackers through SupportSdk's context, under the
                // "m4399_admob_" prefix and the package name from data; data must be non-null
                // here.
                if (mInstallationTrackers != null) {
                    mInstallationTrackers.save(
                            SupportSdk.getContext(),
                            "m4399_admob_", data.getString("KEY_BUNDLE_PACKAGE_NAME"));
                }
                break;
            case 4:
                multicast(mDownloadEndTrackers);
                break;
            case 8:
                multicast(mInstallationTrackers);
                break;
            default:
                Logger.wtf("Unsupported ad event type: %s, %s", msgId, data);
                break;
        }
    }
}
