package cn.m4399.activation.utils.support.network;

/**
 * A failure of a request: no connection, a bad status or an unreadable response.
 */
public class HttpError extends Exception {
    public HttpError(String message) {
        super(message);
    }

    public HttpError(Throwable cause) {
        super(cause);
    }
}
