/*
 * Holds a target URL and request parameters for one server call, and leaves subclasses to turn the
 * JSON response into their result type and to handle the final success flag and code.
 */
package cn.m4399.recharge.notify;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

public abstract class NotifyRequest<Type> {
    private String url;
    private RequestParams request;

    /**
     * Package-private, so only classes in this package can call it; JsonNotify and UrlNotify both
     * pass defaultUrl().
     */
    NotifyRequest(String url, RequestParams request) {
        this.url = url;
        this.request = request;
    }

    public RequestParams getRequest() {
        return request;
    }

    public String getUrl() {
        return url;
    }

    static String defaultUrl() {
        return "https://pay.example/pay/sdk_pay_notify.php?ac=off";
    }

    public abstract Type parse(JSONObject response);

    public abstract void onResult(boolean success, int code);
}
