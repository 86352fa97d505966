/*
 * Builds request signs and marks by passing ordered string arrays to SignUtils's native methods.
 */
package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

public class DefaultSignStrategy implements SignStrategy {

	@Override
	public String createSign(String payScheme, OrderManager order) {
		String strUnion = RechargeSettings.getInstance().getGameChannel();
		Logger.infoIfLevelAllows(payScheme + ", " + strUnion + ", " + order);

		String strExtra = order.getExtra();
		// Any extra that StringUtils.isEmpty accepts is replaced with an empty string before
		// signing.
		if (StringUtils.isEmpty(strExtra)) {
			strExtra = "";
		}
		// The native encoder receives the values in this order: scheme, game channel, mark, money,
		// extra.
		String info[] = { String.valueOf(payScheme), strUnion,
				order.getMark(), order.getMoney(), strExtra };

		String sign = SignUtils.nativeEncode(info);
		return sign;
	}

	@Override
	public String createMark(String gameId, String kind) {
		String params[] = { gameId, kind };

		return SignUtils.nativeGetMark(params);
	}
}
