/*
 * The result of one HTTP call: status code, message, body and duration in milliseconds. A call
 * that fails before an answer leaves the code at 0.
 */
package com.brirator.framework.utils.http;

public class HttpResponse {
    private int code;
    private String message;
    private String body;
    private long duration;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
