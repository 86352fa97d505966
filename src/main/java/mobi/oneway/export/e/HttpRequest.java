package mobi.oneway.export.e;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request of the shell: query parameters, an optional JSON body, https through SslSupport.
 * execute() throws when the server can't be reached; an error status leaves the response unsuccessful.
 */
public class HttpRequest {
    /**
     * Used for both the connect and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    /**
     * LinkedHashMap keeps the order in which parameters were added, so the query string lists them
     * in that order. Adding an existing name again replaces its value but keeps the original
     * position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private JSONObject jsonBody;
    private String method = "GET";

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest addParam(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public HttpRequest setJsonBody(JSONObject body) {
        this.jsonBody = body;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    /** The URL with its query parameters. */
    public String getUrl() {
        // Without parameters, the URL is returned exactly as given and is not reparsed.
        if (params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Each value goes through String.valueOf, so a null value becomes the text "null".
            // appendQueryParameter encodes both names and values.
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }

    /** The shell sends each request once. */
    public boolean isRetryEnabled() {
        return false;
    }

    public HttpResponse execute() throws IOException {
        HttpResponse response = new HttpResponse(this);
        long start = System.currentTimeMillis();
        // openConnection does not connect yet, so the SSL settings, timeouts and method set below
        // still apply.
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            // Only https connections get SslSupport's socket factory and host name verifier; plain
            // http is left unchanged.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(SslSupport.createSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(SslSupport.createHostnameVerifier());
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written as UTF-8 bytes to match the charset declared in the
                // Content-Type header. try-with-resources closes the stream before the status is
                // read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            response.setStatusCode(status);
            response.setHeaders(connection.getHeaderFields());
            // Statuses of 400 and above carry their body on the error stream. That stream can be
            // null when there is no body, which is why an empty array is used.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setBody(in == null ? new byte[0] : readAll(in));
            // An error status is not thrown here. It is stored so the caller still gets the status
            // and body, and successful() throws it later.
            if (status >= 400) {
                response.setException(new IOException("HTTP " + status + " from " + url));
            }
        } finally {
            // This runs even when a step throws, so the connection is always released. The
            // duration is still recorded in that case, but the response is not returned.
            connection.disconnect();
            response.setDuration(System.currentTimeMillis() - start);
        }
        return response;
    }

    public JSONObject requestJson() throws IOException, JSONException {
        // The body is parsed only after a successful status; a body that is not one JSON object
        // throws JSONException.
        return successful(execute()).getJson();
    }

    public byte[] requestBytes() throws IOException {
        return successful(execute()).getBody();
    }

    private static HttpResponse successful(HttpResponse response) throws IOException {
        if (!response.isSuccess()) {
            // The cast holds because execute only ever stores IOExceptions.
            throw (IOException) response.getException();
        }
        return response;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[NetConstants.bufferSize];
            // The loop stops at the end of the stream (-1). try-with-resources closes the stream
            // even when a read fails.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The outcome of a request that runs in the background. */
    public interface ResponseCallback {
        void onException(Throwable throwable, HttpResponse response);

        void onResponse(HttpResponse response);
    }
}
