/*
 * Describes any order by the subject held in the OrderManager singleton, ignoring the amount
 * passed in.
 */
package cn.m4399.recharge.pay.describe;

import cn.m4399.recharge.model.order.OrderManager;

public class ConsoleDescriber implements DescriberFactory.Describer {

    @Override
    public String describe(String amount) {
        return OrderManager.getInstance().getSubject();
    }
}
