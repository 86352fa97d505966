package com.elvatix.library.util;

import android.net.Uri;

import java.util.Map;

public final class UrlUtils {
    private UrlUtils() {
    }

    /** The parameters as a query string, k=v joined by &, in the map's order, values encoded. */
    public static String buildUrlParams(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(Uri.encode(String.valueOf(param.getValue())));
        }
        return query.toString();
    }
}
