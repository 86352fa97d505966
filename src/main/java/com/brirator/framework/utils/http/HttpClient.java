/*
 * Wraps an OkHttp client built from HttpOptions timeouts and offers blocking GET and POST calls
 * with plain-text, form and JSON bodies. Each blocking call returns an HttpResponse with status
 * code, message, body and round-trip time, and puts exception text into the message instead of
 * throwing. Each Async variant runs the matching blocking call on a new thread, then hands the
 * result to the callback on the UI thread through LyThread.
 */
package com.brirator.framework.utils.http;

import android.net.Uri;

import com.google.gson.Gson;
import com.brirator.framework.LyThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private HttpOptions m_options;
    private OkHttpClient m_okHttpClient;


    public HttpClient() {
        m_options = new HttpOptions();
        init();
    }

    public HttpClient(HttpOptions options) {
        m_options = options;
        init();
    }

    /**
     * The timeouts are read only here, in seconds. Changes made through Options() after
     * construction do not reach the client that was built.
     */
    private void init() {
        m_okHttpClient = new OkHttpClient();
        m_okHttpClient = m_okHttpClient.newBuilder()
                .connectTimeout(m_options.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(m_options.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(m_options.writeTimeout, TimeUnit.SECONDS)
                .build();
    }

    public HttpOptions Options() {
        return m_options;
    }

    public HttpResponse get(String url) {
        return get(url, null);
    }

    /**
     * Query parameters are joined into the URL by urlJoint. Non-2xx statuses come back as normal
     * responses with their code, while network errors leave only the exception text in the
     * message. Duration is the received time minus the sent time, so a request sent at 1000 ms and
     * answered at 1250 ms records 250.
     */
    public HttpResponse get(String url, Map<String, String> param) {
        String urlWithParam = urlJoint(url, param);
        Request request = new Request.Builder().url(urlWithParam).build();
        HttpResponse res = new HttpResponse();
        try {
            Response response = m_okHttpClient.newCall(request).execute();
            res.setCode(response.code());
            res.setMessage(response.message());
            res.setBody(response.body().string());
            res.setDuration(response.receivedResponseAtMillis() - response.sentRequestAtMillis());
        } catch (Exception e) {
            res.setMessage(e.toString());
        }
        return res;
    }

    /**
     * The blocking get runs off the calling thread, and the callback always runs on the UI thread.
     */
    public void getAsync(final String url, HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = get(url);
                LyThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinish(response);
                    }
                });
            }
        }).start();
    }

    /**
     * The URL is joined before handing off, and the inner get then passes null parameters, which
     * leaves it unchanged.
     */
    public void getAsync(String url, Map<String, String> param, HttpCallback callback) {
        String finalUrl = urlJoint(url, param);
        getAsync(finalUrl, callback);
    }


    /**
     * Sends the string as a text/plain UTF-8 body.
     */
    public HttpResponse post(final String url, String param) {
        return post(url, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), param));
    }

    public void postAsync(final String url, final String param, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = post(url, param);
                LyThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinish(response);
                    }
                });
            }
        }).start();
    }

    /**
     * A null map sends an empty form, and null values are sent as empty strings rather than being
     * dropped.
     */
    public HttpResponse postForm(String url, Map<String, String> param) {
        if (param == null) {
            param = new HashMap<>();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        RequestBody body = builder.build();
        return post(url, body);
    }

    public void postFormAsync(final String url, final Map<String, String> param, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postForm(url, param);
                LyThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinish(response);
                    }
                });
            }
        }).start();
    }

    public HttpResponse postJson(String url, String json) {
        return post(url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
    }

    /**
     * Gson turns the map into a JSON object, which is then sent with the application/json type.
     */
    public HttpResponse postJson(String url, Map<String, String> param) {
        Gson gson = new Gson();
        String json = gson.toJson(param);
        return postJson(url, json);
    }


    public void postJsonAsync(final String url, final String param, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postJson(url, param);
                LyThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinish(response);
                    }
                });
            }
        }).start();
    }

    public void postJsonAsync(final String url, final Map<String, String> param, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postJson(url, param);
                LyThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinish(response);
                    }
                });
            }
        }).start();
    }


    /**
     * Shared by every POST variant; it fills the HttpResponse the same way get does.
     */
    private HttpResponse post(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        HttpResponse res = new HttpResponse();
        try {
            Response response = m_okHttpClient.newCall(request).execute();
            res.setCode(response.code());
            res.setMessage(response.message());
            res.setBody(response.body().string());
            res.setDuration(response.receivedResponseAtMillis() - response.sentRequestAtMillis());
        } catch (Exception e) {
            res.setMessage(e.toString());
        }
        return res;
    }

    /**
     * The first entry gets "?" unless the URL already contains one, and every other entry gets
     * "&". Keys are appended as they are, and values are encoded with Uri.encode. For example,
     * "/p" with {a=1} becomes "/p?a=1", and "/p?x=1" with {a=1} becomes "/p?x=1&a=1". Parameter
     * order follows the map's own iteration order.
     */
    public static String urlJoint(String url, Map<String, String> param) {
        if (param != null) {
            StringBuilder urlBuilder = new StringBuilder(url);
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (isFirst && !url.contains("?")) {
                    isFirst = false;
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append("&");
                }
                urlBuilder.append(entry.getKey());
                urlBuilder.append("=");
                urlBuilder.append(Uri.encode(entry.getValue()));
            }
            url = urlBuilder.toString();
        }
        return url;
    }

    /**
     * onRequestFinish is invoked on the UI thread by every Async method.
     */
    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }
}
