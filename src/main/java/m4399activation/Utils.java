package m4399activation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import cn.m4399.activation.utils.support.network.Request;

/**
 * The activation's resources (looked up by name in the app's package) and its requests to the
 * activation server.
 */
public class Utils {
    /** The activation server (a placeholder host): the check of a device and the commit of a code. */
    public static final String CHECK_URL = "https://activation.example/activation/check";
    public static final String COMMIT_URL = "https://activation.example/activation/code";
    /** The game center's download page, where a player without the game center gets it. */
    public static final String GAME_CENTER_URL = "https://activation.example/gamecenter/download";

    private static final Pattern CODE = Pattern.compile("[0-9A-Za-z]{8,32}");

    public static Context appContext;
    public static String packageName;
    public static WeakReference<Dialog> loadingDialog;

    public static int getId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, packageName);
    }

    public static int getStyle(String name) {
        return getId(name, "style");
    }

    public static String getString(String name) {
        return appContext.getString(getId(name, "string"));
    }

    /**
     * @return whether the text has the form of an activation code: 8 to 32 letters or digits
     */
    public static boolean isActivationCode(String text) {
        return text != null && CODE.matcher(text).matches();
    }

    /**
     * Asks the activation server whether this device may run the game; the callback gets the answer.
     */
    public static void checkActivation(Activity activity, ActivationCallback callback) {
        Request<String> request = newRequest(CHECK_URL, activity);
        request.responseListener = callback;
        request.errorListener = callback;
        request.enqueue();
    }

    /**
     * A POST to the activation server with the game id, the device id and the package name, in the
     * request manager's queue and with its timeout.
     */
    public static Request<String> newRequest(String url, Context context) {
        Request<String> request = new Request<>();
        request.url = url;
        request.method = "POST";
        request.params.put("game_id", ActivationManager.Holder.INSTANCE.gameId);
        request.params.put("udid", UdidHelper.create(context).getUdid());
        request.params.put("package", packageName);
        request.queue = RequestManager.RequestManagerHolder.INSTANCE.requestQueue;
        request.timeoutMs = RequestManager.RequestManagerHolder.INSTANCE.timeoutMs;
        return request;
    }
}
