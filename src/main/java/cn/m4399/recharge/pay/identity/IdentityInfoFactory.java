/*
 * Builds the PayIdentity for console payments from two resource names and the OrderManager's
 * getUidOrEmpty value.
 */
package cn.m4399.recharge.pay.identity;

import cn.m4399.recharge.model.PayIdentity;
import cn.m4399.recharge.model.order.OrderManager;

public class IdentityInfoFactory {

    public static PayIdentity createConsoleIdentity() {
        return new PayIdentity("m4399_rec_identity", "m4399_rec_identity_console",
                OrderManager.getInstance().getUidOrEmpty());
    }
}
