/*
 * String request that always decodes the body as UTF-8, lets Volley cache the body according to
 * the response headers, and sends the shared default headers instead of Volley's.
 */
package com.elvatix.library.network.request;

import com.elvatix.adunion.core.CoreContext;
import com.elvatix.library.util.RequestHeaders;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CachedStringRequest extends StringRequest {


    public CachedStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Without a method argument, Volley's StringRequest uses GET.
     */
    public CachedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Any charset in the response's Content-Type is ignored. Bytes are read as UTF-8, with
            // the platform default charset used only as a fallback.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // parseCacheHeaders builds the cache entry from the response headers, so Volley's cache
        // keeps or revalidates the body as those headers allow.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the defaults built from CoreContext's application context in place of, not added
        // to, whatever StringRequest would supply.
        return RequestHeaders.getDefaultHeader(CoreContext.getApplicationContext());
    }
}
