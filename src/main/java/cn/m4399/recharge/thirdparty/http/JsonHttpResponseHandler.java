/*
 * Reads the body as a JSON object: success with the object (null for an empty body); failure
 * with the object when the body is one, else with its raw text.
 */
package cn.m4399.recharge.thirdparty.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    @Override
    void deliver(int status, Header[] headers, byte[] body, Throwable error) {
        String text = text(body);
        JSONObject json = null;
        Throwable parseError = null;
        if (text != null && !text.trim().isEmpty()) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                parseError = e;
            }
        }
        if (error == null && parseError == null) {
            onSuccess(status, headers, json);
        } else if (parseError == null) {
            onFailure(status, headers, error, json);
        } else {
            onFailure(status, headers, text, error != null ? error : parseError);
        }
    }
}
