/*
 * Contract for deciding whether an order's amount is acceptable for a pay type; true accepts it.
 */
package cn.m4399.recharge.pay.check;

import android.content.Context;

import cn.m4399.recharge.model.order.OrderManager;

public interface AmountValidator {

    boolean validate(Context context, OrderManager orderManager, int payType);
}
