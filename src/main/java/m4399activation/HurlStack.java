/*
 * Sends a Request over HttpURLConnection and turns a 2xx reply into a Response. performRequest
 * builds the URL, configures the connection, copies headers, writes any POST body, checks the
 * status and hands the connection to readResponse. Byte-based replies are read whole through
 * readStream using buffers borrowed from byteArrayPool. A STREAM reply passes the open stream to
 * the caller, so its connection stays open until that stream is closed.
 */
package m4399activation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.m4399.activation.utils.support.network.HttpError;
import cn.m4399.activation.utils.support.network.Request;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP stack which using the HttpURLConnection.
 */
public class HurlStack implements HttpStack {
    /**
     * Caps the pooled buffers at 4096 bytes in total; recycle drops any single buffer longer than
     * that, so only small read and copy buffers are reused.
     */
    public final ByteArrayPool byteArrayPool = new ByteArrayPool(4096);

    public final SSLSocketFactory sslSocketFactory = null;

    public HurlStack() {
    }

    public Response<?> performRequest(Request<?> request) throws HttpError {
        HttpURLConnection connection = null;
        try {
            final URL parsedUrl = buildUrl(request);
            Map<String, String> headers = request.headers;

            connection = openConnection(parsedUrl, request);
            // Headers must be set before applyRequestBody or getResponseCode connect, since
            // HttpURLConnection rejects request properties once connected.
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }

            applyRequestBody(connection, request);

            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new HttpError("Could not retrieve response code from HttpUrlConnection.");
            }
            // Only 200 to 299 pass; a 304 or a 404, for example, becomes an HttpError before any
            // body is read.
            if (statusCode < 200 || statusCode > 299) {
                throw new HttpError("get wrong response code = " + statusCode);
            }
            return readResponse(connection, request.responseType);
        } catch (Exception e) {
            // The finally block skips STREAM requests so that a successful stream stays open,
            // which means a failed STREAM request has to be disconnected here.
            if (request.responseType == Request.Type.STREAM && connection != null) {
                connection.disconnect();
            }
            // Failures above, including the status errors, are rethrown as a new HttpError
            // carrying only the message.
            throw new HttpError(e.getMessage());
        } finally {
            // Non-stream replies are fully read by now, so the connection is released; errors from
            // disconnect are swallowed so they cannot replace the result or the HttpError.
            if (request.responseType != Request.Type.STREAM && connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the request URL, appending the params as a query for non-POST requests.
     *
     * @param request The request to use as the base for the url, body and parameters.
     */
    public static URL buildUrl(Request<?> request) throws MalformedURLException {
        // POST params travel in the body via applyRequestBody, so the URL is left as given for
        // POST and for requests without params.
        if ("POST".equals(request.method) || request.params.isEmpty()) {
            return new URL(request.url);
        }
        String url = request.url;
        String params = encodeParams(request.params);
        // A url that already has ?x=1 gets &a=b& appended for params {a=b}, while one without a
        // query gets ?a=b&.
        if (request.url.contains("?")) {
            url = url + "&" + params;
        } else {
            url = url + "?" + params;
        }
        return new URL(url);
    }

    /**
     * Opens an {@link HttpURLConnection} with parameters.
     *
     * @param url     The url
     * @param request The request to load
     * @return an open connection
     */
    public final HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());

        // The one timeout bounds both connecting and each single read, so a slow but steady body
        // can take longer than timeoutMs overall.
        int timeoutMs = request.timeoutMs;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use the custom SSLSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol()) && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }

        return connection;
    }

    /**
     * Sets the request method and writes the params of a POST request as the body.
     */
    public static void applyRequestBody(HttpURLConnection connection, Request<?> request)
            throws IOException {
        connection.setRequestMethod(request.method);

        if ("POST".equals(request.method)) {
            byte[] bodyBytes = null;
            Map<String, String> params = request.params;
            // A POST with null or empty params sends no body and never enables output.
            if (params != null && params.size() > 0) {
                bodyBytes = encodeParams(params).getBytes();
            }

            if (bodyBytes != null) {
                // setDoOutput must precede getOutputStream, which opens the connection and sends
                // the headers set earlier.
                connection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(bodyBytes);
                out.close();
            }
        }
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null key or value aborts the whole encoding rather than being skipped.
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new IllegalArgumentException(String.format(
                            "Request#getParams() or Request#getPostParams() returned a map " +
                                    "containing a null key or value: (%s, %s). All keys " +
                                    "and values must be non-null.", entry.getKey(), entry.getValue()));
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                // Every pair ends with '&', so {a=1, b=2} yields a=1&b=2& and an empty map yields
                // an empty string.
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: UTF-8", uee);
        }
    }

    /**
     * Reads the response of the connection as the given type.
     *
     * @return the http response, or null for an unknown type
     */
    public final Response<?> readResponse(HttpURLConnection connection, Request.Type responseType)
            throws HttpError, IOException {
        ConnectionInputStream connectionStream = new ConnectionInputStream(connection);

        if (responseType == Request.Type.STRING) {
            // getContentLength is -1 when the length is unknown; PooledByteArrayOutputStream then
            // starts at its 256-byte minimum and grows as needed.
            byte[] bytes = readStream(connectionStream, connection.getContentLength());
            return new Response<>(
                    new String(bytes, "UTF-8"), connection.getResponseCode(),
                    connection.getHeaderFields());
        } else if (responseType == Request.Type.BYTES) {
            byte[] bytes = readStream(connectionStream, connection.getContentLength());
            return new Response<>(
                    bytes, connection.getResponseCode(), connection.getHeaderFields());
        } else if (responseType == Request.Type.BITMAP) {
            byte[] bytes = readStream(connectionStream, connection.getContentLength());
            // BitmapFactory returns null when the bytes are not a decodable image, so the Response
            // may carry a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return new Response<>(
                    bitmap, connection.getResponseCode(), connection.getHeaderFields());
        } else if (responseType == Request.Type.STREAM) {
            // The stream is returned unread; closing it disconnects the connection, which
            // performRequest leaves open for this type.
            return new Response<>(
                    connectionStream, connection.getResponseCode(), connection.getHeaderFields());
        }

        // Reached for any type none of the branches handle; NetworkDispatcher turns a null
        // response into an HttpError.
        return null;
    }

    /**
     * Reads the contents of the stream into a byte[].
     */
    public final byte[] readStream(InputStream inputStream, int contentLength) throws HttpError,
            IOException {
        PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(byteArrayPool,
                contentLength);
        byte[] buffer = null;
        try {
            if (inputStream == null) {
                throw new HttpError("ServerError");
            }
            // Reads in chunks of at least 1024 bytes taken from the pool; the pool may hand back a
            // longer buffer, and read fills as much as arrives.
            buffer = byteArrayPool.getBuf(1024);
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            // Closing a ConnectionInputStream also disconnects; the pool ignores a null chunk
            // buffer, and closing the output returns its buffer to the pool.
            CommonUtils.closeQuietly(inputStream);
            byteArrayPool.recycle(buffer);
            bytes.close();
        }
    }

    /**
     * Wraps the body stream so that closing it also releases the HttpURLConnection it came from.
     */
    public static class ConnectionInputStream extends FilterInputStream {
        public final HttpURLConnection connection;

        public ConnectionInputStream(HttpURLConnection connection) throws IOException {
            super(openStream(connection));
            this.connection = connection;
        }

        /**
         * getInputStream throws an IOException for error status codes, so the error stream is used
         * instead; that may be null when there is no error body.
         */
        private static InputStream openStream(HttpURLConnection connection) throws IOException {
            try {
                return connection.getInputStream();
            } catch (IOException e) {
                return connection.getErrorStream();
            }
        }

        @Override
        public void close() throws IOException {
            super.close();
            connection.disconnect();
        }
    }
}
