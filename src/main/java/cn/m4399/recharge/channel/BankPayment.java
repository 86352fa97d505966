/*
 * Web payment flow that also sends the chosen bank: setOrder reads the bank code from the order
 * and createPayParams adds it as pay_bank. setOrder must run before createPayParams, or pay_bank
 * is null.
 */
package cn.m4399.recharge.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.BankOrder;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.thirdparty.http.RequestParams;

public class BankPayment extends WebPayment {
    private String bank;

    BankPayment(FragmentActivity activity, int payType) {
        super(activity, payType);
    }

    @Override
    protected RequestParams createPayParams(String payType) {
        RequestParams params = super.createPayParams(payType);
        params.put("pay_bank", bank);

        return params;
    }

    @Override
    protected void setOrder(OrderManager order) {
        super.setOrder(order);
        // Any order that is not a BankOrder fails here with ClassCastException.
        bank = ((BankOrder) order).getBankCode();
    }

    public static class BankFactory implements Creator {

        @Override
        public PayFlow create(FragmentActivity activity, int payType) {
            return new BankPayment(activity, payType);
        }
    }
}
