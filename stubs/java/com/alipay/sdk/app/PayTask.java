/*
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), which can't be had here.
 * It answers as a user who closes the pay sheet: result status 6001, in the text form the real
 * task returns. pay(...) blocks like the real call, so it runs on a worker thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order info; answers "resultStatus={code};memo={text};result={text}".
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={user cancelled};result={}";
    }
}
