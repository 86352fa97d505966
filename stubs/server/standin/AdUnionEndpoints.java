/*
 * Stand-in for the ad aggregation SDK's servers:
 * - config.example: the config home answers an app's channels and ad positions from its config
 *   file, data/adunion/<app_id>.json, served as stored (a broken file gives a broken body);
 * - stat.example: the statistics log takes an ad event with all its fields (the requests stay in
 *   StandInServer.received());
 * - ads.example: the Oneway shell's sdkConfig answers a publisher's plugin from
 *   data/oneway/<publishId>.json (version, plugin file, whether to upgrade; the hash is the plugin
 *   file's MD5 unless the file states the hash that was published), /plugin serves that file, and
 *   /diagnosis takes the shell's JSON error reports.
 */
package standin;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class AdUnionEndpoints {
    private static final String[] STAT_FIELDS = {"appId", "adType", "channel", "posId", "cPosId", "version", "source"};

    private AdUnionEndpoints() {
    }

    static void register() {
        StandInServer.route("config.example", "/service/sdk/config/home", AdUnionEndpoints::configHome);
        StandInServer.route("stat.example", "/mobile_union/media.log", AdUnionEndpoints::stat);
        StandInServer.route("ads.example", "/sdkConfig", AdUnionEndpoints::sdkConfig);
        StandInServer.route("ads.example", "/plugin", AdUnionEndpoints::plugin);
        StandInServer.route("ads.example", "/diagnosis", AdUnionEndpoints::diagnosis);
    }

    private static boolean known(String folder, String name) {
        return name != null && name.matches("[A-Za-z0-9_.-]+") && StandInServer.dataFile(folder + "/" + name).isFile();
    }

    private static StandInServer.Reply configHome(StandInServer.Request request) throws Exception {
        String appId = request.param("app_id");
        JSONObject reply = new JSONObject();
        if (appId == null || request.param("pkg") == null || request.param("ver") == null) {
            return StandInServer.Reply.json(reply.put("code", 10001).put("message", "app_id, pkg and ver are required"));
        }
        if (!known("adunion", appId + ".json")) {
            return StandInServer.Reply.json(reply.put("code", 10002).put("message", "unknown app_id " + appId));
        }
        String data = StandInServer.readData("adunion/" + appId + ".json");
        return StandInServer.Reply.json("{\"code\":10000,\"message\":\"success\",\"data\":" + data + "}");
    }

    private static StandInServer.Reply stat(StandInServer.Request request) throws Exception {
        for (String field : STAT_FIELDS) {
            if (request.param(field) == null) {
                return StandInServer.Reply.json(new JSONObject().put("code", 10001).put("message", field + " is required"));
            }
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 10000).put("message", "logged"));
    }

    private static StandInServer.Reply sdkConfig(StandInServer.Request request) throws Exception {
        String publishId = request.param("publishId");
        if (request.param("shellVersion") == null || !known("oneway", publishId + ".json")) {
            return StandInServer.Reply.text(404, "unknown publisher " + publishId);
        }
        JSONObject publisher = new JSONObject(StandInServer.readData("oneway/" + publishId + ".json"));
        String file = publisher.getString("plugin");
        byte[] plugin = Files.readAllBytes(StandInServer.dataFile("oneway/" + file).toPath());
        String hash = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plugin)));
        return StandInServer.Reply.json(new JSONObject()
                .put("version", publisher.getString("version"))
                .put("hash", publisher.optString("hash", hash))
                .put("url", "https://ads.example/plugin?file=" + file)
                .put("upgrade", publisher.getBoolean("upgrade")));
    }

    private static StandInServer.Reply plugin(StandInServer.Request request) throws Exception {
        String file = request.param("file");
        if (!known("oneway", file)) {
            return StandInServer.Reply.text(404, "no plugin " + file);
        }
        return new StandInServer.Reply(200, "application/octet-stream", Files.readAllBytes(StandInServer.dataFile("oneway/" + file).toPath()));
    }

    private static StandInServer.Reply diagnosis(StandInServer.Request request) throws Exception {
        JSONObject report = new JSONObject(request.bodyText());
        if (!"POST".equals(request.method) || !report.has("type") || !report.has("stack")) {
            return StandInServer.Reply.text(400, "a JSON report with type and stack is required");
        }
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("message", "received"));
    }
}
