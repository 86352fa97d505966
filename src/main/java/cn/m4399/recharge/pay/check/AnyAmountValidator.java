/*
 * Accepts every amount for every pay type, without reading the context or the order.
 */
package cn.m4399.recharge.pay.check;

import android.content.Context;

import cn.m4399.recharge.model.order.OrderManager;

public class AnyAmountValidator implements AmountValidator {

    @Override
    public boolean validate(Context context, OrderManager orderManager, int payType) {
        return true;
    }
}
