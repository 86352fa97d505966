/*
 * Web payment flow for prepaid cards. setOrder copies the card serial and password from a
 * CardOrder, and isChannelReady checks them against lengths set per payType. createPayParams sends
 * them as kastr and kapwd. onPayResponse maps the page's final URL and JSON to a status code and
 * completes the flow. notifyPayResult adds a tip text for codes 9001 and 7001 before passing the
 * result on.
 */
package cn.m4399.recharge.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;
import cn.m4399.recharge.control.payimpl.webpay.BaseWebPayImpl;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.check.AnyAmountValidator;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastUtils;

import org.json.JSONObject;

public class CardPayment extends BaseWebPayImpl {
    /**
     * Each row is {payType, serial length, password length}; a payType not listed gets only the
     * emptiness check.
     */
    private static final int[][] cardRules = new int[][]{
            // type,serial length,password length
            {72, 16, 16},
            {73, 17, 18},
            {74, 15, 19},
            {75, 19, 18},
            {222, 16, 16}
    };

    private String serial;
    private String password;

    @Override
    protected void setOrder(OrderManager order) {
        super.setOrder(order);

        // Any order that is not a CardOrder fails here with ClassCastException.
        CardOrder op = (CardOrder) order;
        serial = op.getCardNumber();
        password = op.getCardPassword();
    }

    @Override
    protected boolean isChannelReady() {
        // The base call's return value is not used; readiness depends only on the checks below.
        super.isChannelReady();

        if (StringUtils.isEmpty(serial) || StringUtils.isEmpty(password)) {

            ToastUtils.show(activity, ResUtils.getString("m4399_rec_empty_serial_passwd"),
                    2000);
            return false;
        }

        // Example: payType 73 with a 17-character serial and a 16-character password passes the
        // serial check but fails the password check. The message is then formatted with the
        // channel label, 17 and 18.
        for (int[] rules : cardRules) {
            if (rules[0] != payType) {
                continue;
            }

            final int serialLen = rules[1];
            final int pwdLen = rules[2];

            // The serial is checked before the password, so only the first mismatch is reported.
            if (serialLen != serial.length()) {
                String err = String.format(ResUtils.getString("m4399_rec_error_serial"),
                        channelConfig.channelInfo.label, serialLen, pwdLen);
                ToastUtils.show(activity, err, 2000);
                return false;
            } else if (pwdLen != password.length()) {
                String err = String.format(ResUtils.getString("m4399_rec_error_psword"),
                        channelConfig.channelInfo.label, serialLen, pwdLen);
                ToastUtils.show(activity, err, 2000);
                return false;
            }
        }

        return true;
    }

    private CardPayment(FragmentActivity activity, int type) {
        super(activity, type);
        channel = new AnyAmountValidator();
    }

    @Override
    protected void onPayResponse(String url, JSONObject result) {
        // msg= anywhere in the URL marks the response as failed even when the JSON reports
        // success.
        final boolean alertFailure = StringUtils.contains(url, "msg=");

        String reason = "";
        int statusCode;

        // Branch order matters. A null result gives 3002. Success JSON without msg= gives 9000.
        // msg= together with card-99 gives 9001, which is tested before the general failure
        // branch. Any other msg= gives 7001 with the server's msg when present. Anything else
        // gives 0 with an empty reason.
        if (result == null) {
            statusCode = 3002;
        } else if (result.optString("stat").equals("success")
                && result.optString("order_stat").equals("1") && !alertFailure) {
            // Success
            statusCode = 9000;
            reason = getResultMessage(statusCode);
        } else if (alertFailure && StringUtils.contains(url, "card-99")) {
            statusCode = 9001;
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

        final PayResult payResult = new PayResult(payType, statusCode, reason, orderId, null);

        // Only 9000, or 7001 for payType 222, completes with flags (false, true); every other
        // code, including 3002, 9001 and 0, uses (true, false).
        if (statusCode == 9000
                || (statusCode == 7001 && payType == 222)) {
            completePay(payResult, false, true);
        } else {
            completePay(payResult, true, false);
        }
    }

    @Override
    protected RequestParams createPayParams(String payType) {
        RequestParams params = super.createPayParams(payType);
        // kastr and kapwd carry the values copied in setOrder, so setOrder must run first.
        params.put("kastr", serial);
        params.put("kapwd", password);

        return params;
    }

    @Override
    public void notifyPayResult(PayResult payResult) {
        // The result is changed in place before the base class sees it.
        if (payResult.getCode() == 9001) {
            payResult.setWarmTips(ResUtils.getString("m4399_rec_card_delay_tips"));
        } else if (payResult.getCode() == 7001) {
            payResult.setWarmTips(ResUtils.getString("m4399_rec_card_error_tips"));
        }

        super.notifyPayResult(payResult);
    }

    public static class CardFactory implements Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new CardPayment(activity, payType);
        }
    }
}
