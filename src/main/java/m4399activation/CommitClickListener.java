/*
 * Handles the commit button. onClick re-checks the trimmed code, then posts it with the common
 * activation parameters and registers this object for both outcomes. When the parsed reply has
 * "activated" true, the flag is stored in Cache's preferences and the dialog closes; any other
 * reply shows a toast. Network errors are logged and shown as a toast. Cache.init must have run
 * before a successful reply arrives, since its preferences are used directly.
 */
package m4399activation;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import cn.m4399.activation.utils.support.network.HttpError;
import cn.m4399.activation.utils.support.network.Request;
import cn.m4399.activation.view.CheckActivationDialog;

/**
 * Sends the entered code to the activation server: an accepted code is stored and closes the
 * dialog; a refused one keeps the dialog and shows the server's reason.
 */
public class CommitClickListener implements View.OnClickListener,
        Request.ResponseListener<String>, Request.ErrorListener {
    public final CheckActivationDialog dialog;

    public CommitClickListener(CheckActivationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String code = dialog.codeInput.getText().toString().trim();
        // A click can arrive while the text is not a code; in that case nothing is sent.
        if (!Utils.isActivationCode(code)) {
            return;
        }
        Request<String> request = Utils.newRequest(Utils.COMMIT_URL, dialog.getContext());
        request.params.put("code", code);
        request.responseListener = this;
        request.errorListener = this;
        request.enqueue();
    }

    @Override
    public void onResponse(Request request, Response<String> response) {
        JSONObject reply = ActivationCallback.parse(response.result);
        if (reply.optBoolean("activated")) {
            Cache.Holder.INSTANCE.preferences.edit().putBoolean("CODE_ENABLE_KEY", true).apply();
            dialog.dismiss();
        } else {
            // The local "refused" string is used only when the reply has no message.
            tell(reply.optString("message", Utils.getString("m4399single_activation_refused")));
        }
    }

    @Override
    public void onError(Request request, HttpError error) {
        Logger.error(error);
        tell(Utils.getString("m4399single_activation_network_error"));
    }

    public final void tell(String message) {
        Toast.makeText(dialog.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
