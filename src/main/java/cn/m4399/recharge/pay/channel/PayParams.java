/*
 * Builds the form parameters for a server-order request. The values come from the order's money,
 * mark, subject, uid and signature, the global game settings and the device environment.
 */
package cn.m4399.recharge.pay.channel;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.StringUtils;

/**
 * Create network params object from {@link OrderManager} and {@link cn.m4399.recharge
 * .RechargeSettings}.
 */
public class PayParams {
    public static RequestParams buildParams(String payType, OrderManager order) {
        RequestParams params = new RequestParams();
        params.put("pay_type", payType);
        params.put("game_union", RechargeSettings.getInstance().getGameChannel());
        params.put("game_name", RechargeSettings.getInstance().getGameName());
        params.put("pay_money", order.getMoney());
        params.put("mark", order.getMark());
        params.put("jelock", "1");
        // The subject is sent with every character matched by the two replace calls removed.
        params.put("subject",
                order.getSubject().replace(" ", "").replace(" ", ""));
        params.put("device", SdkEnv.getInstance().getExtraJson());

        String uid = order.getUidOrEmpty();
        // uid is sent only when it is non-empty, so an order without a user leaves the key out
        // instead of sending a blank value.
        if (!StringUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        // User extra sign of order
        params.put("sdk_sign", order.sign(payType));

        params.put("phone", SdkEnv.getPhoneNumber());

        return params;
    }
}
