/*
 * Default web payment flow: onPayResponse maps the page's final URL and JSON to a PayResult and
 * completes the flow. BankPayment extends it to add a bank code.
 */
package cn.m4399.recharge.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.control.payimpl.webpay.BaseWebPayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.pay.flow.PayFlow;

import org.json.JSONObject;

public class WebPayment extends BaseWebPayImpl {

    WebPayment(FragmentActivity activity, int type) {
        super(activity, type);
    }

    @Override
    protected void onPayResponse(String url, JSONObject result) {
        final boolean alertFailure = StringUtils.contains(url, "msg=");

        String reason;
        int statusCode;

        // A null result is reported as 7001, not 3002 as in CardPayment. msg= in the URL overrides
        // success JSON, and a response with neither success nor msg= gives code 0 and an empty
        // reason.
        if (result == null) { // Failure
            statusCode = 7001;
            reason = getResultMessage(statusCode);
        } else if (result.optString("stat").equals("success")
                && result.optString("order_stat").equals("1") && !alertFailure) {
            // Success
            statusCode = 9000;
            reason = getResultMessage(statusCode);
        } else if (alertFailure) {
            // Failure
            statusCode = 7001;

            if (result.has("msg") && !result.isNull("msg")) {
                reason = result.optString("msg");
            } else {
                reason = getResultMessage(statusCode);
            }
        } else {
            statusCode = 0;
            reason = "";
        }

        PayResult payResult = new PayResult(payType, statusCode, reason, orderId, null);

        // The last flag is true only for 9000, and the middle flag is always false.
        completePay(payResult, false, statusCode == 9000);
    }

    public static class WebFactory implements Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new WebPayment(activity, payType);
        }
    }
}
