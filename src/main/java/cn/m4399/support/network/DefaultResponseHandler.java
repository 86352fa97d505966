/*
 * Default response handler: it ignores parsed data and counts a response as successful only when
 * the HTTP status is 200.
 */
package cn.m4399.support.network;

import org.json.JSONObject;

/**
 * The default implementation for handling response.
 * <p/>
 */
public class DefaultResponseHandler implements ResponseHandler {
    @Override
    public void onParsed(JSONObject rawData) {
        // Do nothing
    }

    @Override
    public boolean isSuccess(int code, JSONObject response) {
        return code == 200;
    }
}
