/*
 * Builds a PayRequest from a native parameter map and a new PayResponse that starts as a failure.
 */
package com.brirator.framework.pay;

import java.util.HashMap;

public class PayFactory {

    public static PayRequest createPayRequest(HashMap<String, Object> params) {
        return new PayRequest(params);
    }

    public static PayResponse createPayResponse() {
        return new PayResponse();
    }
}
