/*
 * Maps integer pay type codes to the PayFlow.Creator that builds the matching flow, and builds
 * flows on request. The table is a static SparseArray filled once when the class loads. create
 * looks the code up and passes the activity and the same code to that creator, so one creator type
 * can serve several codes, as the card creator does here. create needs a code registered in this
 * table, because an unknown code yields no creator to call.
 */
package cn.m4399.recharge.pay.channel;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.config.PayTypes;
import cn.m4399.recharge.control.payimpl.webpay.WebPayImpl;
import cn.m4399.recharge.control.payimpl.webpay.WechatWebPay;
import cn.m4399.recharge.channel.AlipayPayment;
import cn.m4399.recharge.channel.BankPayment;
import cn.m4399.recharge.channel.CardPayment;
import cn.m4399.recharge.channel.QQWalletPayment;
import cn.m4399.recharge.channel.WebPayment;
import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.pay.sms.SmsPayImpl;

public class PayFlowFactory {
    private static SparseArray<PayFlow.Creator> creators = new SparseArray<>();

    static {
        creators.put(39, new AlipayPayment.AlipayFactory());
        creators.put(54, new WebPayImpl.WebPayFactory());
        creators.put(72, new CardPayment.CardFactory());
        creators.put(73, new CardPayment.CardFactory());
        creators.put(74, new CardPayment.CardFactory());
        creators.put(75, new CardPayment.CardFactory());
        creators.put(76, new WebPayment.WebFactory());
        creators.put(77, new QQWalletPayment.QQWalletFactory());
        creators.put(79, new SmsPayImpl.SmsPayFactory());
        creators.put(80, new SmsPayImpl.SmsPayFactory());
        creators.put(PayTypes.SDO, new SmsPayImpl.SmsPayFactory());
        creators.put(222, new CardPayment.CardFactory());
        creators.put(710, new BankPayment.BankFactory());
        creators.put(126, new WechatWebPay.WechatWebPayFactory());
    }

    public static PayFlow create(FragmentActivity activity, int payType) {
        return creators.get(payType).create(activity, payType);
    }
}
