/*
 * Sends a Volley request and hands the JSON body to a handler of the caller's type, then reports a
 * Result to the callback. parseNetworkResponse decodes the body on the network side and marks it
 * with "response_code" 100 when the handler accepts it. deliverResponse reads that mark, feeds the
 * "result" object to the handler and builds a success or failure Result. Errors become code 199,
 * except 301/302/303 with a Location header, which are replayed as a new GET. cancel() and
 * deliverResponse share the listener under a lock, so a cancelled request delivers nothing through
 * deliverResponse.
 */
package cn.m4399.support.network;

import android.text.TextUtils;

import cn.m4399.support.Logger;
import cn.m4399.support.Result;
import cn.m4399.support.ResultCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Support the RESTful web request that using Typeful JSON as the entity.
 * <p/>
 */
public class TypedJsonRequest<T extends ResponseHandler> extends Request<JSONObject> {

    /**
     * Guards listener, which cancel() clears and deliverResponse reads, possibly from different
     * threads.
     */
    private final Object lock = new Object();
    private final Map<String, String> params;
    /**
     * One handler per request, created once from parserClass. isSuccess is asked during parsing,
     * and onParsed fills it before it is placed in a successful Result.
     */
    private final T parser;
    /**
     * Kept so a redirect can build a new request with the same handler type.
     */
    private final Class<T> parserClass;

    /**
     * Not final because cancel() sets it to null; null means deliverResponse calls nobody.
     */
    private ResultCallback<T> listener;

    /**
     * The web request constructor.
     *
     * @param url         URL
     * @param parserClass The result parser type
     * @param listener    The listener for the json parsed from the response body.
     */
    public TypedJsonRequest(String url, Class<T> parserClass,
                            ResultCallback<T> listener) {
        // Public requests are always GET with null params; only the private constructor can set
        // other values.
        this(Method.GET, url, null, parserClass, listener);
    }

