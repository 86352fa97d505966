/*
 * Collects the constants shared by the pay classes and native code: result codes, grouped error
 * codes, carrier and channel-attribute identifiers, and the pay-type keys that select a plugin.
 */
package com.brirator.framework.pay;

public class PayDef {
    /**
     * These result values reach native code through nativeOnPayFinish; PayResponse starts at FAIL,
     * so a response nobody updates reports failure.
     */
    public static final int PAY_RESULT_SUCCESS = 0;
    public static final int PAY_RESULT_FAIL = 1;
    public static final int PAY_RESULT_CANCEL = 2;

    /**
     * Zero means no specific error, and a new PayResponse also starts with errorCode 0.
     */
    public static final int PAY_ERRORCODE_Default = 0;

    /**
     * Codes fall into ranges by the stage their names describe: 1xx channel and request checks,
     * 2xx order creation, 3xx spending limits, 4xx the payment SDK.
     */
    public static final int PAY_ERRORCODE_NoPay = 101;      //支付出错，暂无可用的支付通道！
    public static final int PAY_ERRORCODE_Initing = 102;    //支付初始化
    public static final int PAY_ERRORCODE_InitFail = 103;   //支付初始化失败
    public static final int PAY_ERRORCODE_IsAirMode = 104;  //飞行模式下无法支付
    public static final int PAY_ERRORCODE_PayCodeError = 105;  //计费信息错误
    public static final int PAY_ERRORCODE_SellFinish = 106;  //礼包已卖完
    public static final int PAY_ERRORCODE_Frequent = 107;  //支付太频繁

    public static final int PAY_ERRORCODE_OrderNumFail = 200;  //下单失败
    public static final int PAY_ERRORCODE_OrderNumTimeout = 201;  //下单超时
    public static final int PAY_ERRORCODE_OrderNumNetError = 202;  //网络错误
    public static final int PAY_ERRORCODE_OrderNumFail_ParamError = 203;  //下单参数错误
    public static final int PAY_ERRORCODE_OrderNumFail_UpdateVersion = 204;  //需要更新版本

    public static final int PAY_ERRORCODE_ReachDayLimit = 300;  //达到当日限额
    public static final int PAY_ERRORCODE_ReachMonthLimit = 301;  //达到当月限额

    public static final int PAY_ERRORCODE_SDKInitFail = 400;  //支付组件初始化失败
    public static final int PAY_ERRORCODE_SDKPayFail = 401;  //支付请求失败
    public static final int PAY_ERRORCODE_SDKPayError = 402;  //支付报错
    public static final int PAY_ERRORCODE_SDKPayTimeout = 403;  //支付超时


    public static final int PAY_OPERATOR_UNKNOW = 0;      //未知运营商
    public static final int PAY_OPERATOR_CMCC = 1;        //中国移动
    public static final int PAY_OPERATOR_UNICOM = 2;      //中国联通
    public static final int PAY_OPERATOR_TELECOM = 3;     //中国电信

    /**
     * Other is -1, which keeps it apart from the ordered values 0 to 2.
     */
    public static final int PAY_Attribute_Other = -1; //其他
    public static final int PAY_Attribute_Self = 0;   //自己
    public static final int PAY_Attribute_Operator = 1; //运营商
    public static final int PAY_Attribute_Market = 2;   //应用商店


    /**
     * PayManager.getPayAgent compares these keys with each agent's getPayType ignoring case, so
     * "MM" and "mm" select the same plugin.
     */
    public static final String PAY_TYPE_MM = "mm";     //中国移动
    public static final String PAY_TYPE_Xiaowo = "wo";  //中国联通小沃
    public static final String PAY_TYPE_Migu = "migu";   //咪咕
    public static final String PAY_TYPE_AliPay = "zfb"; //支付宝支付
    public static final String PAY_TYPE_WXPay = "wx";        //微信支付
    public static final String PAY_TYPE_Egame = "egame";
    public static final String PAY_TYPE_Free = "free";

    public static final String PAY_TYPE_NOFEE = "";        //不计费
}
