package m4399activation;

import cn.m4399.activation.utils.support.network.HttpError;

import java.util.List;
import java.util.Map;

/**
 * The response, which holds data response from the network, or an error occurs during
 * performing network communication.
 */
public class Response<T> {
    /**
     * Returns a success response containing the parsed result.
     */
    public Response(T result, int statusCode, Map<String, List<String>> headers) {
        this.result = result;

        // No error occurs
        this.error = null;
    }

    /**
     * Returns an error response containing the error data.
     */
    public Response(HttpError error) {
        // No parsed result
        this.result = null;

        this.error = error;
    }

    /**
     * The parsed response data.
     */
    public final T result;

    /**
     * The error, or null on success.
     */
    public final HttpError error;
}