    private TypedJsonRequest(int method, final String url, Map<String, String> params,
                             Class<T> parserClass, final ResultCallback<T> listener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport or parse error that reaches here becomes a failed Result with code
                // 199 and the error's message.
                Logger.error("error response: %s, %s", url, error.toString());

                listener
                        .onResult(new Result<T>(199, false, error.getMessage()));
            }
        });

        this.params = params;
        this.parser = newParser(parserClass);
        this.parserClass = parserClass;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Process the 3** redirecting response
        if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            // Only these three redirect codes are followed; any other status falls through to the
            // normal error path.
            if (301 == code || 302 == code || 303 == code) {
                String newUrl = error.networkResponse.headers.get("Location");
                if (!TextUtils.isEmpty(newUrl)) {
                    // The redirect is a new GET to Location with the same handler type and
                    // callback, sent with the default 15 s policy. Params are not carried over,
                    // and neither is a retry policy passed to send(DefaultRetryPolicy).
                    new TypedJsonRequest<T>(newUrl, parserClass, listener).send();
                    return;
                }
            }
        }

        // Everything else, including a redirect without a Location header, reaches the error
        // listener and becomes code 199.
        super.deliverError(error);
    }

    @Override
    protected Map<String, String> getParams() {
        // Null for every request built through the public constructor.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and utf-8 is used when none is
            // given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Logger.wtfIfDebug("URL=%s, STATUS_CODE=%d, RESPONSE_DATA=%s", getUrl(),
                    response.statusCode, jsonString);

            JSONObject root = new JSONObject(jsonString);
            // The handler judges success from the status code and the parsed body; with
            // DefaultResponseHandler any 200 passes.
            if (parser.isSuccess(response.statusCode, root)) {
                // This marker is what deliverResponse checks. If the handler rejects the response
                // and the body has no "response_code" of its own, delivery falls back to 199 and
                // reports failure.
                root.put("response_code", 100);
            }
            return Response.success(new JSONObject(root.toString()),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // A body that cannot be decoded or is not a JSON object can still succeed:
            // buildFallbackResponse asks the handler about the status code alone.
            return buildFallbackResponse(response);
        } catch (JSONException je) {
            // The body is not standard JSON.
            return buildFallbackResponse(response);
        }
    }

    @Override
    public int compareTo(Request<JSONObject> request) {
        final Priority leftPriority = getPriority();
        final Priority rightPriority = request.getPriority();

        // Higher priority sorts first; equal priorities keep FIFO order by sequence. Example: this
        // request HIGH (ordinal 2), other NORMAL (1) gives 1 - 2 = -1, so this one comes first.
        return leftPriority == rightPriority ? getSequence() - request.getSequence()
                : rightPriority.ordinal() - leftPriority.ordinal();
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        ResultCallback<T> callback;
        synchronized (lock) {
            // Copy under the lock, then call outside it, so the callback never runs while the lock
            // is held.
            callback = listener;
        }

        if (callback != null) {

            // 199 is the failure default when parsing did not set the marker.
            int standardCode = response.optInt("response_code", 199);
            String message = response.optString("message", "");
            // If the field "code" is null, fall back to the standard code.
            int code = response.isNull("code") ? standardCode : response.optInt("code");
            Result<T> result;

            // Success depends only on the marker, never on the server's "code".
            if (standardCode == 100) {
                // Be compatible for not-standard response.
                JSONObject data = response.optJSONObject("result");
                // The handler gets the "result" object when present, otherwise the whole body. For
                // a fallback response it gets an empty object.
                parser.onParsed(data != null ? data : response);

                result = new Result<T>(code, true, message, parser);
            } else
                result = new Result<T>(code, false, message);

            callback.onResult(result);
        }
    }

    /**
     * Send the request
     */
    public void send() {
        // The tag lets every request of this class be cancelled together through the queue's
        // cancelAll.
        setTag(TypedJsonRequest.class.getName());
        // 15-second timeout with zero retries.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Logger.wtfIfDebug("URL=%s, ARGS=%s", getUrl(), buildArgs());
        ImageLoaderProvider.getRequestQueue().add(this);
    }

    /**
     * Send the request with the given retry policy.
     *
     * @param policy The retry policy for this request.
     */
    public void send(DefaultRetryPolicy policy) {
        setTag(TypedJsonRequest.class.getName());
        // The caller's policy replaces the default; the tag and queue are the same as in send().
        setRetryPolicy(policy);

        Logger.wtfIfDebug("URL=%s, ARGS=%s", getUrl(), buildArgs());
        ImageLoaderProvider.getRequestQueue().add(this);
    }

    // Make a successful response with an empty result when the handler accepts the status code
    private Response<JSONObject> buildFallbackResponse(NetworkResponse response) {
        // The body is passed as null here, so a handler whose isSuccess reads the response must
        // accept null.
        if (parser.isSuccess(response.statusCode, null)) {
            try {
                // Builds {"response_code":100,"message":"not standard response but
                // success","result":{}}, so deliverResponse reports success with an empty result.
                JSONStringer fakeResponse = new JSONStringer().object()
                        .key("response_code").value(100).key("message")
                        .value("not standard response but success").key("result").object().
                                endObject().endObject();
                return Response.success(new JSONObject(fakeResponse.toString()),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (JSONException e) {
                return Response.error(new ParseError(response));
            }
        }
        return Response.error(new ParseError(response));
    }

    private String buildArgs() {
        // Builds a JSON-like string used only for logging; a null or empty map gives "{}".
        if (params == null)
            return "{}";

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        if (!iterator.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');

        // The loop ends only through the return after the last entry, so no trailing separator is
        // written.
        for (; ; ) {
            Map.Entry<String, String> e = iterator.next();
            String value = e.getValue();
            // Wrap for string.
            if (TextUtils.isEmpty(value))
                value = "\"\"";
            else if (!TextUtils.isDigitsOnly(value))
                value = "\"" + value + "\"";

            sb.append('"');
            sb.append(e.getKey());
            sb.append('"');
            sb.append(':');
            sb.append(value);

            if (!iterator.hasNext())
                return sb.append('}').toString();

            sb.append(',').append(' ');
        }
    }

    private T newParser(Class<T> klass) {
        try {
            // The handler class needs an accessible no-argument constructor.
            return klass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
