/*
 * Chooses how an order description is built. With no subject, FixedDescriber converts the amount
 * to game currency. With a subject, RangeDescriber is used when RechargeSettings.supportsExcess()
 * is true, and ConsoleDescriber otherwise. The choice is fixed when create() runs, so a later
 * change of subject or setting needs a new describer.
 */
package cn.m4399.recharge.pay.describe;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.StringUtils;

public class DescriberFactory {

    public interface Describer {

        /**
         * Generate description for the order.
         */
        String describe(String amount);
    }

    private static boolean hasDescription() {
        return !StringUtils.isEmpty(OrderManager.getInstance().getSubject());
    }

    public static DescriberFactory.Describer create() {
        if (hasDescription()) {
            boolean hasRange = RechargeSettings.getInstance().supportsExcess();
            return hasRange ? new RangeDescriber() : new ConsoleDescriber();
        } else {
            return new FixedDescriber();
        }
    }
}
