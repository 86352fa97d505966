/*
 * Notify request to the default URL that takes the url string out of the response; onResult does
 * nothing.
 */
package cn.m4399.recharge.notify;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

public class UrlNotify extends NotifyRequest<String> {

    public UrlNotify(RequestParams param) {
        super(defaultUrl(), param);
    }

    @Override
    public String parse(JSONObject json) {
        // A null response gives null, and a response without url gives an empty string from
        // optString.
        return json != null ? json.optString("url") : null;
    }

    @Override
    public void onResult(boolean success, int code) {

    }

}
