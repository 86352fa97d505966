/*
 * Base flow for channels that must get an order from the server before paying. It accepts any
 * amount and treats the channel as always ready, so startPay stops only for the shutdown window.
 * Otherwise it submits the order's extra fields and then requests the server order. That request
 * goes through IdCodeVerifier with the pay parameters. On success the order id is stored and saved
 * before the subclass's onOrderReceived runs.
 */
package cn.m4399.recharge.pay.flow;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.config.IdCodeVerifier;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.check.AnyAmountValidator;
import cn.m4399.recharge.notify.JsonNotify;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.ResUtils;

import org.json.JSONObject;

public abstract class ServerOrderFlow extends PayFlow {

    public ServerOrderFlow(FragmentActivity activity, int type) {
        super(activity, type);
        channel = new AnyAmountValidator();
    }

    @Override
    public boolean startPay(OrderManager o, PayListener l) {
        // Always reports the pay as handled; submitOrder runs only when the base checks return
        // false.
        if (!super.startPay(o, l)) submitOrder(o);
        return true;
    }

    @Override
    protected void requestServerOrder() {
        RequestParams payParams = createPayParams(String.valueOf(payType));
        IdCodeVerifier<JSONObject> verifier = new IdCodeVerifier<>(activity,
                new JsonNotify(payParams), new IdCodeVerifier.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String message,
                                         JSONObject data) {
                        if (!success) {
                            // 5006 completes with the console-repeat result and queues nothing;
                            // any other failure only shows the order error.
                            if (code == 5006) {
                                completePay(PayResult.CONSOLE_REPEAT, false, false);
                            } else {
                                showOrderError(message);
                            }
                            return;
                        }

                        // orderId has to be set before saveOrder, which keys the stored record on
                        // it.
                        orderId = data.optString("order");
                        saveOrder();
                        onOrderReceived(data);
                    }
                });
        verifier.verify(ResUtils.getString("m4399_rec_on_processing"));
    }

    /**
     * Called with the server's order response after the order has been saved.
     *
     * @param extra the order response from server
     */
    protected abstract void onOrderReceived(JSONObject extra);

    @Override
    protected boolean isChannelReady() {
        return true;
    }
}
