/*
 * Pays through the 4399 recharge SDK within the framework's pay flow. init builds the SDK settings
 * from SysConfig, makes a Recharge bound to one order listener and reports init done. pay checks
 * that the price is whole yuan, remembers the request and response, and starts a recharge; the
 * listener's onPayResult fills in that same response and ends the flow with onPayFinish.
 */
package com.brirator.plugins.pay;

import android.app.Activity;
import android.util.Log;

import com.brirator.framework.pay.BasePayAgent;
import com.brirator.framework.pay.PayDef;
import com.brirator.framework.pay.PayRequest;
import com.brirator.framework.pay.PayResponse;
import com.brirator.framework.utils.SysConfig;

import cn.m4399.recharge.Recharge;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.callback.OrderListener;

import java.util.HashMap;

/**
 * 描述：4399 充值 SDK 支付代理（cn.m4399.recharge）
 */
public class M4399PayAgent extends BasePayAgent {
    public static final String TAG = "M4399Pay";
    public static final String AGENTNAME = "M4399Pay";
    public static final String PAYTYPE = "m4399";

    /**
     * The single agent that getInstance creates on its first call and returns from then on.
     */
    public static M4399PayAgent mInstance;

    public static M4399PayAgent getInstance() {
        if (mInstance == null) {
            mInstance = new M4399PayAgent();
        }
        return mInstance;
    }

    private Recharge mRecharge;
    /**
     * Set by pay and read by the order listener: a second pay before the first result arrives
     * replaces them, and the first result is then written into the second response.
     */
    private PayRequest mPayRequest;
    private PayResponse mPayResponse;

    private final OrderListener mOrderListener = new OrderListener() {
        @Override
        public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
            Log.d(TAG, "notifyDeliverGoods " + success + ", " + order);
            // the goods of a paid order reach the game with its pay result
            return success;
        }

        @Override
        public void onPayResult(boolean success, int payCode, String extra, RechargeOrder order) {
            Log.d(TAG, "onPayResult " + success + ", " + payCode + ", " + extra + ", " + order);
            if (success) {
                mPayResponse.setResultSuccess();
            } else if (payCode == 6001) {
                mPayResponse.setResultCancel();
            } else {
                mPayResponse.setResultFail();
                mPayResponse.setError_SDKPayFail();
            }
            mPayResponse.setSdkCode(payCode);
            mPayResponse.setSdkMsg(extra);
            // The order number is set only when the SDK gives one; otherwise the response keeps
            // whatever it already held.
            if (order.getPorder() != null) {
                mPayResponse.setOrderNum(order.getPorder());
            }
            onPayFinish(mPayRequest, mPayResponse);
        }
    };

    @Override
    public String getName() {
        return AGENTNAME;
    }

    @Override
    public String getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PayDef.PAY_Attribute_Other;
    }

    @Override
    public boolean init(Activity activity) {
        // Currency rate and order lifetime are read with 1 and 0 passed as their fallback values.
        new RechargeSettings.SettingsBuilder()
                .setDebugEnabled(SysConfig.isDebug())
                .setGameName(SysConfig.getAppName())
                .setGameUnion(SysConfig.getProperty("M4399PAY_GameUnion"))
                .setGameCurrency(SysConfig.getProperty("M4399PAY_CurrencyName"), SysConfig.getPropertyInt("M4399PAY_CurrencyRate", 1))
                .setPorderLifetime(SysConfig.getPropertyInt("M4399PAY_OrderLifetime", 0))
                .build();
        // the pay-channel config is loaded from the pay center by the first recharge
        mRecharge = new Recharge(activity.getApplicationContext(), mOrderListener);
        // Init reports success at once, without waiting on the SDK.
        onInitFinish();
        return true;
    }

    @Override
    protected void pay(Activity activity, PayRequest payRequest, PayResponse payResponse) {
        // the payment SDK takes whole yuan only
        int price = payRequest.getPriceInt();
        // The price is in hundredths of a yuan: 600 passes and is sent as je "6", while 650, 0 or
        // a negative price fails with a pay-code error before the SDK is called.
        if (price <= 0 || price % 100 != 0) {
            payResponse.setResultFail();
            payResponse.setError_PayCodeError();
            onPayFinish(payRequest, payResponse);
            return;
        }
        mPayRequest = payRequest;
        mPayResponse = payResponse;

        HashMap<String, String> options = new HashMap<>();
        // The device id serves as the user id, and the request's user data travels as extra.
        options.put("uid", SysConfig.getDeviceId());
        options.put("je", String.valueOf(price / 100));
        options.put("subject", payRequest.getProductName());
        options.put("extra", payRequest.getUserData());
        mRecharge.startRecharge(activity, options);
    }
}
