/*
 * Stand-in for the ad aggregation SDK's servers (config.example): the config home answers an app's
 * channels and ad positions from its config file, data/adunion/<app_id>.json.
 */
package standin;

import org.json.JSONObject;

final class AdUnionEndpoints {
    private AdUnionEndpoints() {
    }

    static void register() {
        StandInServer.route("config.example", "/service/sdk/config/home", AdUnionEndpoints::configHome);
    }

    private static StandInServer.Reply configHome(StandInServer.Request request) throws Exception {
        String appId = request.param("app_id");
        JSONObject reply = new JSONObject();
        if (appId == null || request.param("pkg") == null || request.param("ver") == null) {
            return StandInServer.Reply.json(reply.put("code", 10001).put("message", "app_id, pkg and ver are required"));
        }
        java.io.File file = StandInServer.dataFile("adunion/" + appId + ".json");
        if (!appId.matches("[A-Za-z0-9_-]+") || !file.isFile()) {
            return StandInServer.Reply.json(reply.put("code", 10002).put("message", "unknown app_id " + appId));
        }
        JSONObject data = new JSONObject(StandInServer.readData("adunion/" + appId + ".json"));
        return StandInServer.Reply.json(reply.put("code", 10000).put("message", "success").put("data", data));
    }
}
