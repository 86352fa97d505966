/*
 * Holds the outcome of one HttpRequest: status, headers, body bytes or a file, elapsed time and
 * any exception. Success means that no exception was set, not that the status has a particular
 * value; execute sets one for statuses of 400 and above, after filling in the status and body.
 */
package mobi.oneway.export.e;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private HttpRequest request;
    private Map<String, List<String>> headers;

    private int statusCode;
    private Throwable exception;

    private byte[] body;
    private File file;

    private long duration;

    HttpResponse(HttpRequest request) {
        setRequest(request);
    }

    public String getUrl() {
        return getRequest().getUrl();
    }

    public String getHeader(String name) {
        if (headers == null) {
            return null;
        }

        // Looks up the header by the map's exact key. When a header repeats, only its first value
        // is returned.
        List<String> list = headers.get(name);

        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    public HttpResponse setException(Throwable exception) {
        this.exception = exception;
        return this;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setHeaders(Map<String, List<String>> map) {
        this.headers = map;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSuccess() {
        // A 4xx or 5xx status counts as a failure only because execute stores an exception for it.
        return exception == null;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyString() {
        if (body == null) {
            return null;
        }
        // Decodes with the platform's default charset, unlike the explicit UTF-8 used for request
        // bodies.
        return new String(body);
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject(getBodyString());
    }

    public long getContentLength() {
        // The byte body takes precedence over a file; -1 means neither was set.
        if (body != null) {
            return body.length;
        }
        if (file != null) {
            return file.length();
        }
        return -1;
    }

    public File getFile() {
        return file;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isRetryable() {
        // For HttpRequest as shown this is always false, because isRetryEnabled returns false.
        return request != null && request.isRetryEnabled();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Throwable getException() {
        return exception;
    }
}
