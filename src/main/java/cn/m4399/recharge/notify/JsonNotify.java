/*
 * Notify request to the default URL whose parsed result is the response JSON itself, with an
 * onResult that does nothing.
 */
package cn.m4399.recharge.notify;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

public class JsonNotify extends NotifyRequest<JSONObject> {
    public JsonNotify(RequestParams param) {
        super(defaultUrl(), param);
    }

    @Override
    public JSONObject parse(JSONObject j) {
        return j;
    }

    @Override
    public void onResult(boolean success, int code) {

    }
}
