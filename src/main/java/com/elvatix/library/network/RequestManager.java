/*
 * Holds one Volley RequestQueue for the whole process, reached through getInstance. init must run
 * before stringGet, because stringGet silently drops requests while the queue is still null.
 */
package com.elvatix.library.network;

import android.content.Context;

import com.elvatix.library.network.request.CachedStringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private RequestQueue requestQueue;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // The application context is used so the queue keeps no reference to the Activity passed
        // in. Calling init again replaces the queue with a new one.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void stringGet(String url, ApiCallback<String> callback) {
        CachedStringRequest stringRequest = new CachedStringRequest(
                url,
                callback.successListener,
                callback.errorListener
        );
        if (requestQueue != null) {
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Lazy holder: the instance is created, under class-initialisation locking, on the first call
     * to getInstance.
     */
    private static class SingletonHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }
}
