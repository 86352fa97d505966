/*
 * Adapts Volley's two listener interfaces into one abstract callback. Each instance builds a
 * success listener and an error listener, and they forward to its own onResponse and onError,
 * which subclasses implement. RequestManager passes these two fields straight into its requests.
 */
package com.elvatix.library.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ApiCallback<T> {

    protected Response.Listener<T> successListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            ApiCallback.this.onResponse(response);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ApiCallback.this.onError(error);
        }
    };

    public Response.Listener<T> getSuccessListener() {
        return successListener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public abstract void onResponse(T result);

    public abstract void onError(VolleyError error);
}
