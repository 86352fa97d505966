/*
 * Describes an amount as its game-currency value: the parsed amount times the currency rate,
 * followed by the unit. An amount of 6 at rate 10 gives 60 and the unit. An unparsable amount
 * counts as 0.
 */
package cn.m4399.recharge.pay.describe;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.util.StringUtils;

public class FixedDescriber implements DescriberFactory.Describer {

    @Override
    public String describe(String amount) {
        int currentMoney = StringUtils.parseIntOrDefault(amount, 0);
        GameCurrency currency = RechargeSettings.getInstance().getCurrency();
        return (currentMoney * currency.getRate()) + currency.getUnit();
    }
}
