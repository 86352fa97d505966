/*
 * Posts a JSON object and turns the reply into a Result for the callback. Volley parses the body
 * as JSON. The reply's "code" (default 199) and "message" are copied into the Result, and because
 * DefaultResponseHandler is asked with a fixed status of 200, every parsed reply counts as
 * success. Transport or parse errors become a failed Result with code 199.
 */
package cn.m4399.support.network;

import cn.m4399.support.Logger;
import cn.m4399.support.Result;
import cn.m4399.support.ResultCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * This class uses {@link com.android.volley.toolbox.JsonObjectRequest} to make json post
 * request. Use {@link ResultCallback} to callback the execution result.
 */
public class PostJsonRequest extends JsonObjectRequest {

    public PostJsonRequest(final String url, final JSONObject params,
                           final ResultCallback<DefaultResponseHandler> callback) {
        super(Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                Logger.wtfIfDebug("%s, %s, ", url, params);
                Logger.wtfIfDebug("%s", data);

                // The server's code is reported as it is, even on success; a missing code gives
                // 199.
                int code = data.optInt("code", 199);
                String message = data.optString("message", "");

                DefaultResponseHandler handler = new DefaultResponseHandler();

                Result<DefaultResponseHandler> result;

                // Judge the response as an HTTP 200 one
                if (handler.isSuccess(200, data)) {
                    // With DefaultResponseHandler this check is always true, so every parsed reply
                    // is reported as successful, whatever its code.
                    handler.onParsed(data);
                    result = new Result<DefaultResponseHandler>(code, true, message, handler);
                } else
                    result = new Result<DefaultResponseHandler>(code, false, message);

                callback.onResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("error response: %s, %s", url, error.toString());

                // The error's message may be null; it is passed on unchanged.
                callback.onResult(new Result<DefaultResponseHandler>(199, false,
                        error.getMessage()));
            }
        });
    }

    public void send() {
        setTag(PostJsonRequest.class.getName());
        // The same 15-second timeout and zero retries as TypedJsonRequest.send().
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ImageLoaderProvider.getRequestQueue().add(this);
    }
}
