/*
 * Posts the given request parameters to the single-mark endpoint and turns the reply into one
 * Callback.onResult call. execute starts the request, and the result arrives later through the
 * HTTP client's callbacks. The Type parameter only types the callback's last argument, which every
 * branch here passes as null.
 */
package cn.m4399.recharge.config;

import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SingleMarkRequest<Type> {

    /**
     * Posted as is, and the same object is sent again if execute is called again.
     */
    private RequestParams mark;

    public SingleMarkRequest(RequestParams reqParams, Callback<Type> callback) {
        this.callback = callback;
        this.mark = reqParams;
    }

    private void requestSingleMark() {
        new AsyncHttpClient().post("http://api.paycenter.example/openapi/pay-singleMark.html", mark, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.infoIfLevelAllows("requestImp, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");

                if (response != null) {
                    // Server code 100 counts as success and reports the HTTP status. Codes 32 and
                    // 33 are mapped to 5007, and any other code fails with the HTTP status. A
                    // missing code reads as 0 and so counts as a failure.
                    final int code = response.optInt("code");
                    final String message = response.optString("message");
                    if (code == 100) {
                        callback.onResult(true, statusCode, message, null);
                    } else if (code == 32 || code == 33) {
                        callback.onResult(false, 5007, message, null);
                    } else {
                        callback.onResult(false, statusCode, message, null);
                    }
                } else {
                    // There is no JSON object in the reply, so this is a failure with an empty
                    // message.
                    callback.onResult(false, statusCode, "", null);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Logger.infoIfLevelAllows("requestImp, onFailure: [ statusCode=" + statusCode + ", errorResponse=" + response + "]");

                // Both failure overloads report 5004 with the no-network message, whatever the
                // HTTP status.
                callback.onResult(false, 5004, ResUtils.getString("m4399_rec_result_no_network"), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.infoIfLevelAllows("requestImp, onFailure: [ statusCode=" + statusCode + ", responseString=" + responseString + "]");

                callback.onResult(false, 5004, ResUtils.getString("m4399_rec_result_no_network"), null);
            }
        });
    }

    public void execute() {
        requestSingleMark();
    }

    public static interface Callback<Type> {
        void onResult(boolean retOrder, int code, String message, Type orderNO);
    }

    /**
     * Set in the constructor. It must not be null, because every result branch calls it.
     */
    private Callback<Type> callback;
}
