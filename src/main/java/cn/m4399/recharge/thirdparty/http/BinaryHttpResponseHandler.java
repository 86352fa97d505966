/*
 * Takes the body as bytes when its content type is one of the allowed ones (an image, say); any
 * other type is a failure.
 */
package cn.m4399.recharge.thirdparty.http;

import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {
    private final String[] allowedContentTypes;

    public BinaryHttpResponseHandler(String[] allowedContentTypes) {
        this.allowedContentTypes = allowedContentTypes;
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
    }

    @Override
    void deliver(int status, Header[] headers, byte[] body, Throwable error) {
        String type = null;
        // When several Content-Type headers come, the last one wins. The value is cut at the first
        // ';', so "image/png; charset=binary" gives "image/png".
        for (int i = 0; headers != null && i < headers.length; i++) {
            if ("Content-Type".equalsIgnoreCase(headers[i].getName())) {
                type = headers[i].getValue().split(";")[0].trim();
            }
        }
        // Only a response that otherwise succeeded is checked. The match is exact and
        // case-sensitive, and a missing Content-Type leaves type null, which fails unless null is
        // in the list. An earlier error keeps its own cause.
        if (error == null && !Arrays.asList(allowedContentTypes).contains(type)) {
            error = new HttpResponseException(status, "Content type not allowed: " + type);
        }
        if (error == null) {
            onSuccess(status, headers, body);
        } else {
            onFailure(status, headers, body, error);
        }
    }
}
