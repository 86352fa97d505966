/*
 * Describes an order as its subject, plus any extra currency when the amount exceeds the order's
 * money. With money 10, amount 15 and rate 10, it gives the subject, "+", 50 and the unit. Any
 * amount up to 10 gives the subject alone.
 */
package cn.m4399.recharge.pay.describe;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.StringUtils;

public class RangeDescriber implements DescriberFactory.Describer {

    @Override
    public String describe(String amount) {
        int currentMoney = StringUtils.parseIntOrDefault(amount, 0);
        int oldMoney = StringUtils.parseIntOrDefault(OrderManager.getInstance().getMoney(), 0);
        GameCurrency currency = RechargeSettings.getInstance().getCurrency();
        String fixedDescription = OrderManager.getInstance().getSubject();
        return oldMoney < currentMoney ? fixedDescription + "+" +
                (currentMoney - oldMoney) * currency.getRate() + currency.getUnit() :
                fixedDescription;
    }
}
