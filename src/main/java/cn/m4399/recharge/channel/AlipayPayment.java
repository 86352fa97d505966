/*
 * Runs a payment channel that gets a signed order from the server, passes it to the Alipay SDK on
 * a worker thread, and turns the SDK's reply text into a PayResult. startPay submits the order
 * unless the base class has handled it. requestServerOrder then verifies the request, stores
 * orderId, saves the order and calls launchSdk. The worker thread posts message 1 to handler,
 * whose callback parses the reply and chooses the completePay flags by status code. parseResult
 * copies orderId into its result, so orderId must be set in the verifier callback before the SDK
 * reply comes back.
 */
package cn.m4399.recharge.channel;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.config.IdCodeVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.check.RangeAmountValidator;
import cn.m4399.recharge.notify.JsonNotify;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

public class AlipayPayment extends PayFlow {

    /**
     * Bound to the looper of the thread that constructs this flow, so replies posted by AlipayTask
     * are handled there and not on the worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what == 1 is acted on, which is the code AlipayTask sends; any other message
            // falls through.
            switch (msg.what) {
                case 1:
                    handleResult((String) msg.obj);
                    break;
            }
            return false;
        }

        private void handleResult(String response) {
            PayResult result = parseResult(response);
            // 9000 completes with flags (true, false). 6001 clears the cached order and reports
            // the shared USER_CANCELED result in place of the parsed one. Every other code, listed
            // or not, completes with (false, true), including 7020 from an unreadable reply.
            switch (result.getCode()) {
                case 9000:
                    completePay(result, true, false);
                    break;
                case 6001:
                    clearOrderCache();
                    completePay(PayResult.USER_CANCELED, false, false);
                    break;
                case 8000:
                case 4000:
                case 4001:
                default:
                    completePay(result, false, true);
                    break;
            }
        }
    });

    /**
     * Maps status codes to string resource keys; parseResult reads it only when the reply has no
     * memo, and unknown codes fall back to the generic failed-pay key.
     */
    private static SparseArray<String> statusMessages = new SparseArray<String>();

    static {
        statusMessages.put(9000, "m4399_rec_result_success");
        statusMessages.put(8000, "m4399_rec_result_inquriying_result");
        statusMessages.put(4000, "m4399_rec_result_system_abnormal");
        statusMessages.put(4001, "m4399_rec_result_error_data");
        statusMessages.put(6001, "m4399_rec_result_user_canclled");
    }

    @Override
    protected void requestServerOrder() {
        // Built from this flow's payType; the override below adds the game name as body.
        RequestParams params = createPayParams(String.valueOf(payType));
        new IdCodeVerifier<JSONObject>(activity, new JsonNotify(params),
                new IdCodeVerifier.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String message,
                                         JSONObject response) {
                        // orderId must be stored and saved before launchSdk, because parseResult
                        // later copies it into the result. Code 5006 ends the flow with
                        // CONSOLE_REPEAT, and any other failure shows the server's message.
                        if (success) {
                            orderId = response.optString("order");
                            saveOrder();
                            launchSdk(response);
                        } else if (code == 5006) {
                            completePay(PayResult.CONSOLE_REPEAT, false, false);
                        } else {
                            showOrderError(message);
                        }
                    }
                }).verify(ResUtils.getString("m4399_rec_on_processing"));
    }

    private AlipayPayment(FragmentActivity activity, int type) {
        super(activity, type);
        channel = new RangeAmountValidator();
    }

    /**
     * NOTE: Parse the string because of weired data format, just like:<br />
     * {resultStatus={6001};memo={用户取消};result={};};Processing complete
     *
     * @param result from alipay
     * @return parsed result at once
     */
    private PayResult parseResult(String result) {
        // Example: for "resultStatus={9000};memo={};result={};" the status text is 9000 and the
        // memo is empty, so msg becomes the string for m4399_rec_result_success.
        String status = StringUtils.extractBetween(result, "resultStatus=\\{", "\\}");
        // A missing or non-numeric status becomes 7020, which has no statusMessages entry and goes
        // to handleResult's default branch.
        int code = StringUtils.parseIntOrDefault(status, 7020);
        String memo = StringUtils.extractBetween(result, "\\};memo=\\{", "\\}");
        String msg = StringUtils.isEmpty(memo) ?
                ResUtils.getString(statusMessages.get(code, "m4399_rec_result_failed_pay_online")) :
                memo;
        // orderId is the value requestServerOrder stored when the order was created.
        return new PayResult(payType, code, msg, orderId, null);
    }

    private void launchSdk(JSONObject orderInfo) {
        // The params string from the server response goes to the SDK unchanged; if the key is
        // absent, optString gives an empty string.
        String sign = getParams(orderInfo);
        // PayTask.pay blocks until it returns a result, so it runs on a new thread and reports
        // back through handler.
        new Thread(new AlipayTask(sign)).start();
    }

    @Override
    protected RequestParams createPayParams(String payType) {
        RequestParams params = super.createPayParams(payType);
        params.put("body", RechargeSettings.getInstance().getGameName());

        return params;
    }

    @Override
    public boolean startPay(OrderManager order, PayListener listener) {
        // submitOrder runs only when the base startPay returns false, and true is returned either
        // way.
        if (!super.startPay(order, listener)) {
            submitOrder(order);
        }
        return true;
    }

    private String getParams(JSONObject order) {
        return order.optString("params");
    }

    public static class AlipayFactory implements Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new AlipayPayment(activity, payType);
        }
    }

    /**
     * Worker-thread task holding the signed order string for one payment attempt.
     */
    private class AlipayTask implements Runnable {

        private String sign;

        AlipayTask(String sign) {
            this.sign = sign;
        }

        public void run() {
            com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
            String result = alipay.pay(sign, true);

            // obtainMessage ties the message to handler, so sendToTarget delivers the raw reply as
            // obj with what 1 on handler's thread.
            Message msg = handler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }
}
