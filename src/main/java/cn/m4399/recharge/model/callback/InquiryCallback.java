/*
 * Single callback method that receives a PayResult object.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.model.PayResult;

public interface InquiryCallback {
    void onPayResult(PayResult preCoin);
}
