package cn.m4399.support.network;

import org.json.JSONObject;

/**
 * Judges a JSON response and takes its data.
 */
public interface ResponseHandler {
    /**
     * Receives the "result" object of an accepted response, or the whole body without one.
     */
    void onParsed(JSONObject data);

    /**
     * @param code     The HTTP status.
     * @param response The body, or null when it is not a JSON object.
     */
    boolean isSuccess(int code, JSONObject response);
}
