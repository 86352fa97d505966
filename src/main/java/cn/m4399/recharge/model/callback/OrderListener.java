/*
 * Receives delivery notices, answered with a boolean, and pay results carrying a code, extra text
 * and the order.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.RechargeOrder;

public interface OrderListener {
    boolean notifyDeliverGoods(boolean success, RechargeOrder order);

    void onPayResult(boolean success, int payCode, String extra, RechargeOrder order);
}
