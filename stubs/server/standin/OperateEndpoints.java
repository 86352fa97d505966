/*
 * Stand-in for the operate SDK's servers (cn.m4399.operate), under api.example and gift.example:
 *  - openapi/check-upgrade.html: the upgrade check. The game (by the key in the device JSON) is
 *    looked up in data/operate/games.json, which describes its current version and names the APK
 *    and the patches (by the md5 of the APK they apply to) to serve. An unknown game is refused
 *    (86); a client that has the current APK (md5File) or version code is up to date (101); else
 *    the new version (100), with the patch for the client's APK when there is one. Sizes and md5
 *    come from the files, unless the game's record gives its own md5_file.
 *  - openapi/upgrade-file: the APK and patch files of data/operate;
 *  - openapi/collect-single.html: keeps the state reports and heartbeats it receives (reports());
 *  - gift.example openapi/exchange-gift.html: exchanges a gift code of data/operate/gifts.json
 *    for its gift's key, once per code.
 */
package standin;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class OperateEndpoints {
    private static final String HOST = "api.example";
    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> EXCHANGED = ConcurrentHashMap.newKeySet();

    private OperateEndpoints() {
    }

    static void register() {
        StandInServer.route(HOST, "/openapi/check-upgrade.html", OperateEndpoints::checkUpgrade);
        StandInServer.route(HOST, "/openapi/upgrade-file", OperateEndpoints::upgradeFile);
        StandInServer.route(HOST, "/openapi/collect-single.html", OperateEndpoints::collect);
        StandInServer.route("gift.example", "/openapi/exchange-gift.html", OperateEndpoints::exchangeGift);
    }

    /** The actions reported to collect-single so far, oldest first. */
    public static List<String> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    private static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static File file(String name) {
        return StandInServer.dataFile("operate/" + name);
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String megabytes(File file) {
        return String.format(Locale.US, "%.6f", file.length() / 1048576.0);
    }

    private static StandInServer.Reply checkUpgrade(StandInServer.Request request) throws Exception {
        String key = new JSONObject(request.param("device")).optString("game_key");
        JSONObject game = new JSONObject(StandInServer.readData("operate/games.json")).optJSONObject(key);
        if (game == null) {
            return StandInServer.Reply.json(answer(86, "refused")
                    .put("result", new JSONObject().put("message", "no game with key " + key)));
        }
        File apk = file(game.getString("apk"));
        String apkMd5 = game.optString("md5_file", md5(apk));
        String clientMd5 = request.param("md5File");
        if (apkMd5.equals(clientMd5) || Integer.parseInt(request.param("versioncode")) >= game.getInt("versioncode")) {
            return StandInServer.Reply.json(answer(101, "up to date"));
        }
        String base = "http://" + HOST + "/openapi/upgrade-file?name=";
        JSONObject result = new JSONObject()
                .put("id", key + "-" + game.getInt("versioncode"))
                .put("packag", game.getString("packag"))
                .put("version", game.getString("version"))
                .put("versioncode", game.getInt("versioncode"))
                .put("dateline", game.getLong("dateline"))
                .put("is_compel", game.optInt("is_compel"))
                .put("update_info", game.getString("update_info"))
                .put("md5_file", apkMd5)
                .put("size", megabytes(apk))
                .put("size_byte", apk.length())
                .put("downurl", base + apk.getName());
        String patchName = game.getJSONObject("patches").optString(String.valueOf(clientMd5), null);
        if (patchName != null) {
            File patch = file(patchName);
            result.put("patch", base + patch.getName()).put("patchSize", megabytes(patch)).put("patchMd5", md5(patch));
        }
        return StandInServer.Reply.json(answer(100, "new version").put("result", result));
    }

    private static StandInServer.Reply upgradeFile(StandInServer.Request request) throws Exception {
        String name = request.param("name");
        if (name == null || !name.matches("[A-Za-z0-9_-]+\\.(apk|patch)") || !file(name).isFile()) {
            return StandInServer.Reply.text(404, "no such file");
        }
        return new StandInServer.Reply(200, "application/octet-stream", Files.readAllBytes(file(name).toPath()));
    }

    private static StandInServer.Reply collect(StandInServer.Request request) throws Exception {
        String action = request.param("action");
        if (action == null || !action.startsWith("APP_") || new JSONObject(request.param("device")).length() == 0) {
            return StandInServer.Reply.json(answer(87, "bad report"));
        }
        REPORTS.add(action);
        return StandInServer.Reply.json(answer(100, "ok"));
    }

    private static StandInServer.Reply exchangeGift(StandInServer.Request request) throws Exception {
        String key = new JSONObject(request.param("device")).optString("game_key");
        JSONObject gifts = new JSONObject(StandInServer.readData("operate/gifts.json")).optJSONObject(key);
        String code = String.valueOf(request.param("code")).toUpperCase(Locale.US);
        if (gifts == null || !gifts.has(code)) {
            return StandInServer.Reply.json(answer(104, "no such code").put("title", "Exchange failed")
                    .put("tip", "This gift code does not exist"));
        }
        if (!EXCHANGED.add(key + "/" + code)) {
            return StandInServer.Reply.json(answer(105, "used").put("title", "Exchange failed")
                    .put("tip", "This gift code has been used"));
        }
        return StandInServer.Reply.json(answer(100, "ok").put("title", "Exchanged")
                .put("tip", "Your gift is on its way").put("key", gifts.getString(code)));
    }
}
