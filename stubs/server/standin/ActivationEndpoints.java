/*
 * Stand-in for the activation server (activation.example, cn.m4399.activation), a licence server:
 * it refuses every device's check and every code, always. A request without the game id or the
 * package, or with a code that has no code's form, is malformed and answers 500. It also serves
 * the game center's download page, which has no package to offer here.
 */
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class ActivationEndpoints {
    private static final String HOST = "activation.example";

    private ActivationEndpoints() {
    }

    static void register() {
        StandInServer.route(HOST, "/activation/check", ActivationEndpoints::check);
        StandInServer.route(HOST, "/activation/code", ActivationEndpoints::code);
        StandInServer.route(HOST, "/gamecenter/download", request -> new StandInServer.Reply(200,
                "text/html; charset=utf-8", ("<html><body><h1>Game center</h1>"
                + "<p>The stand-in server has no game center package to download.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8)));
    }

    private static StandInServer.Reply check(StandInServer.Request request) throws Exception {
        String game = gameOf(request);
        String udid = request.param("udid");
        return StandInServer.Reply.json(refusal("The device " + (udid == null || udid.isEmpty() ? "without an id" : udid)
                + " is not activated for game " + game + ".")
                .put("title", "Game " + game + " needs an activation code. Get one in the game center."));
    }

    private static StandInServer.Reply code(StandInServer.Request request) throws Exception {
        String game = gameOf(request);
        String code = request.param("code");
        if (code == null || !code.matches("[0-9A-Za-z]{8,32}")) {
            throw new IllegalArgumentException("malformed code: " + code);
        }
        return StandInServer.Reply.json(refusal("The code " + code + " does not activate game " + game + "."));
    }

    private static String gameOf(StandInServer.Request request) {
        String game = request.param("game_id");
        if (game == null || game.isEmpty() || request.param("package") == null) {
            throw new IllegalArgumentException("game_id and package are required");
        }
        return game;
    }

    /** The only answer this server gives to a well-formed check or code. */
    private static JSONObject refusal(String message) throws Exception {
        return new JSONObject().put("code", 403).put("activated", false).put("message", message);
    }
}
