/*
 * Handles the activation check's HTTP result, and both success and error first close the loading
 * dialog. A reply with "activated" true sets CODE_ENABLE_KEY in the cached preferences. Anything
 * else, including an unreachable server or an unparsable body, opens the activation dialog filled
 * from the reply's fields.
 */
package m4399activation;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.activation.utils.support.network.HttpError;
import cn.m4399.activation.utils.support.network.Request;
import cn.m4399.activation.view.CheckActivationDialog;

/**
 * Receives the activation server's answer to the check: closes the loading dialog, then either
 * stores the activation or asks for a code in the activation dialog (also when the server can't
 * be reached).
 */
public class ActivationCallback implements Request.ResponseListener<String>, Request.ErrorListener {
    public final ActivationManager activation;
    public final Activity activity;

    public ActivationCallback(ActivationManager activation, Activity activity) {
        this.activation = activation;
        this.activity = activity;
    }

    @Override
    public void onResponse(Request request, Response<String> response) {
        closeLoadingDialog();
        JSONObject reply = parse(response.result);
        // optBoolean is false when the key is missing or the body did not parse, so those cases
        // also reach the dialog.
        if (reply.optBoolean("activated")) {
            Cache.Holder.INSTANCE.preferences.edit().putBoolean("CODE_ENABLE_KEY", true).apply();
        } else {
            showActivationDialog(reply);
        }
    }

    @Override
    public void onError(Request request, HttpError error) {
        Logger.error(error);
        closeLoadingDialog();
        // With an empty object every text falls back: the title to the
        // m4399single_activation_title string, the other fields to empty strings.
        showActivationDialog(new JSONObject());
    }

    /** The server's reply as JSON; an empty object if it is none. */
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static void closeLoadingDialog() {
        Dialog dialog = Utils.loadingDialog == null ? null : Utils.loadingDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so a second call finds no dialog and does
        // nothing.
        Utils.loadingDialog = null;
    }

    public final void showActivationDialog(JSONObject reply) {
        // A finishing activity gets no dialog, since its window can no longer host one.
        if (activity.isFinishing()) {
            return;
        }
        CheckActivationDialog.Builder builder = CheckActivationDialog.newBuilder();
        builder.context = activity;
        builder.titleText = reply.optString("title", Utils.getString("m4399single_activation_title"));
        builder.labelText = reply.optString("label");
        builder.getCodeText = reply.optString("get_code");
        builder.commitText = reply.optString("commit");
        builder.build().show();
    }
}
