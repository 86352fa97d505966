/*
 * Carries an ad failure as a framework error code plus a readable message, with an optional code
 * and message from the underlying ad SDK kept alongside. The one-argument constructor fills the
 * message from a fixed table of the declared codes, while the two-argument form takes the caller's
 * text as given. AdManager builds errors the second way when a load or show request cannot be
 * routed. toString joins the parts into one line and adds the SDK parts only when they are
 * non-empty.
 */
package com.brirator.framework.ads;

import android.text.TextUtils;

/**
 * 广告错误
 *
 */
public class AdError {

    /**  未知错误 */
    public static final int CODE_UNKNOWN = 100;

    /** 没有网络连接 */
    public static final int CODE_NO_NETWORK_CONNECT = 2000;

    /** 网络请求错误 */
    public static final int CODE_NETWORK_ERROR = 2001;

    /** 初始化错误 */
    public static final int CODE_INIT_ERROR = 1001;

    /** 内部错误 */
    public static final int CODE_INTERNAL_ERROR = 1002;

    /** 广告参数错误 */
    public static final int CODE_AD_PARAM_ERROR = 1003;


    /** 没有广告填充 */
    public static final int CODE_NO_AD = 3000;

    /** 加载广告失败 */
    public static final int CODE_AD_LOAD_FAIL = 3001;

    /** 没有加载成功的广告 */
    public static final int CODE_AD_NOT_READY = 3002;

    /** 广告展示失败 */
    public static final int CODE_AD_SHOW_FAIL = 3003;

    /** 广告已关闭 */
    public static final int CODE_AD_CLOSED = 3004;

    /** 错误码 */
    private int code;

    /** sdk错误码 */
    private String sdkCode;

    /** 错误信息 */
    private String msg;

    /*** sdk错误信息 */
    private String sdkMsg;


    /**
     * 构造
     * @param code
     */
    public AdError(int code){
        // Codes outside the switch leave msg null, so new AdError(42) prints "msg: null" from
        // toString until setMsg is called.
        this.code = code;
        switch (code) {
            case CODE_NO_AD: {
                msg = "无广告填充";
                break;
            }
            case CODE_AD_LOAD_FAIL: {
                msg = "加载广告失败";
                break;
            }
            case CODE_AD_NOT_READY: {
                msg = "没有加载成功的广告";
                break;
            }
            case CODE_AD_SHOW_FAIL: {
                msg = "广告展示失败";
                break;
            }
            case CODE_AD_CLOSED: {
                msg = "广告已关闭";
                break;
            }
            case CODE_AD_PARAM_ERROR: {
                msg = "广告参数错误";
                break;
            }
            case CODE_INIT_ERROR: {
                msg = "初始化错误";
                break;
            }
            case CODE_INTERNAL_ERROR: {
                msg = "内部错误";
                break;
            }
            case CODE_NETWORK_ERROR: {
                msg = "网络错误";
                break;
            }
            case CODE_NO_NETWORK_CONNECT: {
                msg = "无网络连接";
                break;
            }
            case CODE_UNKNOWN: {
                msg = "未知错误";
                break;
            }
        }
    }


    /**
     * 构造
     * @param code 错误码
     * @param msg 错误信息
     */
    public AdError(int code, String msg) {
        // There is no table lookup here: the caller's text wins even for a known code, so new
        // AdError(CODE_AD_LOAD_FAIL, "no ad agent") reports "no ad agent" rather than the table
        // message.
        this.code = code;
        this.msg = msg;
    }

    /**
     * 获取 错误码
     * @return
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置 错误码
     * @param code
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 获取 错误信息
     * @return
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置 错误信息
     * @param msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(String code) {
        this.sdkCode = code;
    }

    /**
     * Numeric SDK codes are stored as their decimal text, so setSdkCode(7) and setSdkCode("7")
     * give the same getSdkCode result.
     */
    public void setSdkCode(int code) {
        this.sdkCode = String.valueOf(code);
    }

    public String getSdkMsg() {
        return sdkMsg;
    }

    public void setSdkMsg(String msg) {
        this.sdkMsg = msg;
    }

    @Override
    public String toString() {
        // Code and message always appear, while the SDK fields are appended only when non-empty.
        // For example, code 3002 with sdkCode "7" and no sdkMsg ends with ", sdkCode: 7" and has
        // no sdkMsg part.
        String str = "code: " + code + ", msg: " + msg;
        if (!TextUtils.isEmpty(sdkCode)) {
            str += ", sdkCode: " + sdkCode;
        }
        if (!TextUtils.isEmpty(sdkMsg)) {
            str += ", sdkMsg: " + sdkMsg;
        }
        return str;
    }
}
