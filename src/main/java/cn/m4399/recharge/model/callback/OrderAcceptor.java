/*
 * Yes-or-no check of whether a pay type and amount are accepted.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.model.PayType;

public interface OrderAcceptor {
    boolean accept(PayType type, String amount);
}
