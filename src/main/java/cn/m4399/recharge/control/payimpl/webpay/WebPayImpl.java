/*
 * Runs the web payment flow. showPayDialog opens NormalPayWebDialog for the order URL and wires it
 * to the base class's payDialogListener. onPayResponse turns the server's JSON verdict into a
 * PayResult passed to completePay. WebPayFactory is the PayFlow.Creator that builds this flow for
 * a given activity and pay type.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

import org.json.JSONObject;

public class WebPayImpl extends BaseWebPayImpl {

    WebPayImpl(FragmentActivity activity, int payType) {
        super(activity, payType);
    }

    @Override
    public void showPayDialog(final int cardType, String url) {
        Logger.infoIfLevelAllows("Will open url: " + url);
        // Opens the dialog with card_type false under the fragment tag "PayWebDialog".
        NormalPayWebDialog dialog = NormalPayWebDialog.newInstance(false, url);
        dialog.setPayCallback(payDialogListener);
        dialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void onPayResponse(String payResult, JSONObject response) {
        // If the raw result text contains "msg=", success is ruled out even when the JSON says
        // success.
        boolean hasMSG = StringUtils.contains(payResult, "msg=");

        // There are three cases. A null response gives 7001 with the default text. stat "success"
        // with order_stat "1" and no "msg=" gives 9000. Anything else, for example order_stat "0",
        // gives 7001.
        if (response == null) {
            String msg = getResultMessage(7001);
            completePay(new PayResult(payType, 7001, msg, orderId, null), false, true);
        } else if (response.optString("stat").equals("success") &&
                response.optString("order_stat").equals("1") && !hasMSG) {
            // stat=success&order_stat=1
            String msg = getResultMessage(9000);
            completePay(new PayResult(payType, 9000, msg, orderId, null), true, false);
        } else {
            // Uses the server's msg when it is present and not JSON null, and otherwise the
            // default text for 7001.
            String msg = (!response.has("msg") || response.isNull("msg")) ?
                    getResultMessage(7001) : response.optString("msg");
            completePay(new PayResult(payType, 7001, msg, orderId, null), false, true);
        }
    }

    public static class WebPayFactory implements PayFlow.Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new WebPayImpl(activity, payType);
        }
    }
}
