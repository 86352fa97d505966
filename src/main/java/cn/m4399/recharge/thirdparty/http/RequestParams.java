/*
 * Form parameters of a request, in the order they were put; a null value is sent empty.
 */
package cn.m4399.recharge.thirdparty.http;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.m4399.recharge.util.StringUtils;

public class RequestParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    /**
     * The url-encoded form body.
     */
    String encode() {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(StringUtils.urlEncode(param.getKey())).append('=').append(StringUtils.urlEncode(param.getValue()));
        }
        return form.toString();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
