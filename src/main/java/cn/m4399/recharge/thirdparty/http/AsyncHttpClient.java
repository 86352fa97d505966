/*
 * Asynchronous HTTP: each request runs on a pool thread through HttpURLConnection and reports to
 * its handler on the main thread. post(url, params, handler) posts a form, post(url, handler) posts
 * an empty body, get(url, handler) and get(context, url, handler) get; the cookie store, when set, gives
 * the cookies sent and keeps those received.
 */
package cn.m4399.recharge.thirdparty.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpResponseException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClient {
    /**
     * A cached pool shared by every client: each request gets a thread, and idle ones are reused.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Every handler callback goes through this one main-thread queue, which keeps them in order:
     * start, then progress, then the outcome.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Running requests, each mapped to its owner: the context passed to get(context, ...) or else
     * this client. cancelRequests matches on the owner by identity.
     */
    private final Map<RequestHandle, Object> requests = new ConcurrentHashMap<>();
    /**
     * While this is null, no Cookie header is sent and received cookies are not kept.
     */
    private CookieStore cookieStore;

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // A null params posts an empty form rather than no body, so the form content type is still
        // sent.
        return send(this, "POST", url, params == null ? "" : params.encode(), handler);
    }

    public RequestHandle post(String url, AsyncHttpResponseHandler handler) {
        return send(this, "POST", url, "", handler);
    }

    public RequestHandle get(String url, AsyncHttpResponseHandler handler) {
        // A null form means no body, and the connection is not opened for output.
        return send(this, "GET", url, null, handler);
    }

    public RequestHandle get(Context context, String url, AsyncHttpResponseHandler handler) {
        return send(context, "GET", url, null, handler);
    }

    /**
     * Cancels the requests started with this context.
     */
    public void cancelRequests(Context context, boolean mayInterrupt) {
        // Only requests started with exactly this context object are cancelled; requests from the
        // other overloads have this client as owner and stay.
        for (Map.Entry<RequestHandle, Object> request : requests.entrySet()) {
            if (request.getValue() == context) {
                request.getKey().cancel(mayInterrupt);
                // Removed here because Poster drops a cancelled request's final callback, which
                // would otherwise remove it.
                requests.remove(request.getKey());
            }
        }
    }

    /**
     * Cancels every request of this client that is still running.
     */
    public void cancelAllRequests() {
        for (RequestHandle request : requests.keySet()) {
            request.cancel(true);
            requests.remove(request);
        }
    }

    private RequestHandle send(Object owner, final String method, final String url, final String form,
                               final AsyncHttpResponseHandler handler) {
        final RequestHandle handle = new RequestHandle();
        final Poster poster = new Poster(handle);
        // Registered before the work is submitted, so it can be cancelled at once.
        requests.put(handle, owner);
        // onStart is queued on the main thread before the task is submitted, so it comes before
        // any progress or outcome posted from the pool.
        poster.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        // Until this assignment, cancel finds no future and only sets the flag, which still drops
        // every later callback.
        handle.future = pool.submit(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the connection fails before any answer, which is what deliver's
                // status 0 means.
                int status = 0;
                Header[] headers = null;
                byte[] body = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 15 s between reads; a timeout arrives as an IOException.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod(method);
                    // Cookies are set before the body is written, since writing the output starts
                    // the request.
                    sendCookies(connection);
                    if (form != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes("UTF-8"));
                        }
                    }
                    status = connection.getResponseCode();
                    headers = readHeaders(connection);
                    // Error answers (status 400 and up) are read from the error stream into
                    // memory, so a file handler's file never gets an error page. The error stream
                    // may be null, which skips the copy.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    OutputStream out = status >= 400 ? new ByteArrayOutputStream() : handler.openBody();
                    if (in != null) {
                        try {
                            handler.copy(in, out, connection.getContentLength(), poster);
                        } finally {
                            in.close();
                            out.close();
                        }
                    }
                    // body holds the bytes only when they were kept in memory; a handler whose
                    // openBody writes elsewhere gets null.
                    body = out instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) out).toByteArray() : null;
                    // Any status outside 2xx, such as 304 or 404, becomes an
                    // HttpResponseException, and the body is still delivered.
                    if (status < 200 || status >= 300) {
                        error = new HttpResponseException(status, connection.getResponseMessage());
                    }
                } catch (IOException | RuntimeException e) {
                    // Any I/O or runtime failure, including one during the copy, is delivered as
                    // the error with whatever status had been reached.
                    error = e;
                }
                final int code = status;
                final Header[] replyHeaders = headers;
                final byte[] reply = body;
                final Throwable failure = error;
                poster.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request leaves the map only here, on the main thread; if it was
                        // cancelled first, Poster drops this callback and the cancel method has
                        // already removed it.
                        requests.remove(handle);
                        handler.deliver(code, replyHeaders, reply, failure);
                        handler.onFinish();
                    }
                });
            }
        });
        return handle;
    }

    private void sendCookies(HttpURLConnection connection) {
        if (cookieStore == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        String host = connection.getURL().getHost();
        for (Cookie cookie : cookieStore.getCookies()) {
            // A cookie is sent when it is unexpired and its domain is a suffix of the host, e.g.
            // domain "example.com" matches "pay.example.com"; one with no domain goes to every
            // host. The path is not checked.
            if (!cookie.isExpired(new Date()) && (cookie.getDomain() == null || host.endsWith(cookie.getDomain()))) {
                line.append(line.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        if (line.length() > 0) {
            connection.setRequestProperty("Cookie", line.toString());
        }
    }

    private Header[] readHeaders(HttpURLConnection connection) {
        List<Header> headers = new ArrayList<>();
        String host = connection.getURL().getHost();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, and it is skipped.
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
                if (cookieStore != null && "Set-Cookie".equalsIgnoreCase(field.getKey())) {
                    // One Set-Cookie value may hold several cookies.
                    for (HttpCookie received : HttpCookie.parse(value)) {
                        BasicClientCookie cookie = new BasicClientCookie(received.getName(), received.getValue());
                        // A cookie with no Domain attribute is bound to the host that sent it.
                        cookie.setDomain(received.getDomain() != null ? received.getDomain() : host);
                        cookie.setPath(received.getPath());
                        // HttpCookie gives -1 when Max-Age is absent, and such a cookie gets no
                        // expiry date. Max-Age 3600 expires an hour from now; Max-Age 0 expires
                        // now, so the store drops it.
                        if (received.getMaxAge() >= 0) {
                            cookie.setExpiryDate(new Date(System.currentTimeMillis() + received.getMaxAge() * 1000));
                        }
                        cookieStore.addCookie(cookie);
                    }
                }
            }
        }
        return headers.toArray(new Header[0]);
    }

    /**
     * Posts a request's callbacks to the main thread, dropping them once it is cancelled.
     */
    static final class Poster {
        private final RequestHandle handle;

        Poster(RequestHandle handle) {
            this.handle = handle;
        }

        void post(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read on the main thread when the callback runs, so a cancel
                    // between posting and running still drops it.
                    if (!handle.cancelled) {
                        callback.run();
                    }
                }
            });
        }
    }
}
