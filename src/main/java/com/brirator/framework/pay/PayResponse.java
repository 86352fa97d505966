/*
 * Carries a payment outcome from a plugin back to native code: result, error code with a
 * user-facing message, order number, SDK details and extra key-value data. It starts as a failure
 * with errorCode 0 and empty strings. Each result and error helper overwrites errorMsg, so the
 * last helper called decides the message.
 */
package com.brirator.framework.pay;

import java.util.HashMap;

public class PayResponse {
    /**
     * Fail is the default, so a response sent without an explicit result never reads as success.
     */
    protected int result = PayDef.PAY_RESULT_FAIL;
    protected int errorCode = 0;
    protected String errorMsg = "";
    protected String orderNum = "";
    protected String sdkCode = "";
    protected String sdkMsg = "";
    /**
     * Created once per response and returned as-is by getExtraParams, so callers add entries in
     * place; PayManager passes this same map to native code.
     */
    protected HashMap<String, String> extraParams = new HashMap<>();

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Sets only the code; the message from the last helper stays.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Replaces the message chosen by an earlier helper, and any later helper call overwrites it
     * again.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Result helpers set result and a generic message; PayManager.pay calls setResultFail before
     * setError_NoPay, so the specific message wins.
     */
    public void setResultSuccess() {
        this.result = PayDef.PAY_RESULT_SUCCESS;
        this.errorMsg = "支付成功！";
    }

    public void setResultFail() {
        this.result = PayDef.PAY_RESULT_FAIL;
        this.errorMsg = "支付失败！";
    }

    public void setResultCancel() {
        this.result = PayDef.PAY_RESULT_CANCEL;
        this.errorMsg = "支付取消！";
    }

    /**
     * Each error helper pairs a PayDef code with its user-facing message and leaves result
     * unchanged.
     */
    public void setError_Default() {
        this.errorCode = PayDef.PAY_ERRORCODE_Default;
        this.errorMsg = "支付失败！";
    }

    public void setError_NoPay() {
        this.errorCode = PayDef.PAY_ERRORCODE_NoPay;
        this.errorMsg = "支付失败，暂无可用计费方式，请稍后再试！";
    }

    public void setError_Initing() {
        this.errorCode = PayDef.PAY_ERRORCODE_Initing;
        this.errorMsg = "支付正在初始化，请稍后再试！";
    }

    public void setError_InitFail() {
        this.errorCode = PayDef.PAY_ERRORCODE_InitFail;
        this.errorMsg = "支付初始化失败，请稍后再试！";
    }

    public void setError_IsAirMode() {
        this.errorCode = PayDef.PAY_ERRORCODE_IsAirMode;
        this.errorMsg = "抱歉！飞行模式下无法支付！";
    }

    public void setError_PayCodeError() {
        this.errorCode = PayDef.PAY_ERRORCODE_PayCodeError;
        this.errorMsg = "计费信息获取错误，请选择其他礼包！";
    }

    public void setError_SellFinish() {
        this.errorCode = PayDef.PAY_ERRORCODE_SellFinish;
        this.errorMsg = "此价格的礼包已经卖完！请选择其他礼包！";
    }

    public void setError_Frequent() {
        this.errorCode = PayDef.PAY_ERRORCODE_Frequent;
        this.errorMsg = "抱歉！您的支付太频繁！";
    }

    public void setError_OrderNumFail() {
        this.errorCode = PayDef.PAY_ERRORCODE_OrderNumFail;
        this.errorMsg = "支付失败，下单失败！";
    }

    public void setError_OrderNumTimeout() {
        this.errorCode = PayDef.PAY_ERRORCODE_OrderNumTimeout;
        this.errorMsg = "支付失败，下单超时！";
    }

    public void setError_OrderNumNetError() {
        this.errorCode = PayDef.PAY_ERRORCODE_OrderNumNetError;
        this.errorMsg = "支付失败，请检查网络连接！";
    }

    public void setError_OrderNumFail_ParamError() {
        this.errorCode = PayDef.PAY_ERRORCODE_OrderNumFail_ParamError;
        this.errorMsg = "支付失败，下单参数错误！";
    }

    public void setError_OrderNumFail_UpdateVersion() {
        this.errorCode = PayDef.PAY_ERRORCODE_OrderNumFail_UpdateVersion;
        this.errorMsg = "支付失败，请更新到最新版本！";
    }

    public void setError_ReachDayLimit() {
        this.errorCode = PayDef.PAY_ERRORCODE_ReachDayLimit;
        this.errorMsg = "支付失败，已达到当日限额！";
    }

    public void setError_ReachMonthLimit() {
        this.errorCode = PayDef.PAY_ERRORCODE_ReachMonthLimit;
        this.errorMsg = "支付失败，已达到当月限额！";
    }

    public void setError_SDKInitFail() {
        this.errorCode = PayDef.PAY_ERRORCODE_SDKInitFail;
        this.errorMsg = "支付组件初始化失败，请稍后再试！！";
    }

    public void setError_SDKPayFail() {
        this.errorCode = PayDef.PAY_ERRORCODE_SDKPayFail;
        this.errorMsg = "支付请求失败！";
    }

    public void setError_SDKPayError() {
        this.errorCode = PayDef.PAY_ERRORCODE_SDKPayError;
        this.errorMsg = "支付失败，请稍后再试！";
    }

    public void setError_SDKPayTimeout() {
        this.errorCode = PayDef.PAY_ERRORCODE_SDKPayTimeout;
        this.errorMsg = "支付超时，请稍后再试！";
    }

    /**
     * SDK code and message are held apart from errorCode and errorMsg; PayManager.onPayFinish does
     * not pass them to native code.
     */
    public String getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    /**
     * The int overload stores the decimal string, e.g. -1 becomes "-1", so getSdkCode returns a
     * String either way.
     */
    public void setSdkCode(int sdkCode) {
        this.sdkCode = String.valueOf(sdkCode);
    }

    public String getSdkMsg() {
        return sdkMsg;
    }

    public void setSdkMsg(String sdkMsg) {
        this.sdkMsg = sdkMsg;
    }
}
