/*
 * Stand-in for the ad SDK's server (adsdk.example, cn.m4399.ad): a media's settings and its units'
 * ads from its data file, data/adsdk/<media key>.json; the files that ads show or download, from
 * data/adsdk/assets (no video file is shipped: a video ad's file answers 404); the event trackers,
 * which record each event and check the signature of a video's end; and the trackers' short links,
 * which redirect from http to the tracker on https.
 */
package standin;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Routes five paths on HOST to handlers that each map a Request to a Reply. Media settings and
 * unit ads are read from a per-media JSON file whose key must be a plain name, and assets are read
 * by file name from the data folder. Each accepted tracker event is appended to a synchronized
 * list that tracked() copies out; a videoEnd with a sign passes only if its MD5 over fixed
 * parameters and SIGN_SECRET matches. Short links answer 302 to the tracker.
 */
public final class AdSdkEndpoints {
    private static final String HOST = "adsdk.example";
    private static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
    private static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private AdSdkEndpoints() {
    }

    static void register() {
        StandInServer.route(HOST, "/v1/media", AdSdkEndpoints::media);
        StandInServer.route(HOST, "/v1/ad", AdSdkEndpoints::ad);
        StandInServer.route(HOST, "/v1/asset", AdSdkEndpoints::asset);
        StandInServer.route(HOST, "/v1/track", AdSdkEndpoints::track);
        StandInServer.route(HOST, "/t", AdSdkEndpoints::shortLink);
    }

    /** The events tracked so far, as "event unit", oldest first; a video end only with a good signature. */
    public static List<String> tracked() {
        synchronized (TRACKED) {
            return new ArrayList<>(TRACKED);
        }
    }

    private static JSONObject mediaData(String key) throws Exception {
        if (key == null || !key.matches("[A-Za-z0-9_-]+") || !StandInServer.dataFile("adsdk/" + key + ".json").isFile()) {
            return null;
        }
        return new JSONObject(StandInServer.readData("adsdk/" + key + ".json"));
    }

    private static StandInServer.Reply media(StandInServer.Request request) throws Exception {
        JSONObject media = mediaData(request.param("key"));
        if (media == null) {
            return StandInServer.Reply.json(new JSONObject().put("code", 10401).put("message", "unknown media key"));
        }
        JSONObject result = new JSONObject().put("callbackUrl", media.getString("callbackUrl"));
        return StandInServer.Reply.json(new JSONObject().put("code", 100).put("message", "success").put("result", result));
    }

    private static StandInServer.Reply ad(StandInServer.Request request) throws Exception {
        JSONObject media = mediaData(request.param("mediaKey"));
        if (media == null) {
            return StandInServer.Reply.json(new JSONObject().put("code", 10401).put("message", "unknown media key"));
        }
        JSONObject ad = media.getJSONObject("units").optJSONObject(String.valueOf(request.param("unitId")));
        if (ad == null) {
            return StandInServer.Reply.json(new JSONObject().put("code", 10404).put("message", "no ad for this unit"));
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 100).put("message", "success").put("result", ad));
    }

    private static StandInServer.Reply asset(StandInServer.Request request) throws Exception {
        String name = request.param("name");
        if (name == null || !name.matches("[A-Za-z0-9_-]+\\.[a-z0-9]+") || !StandInServer.dataFile("adsdk/assets/" + name).isFile()) {
            return StandInServer.Reply.text(404, "no such asset");
        }
        String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        return new StandInServer.Reply(200, type, Files.readAllBytes(StandInServer.dataFile("adsdk/assets/" + name).toPath()));
    }

    private static StandInServer.Reply track(StandInServer.Request request) throws Exception {
        String event = request.param("event");
        if ("videoEnd".equals(event) && request.param("sign") != null) {
            StringBuilder signed = new StringBuilder();
            for (String name : new String[]{"versionv", "planid", "datatraceid", "udid", "vid", "gid", "playTime", "duration", "callbackUrl"}) {
                signed.append(request.params.getOrDefault(name, ""));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.append(SIGN_SECRET).toString().getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, digest)).equals(request.param("sign"))) {
                return StandInServer.Reply.text(403, "bad sign");
            }
        }
        TRACKED.add(event + " " + request.param("unit"));
        return StandInServer.Reply.text(200, "ok");
    }

    private static StandInServer.Reply shortLink(StandInServer.Request request) {
        StringBuilder target = new StringBuilder("https://" + HOST + "/v1/track");
        char separator = '?';
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            target.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return StandInServer.Reply.text(302, "").header("Location", target.toString());
    }
}
