/*
 * Checks the order amount against the "min-max" range in the pay type's channel info. When the
 * amount is out of range it shows a toast naming the allowed range and returns false.
 */
package cn.m4399.recharge.pay.check;

import android.content.Context;

import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.ui.widget.ToastUtils;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

public class RangeAmountValidator implements AmountValidator {

    /**
     * Check if the money is within range which agreed with payment channel.
     */
    @Override
    public boolean validate(Context context, OrderManager orderManager, int payType) {
        PayType payTypeInfo = PayTypeLoader.getType(payType);
        // An unknown pay type is rejected without a toast.
        if (payTypeInfo == null) {
            return false;
        }
        // A money string that cannot be parsed becomes 0, which the money > 0 test then rejects.
        long money = StringUtils.parseLongOrDefault(orderManager.getMoney(), 0);
        // allowMoney is split on "-" into min and max. For "10-500", amounts 10 and 500 pass
        // because both bounds are inclusive, while 600 fails.
        String[] moneys = payTypeInfo.channelInfo.allowMoney.split("-");
        long min = StringUtils.parseLongOrDefault(moneys[0], 0);
        long max = StringUtils.parseLongOrDefault(moneys[1], 0);
        String limitedHint = String.format(ResUtils.getString("m4399_rec_amount_exceed"),
                payTypeInfo.channelInfo.allowMoney);

        // The amount must also be positive, so with a range of "0-100" an amount of 0 is still
        // rejected.
        if (!(money > 0 && money >= min && money <= max)) {
            ToastUtils.show(context, limitedHint, 1000);
            return false;
        }
        return true;
    }
}
