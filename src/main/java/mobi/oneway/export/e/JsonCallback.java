/*
 * Turns an HTTP response into a typed success or failure. A JSON body with code 0 goes to
 * onSuccess with its data field, any other code goes to onFailure with the message, and transport
 * errors go to onFailure with code -1.
 */
package mobi.oneway.export.e;

import org.json.JSONObject;

public abstract class JsonCallback<Data> implements HttpRequest.ResponseCallback {

    public abstract void onSuccess(Data data);

    public abstract void onFailure(int code, String message);

    @Override public void onException(Throwable throwable, HttpResponse response) {
        onFailure(-1, "");
    }

    @Override public void onResponse(HttpResponse response) {
        try {
            JSONObject json = response.getJson();

            int code = json.optInt("code", -1);
            String msg = json.optString("message", "");
            Data data = (Data) json.get("data");

            if (code == 0) {
                onSuccess(data);
            } else {
                onFailure(code, msg);
            }
        } catch (Throwable e) {
            onFailure(-1, "");
        }
    }
}
