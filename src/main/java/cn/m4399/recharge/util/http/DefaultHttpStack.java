/*
 * The HttpStack of API 9 and later: a form POST through HttpURLConnection (no body when there are
 * no params), answered as an org.apache.http response that holds the whole body.
 */
package cn.m4399.recharge.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

class DefaultHttpStack extends HttpStack {

    DefaultHttpStack() {
    }

    @Override
    public HttpResponse performRequest(String url, Map<String, String> headers,
                                       Map<String, String> bodyParams) throws IOException {
        // Kept on the instance before the inherited getContentType and buildBody calls below.
        this.bodyParams = bodyParams;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect wait is 5 s and each read wait 8 s; running past either throws a
            // SocketTimeoutException, an IOException, to the caller.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", getContentType());
            // These come after Content-Type, so a "Content-Type" entry in headers replaces it,
            // since setRequestProperty overwrites a name already set.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = buildBody();
            // The output stream is opened even when body is null, so the POST goes out with an
            // empty body.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                if (body != null) {
                    out.write(body);
                }
            }
            // This sends the request and reads the status line; a missing or malformed response
            // throws IOException.
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // getHeaderFields lists the status line under a null key, which is skipped; a
                // header with several values is added once per value.
                for (int i = 0; field.getKey() != null && i < field.getValue().size(); i++) {
                    response.addHeader(field.getKey(), field.getValue().get(i));
                }
            }
            // For status 400 and above getInputStream throws, so the error stream is read; it may
            // be null, which leaves an empty entity.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        content.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            ByteArrayEntity entity = new ByteArrayEntity(content.toByteArray());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            // Runs whether the body was read or an exception escaped, so the connection is
            // released on every path.
            connection.disconnect();
        }
    }
}
