/*
 * Plain mutable description of an HTTP request. enqueue hands it to the queue of its RequestQueue,
 * and callbacks receive the request back with a typed Response or an HttpError.
 */
package cn.m4399.activation.utils.support.network;

import java.util.LinkedHashMap;
import java.util.Map;

import m4399activation.RequestQueue;
import m4399activation.Response;

public class Request<T> {
    public enum Type {
        STRING, STREAM, BITMAP, BYTES
    }

    public interface ErrorListener {
        void onError(Request request, HttpError error);
    }

    public interface ResponseListener<T> {
        void onResponse(Request request, Response<T> response);
    }

    public String url;
    public String method = "GET";
    public boolean shouldCache = false;

    public int timeoutMs = 3000;

    public ResponseListener<T> responseListener;
    public ErrorListener errorListener;
    public Type responseType = Type.STRING;

    public Map<String, String> headers = new LinkedHashMap<>();
    public Map<String, String> params = new LinkedHashMap<>();
    public RequestQueue queue;
    /**
     * Volatile so a cancel written on one thread is seen by another.
     */
    public volatile boolean canceled;
    public Object reference;

    public void enqueue() {
        // Without a queue the request is dropped silently.
        if (queue == null) return;
        queue.queue.add(this);
    }
}
