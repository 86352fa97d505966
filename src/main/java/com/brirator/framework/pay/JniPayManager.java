/*
 * Gives native code static entry points into payment: pay wraps the parameter map in a PayRequest
 * for the PayManager singleton, and results return through nativeOnPayFinish.
 */
package com.brirator.framework.pay;

import java.util.HashMap;

//公开给JNI调用类
public class JniPayManager {

    public static void setPayTypes(String payTypes) {
       PayManager.getInstance().setPayTypes(payTypes);
    }

    public static int getPayOperator() {
        return PayTools.getPayOperator();
    }

    public static boolean isPay() {
        return PayManager.getInstance().isPay();
    }

    /**
     * The map's int "id" comes back in nativeOnPayFinish; an absent id is sent back as 0.
     */
    public static void pay(HashMap<String, Object> params) {
        PayRequest payRequest = PayFactory.createPayRequest(params);
        PayManager.getInstance().pay(payRequest);
    }


    //native调用
    public static native void nativeOnPayFinish(int id, int result, int errorCode, String errorMsg, String orderNum, HashMap<String, String> extra);
    public static native void nativeInsertFeeInfo(String key, String value);
}
