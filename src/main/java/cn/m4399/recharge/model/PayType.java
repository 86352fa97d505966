/*
 * Describes one payment channel: a numeric sdkId parsed from its code string, an enabled flag, and
 * the PayChannelInfo whose amounts, stat and times the checks read. Every check reads channelInfo,
 * so it must be set first, as the two-argument constructor does; the no-arg constructor leaves it
 * null.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.util.DateUtils;
import cn.m4399.recharge.util.StringUtils;

/**
 * @文件描述: <p>记录支付渠道的数据类
 * <p>enable标示支付通道是否可用
 */
public class PayType {
    public int sdkId;
    private String sdkCode;
    public boolean enabled; // 通道是否可用
    public PayChannelInfo channelInfo;

    public boolean isAmountAllowed(String money) {
        return StringUtils.matchesRangeOrList(money, channelInfo.allowMoney);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PayType() {
        enabled = true;
    }

    public String toString() {
        return "PayType: ["
                + sdkId + ", "
                + sdkCode + ", "
                + enabled + ", "
                + channelInfo
                + "]";
    }

    public PayType(String sdkCode, PayChannelInfo payChannelInfo) {
        this.sdkCode = sdkCode;
        // A code that is not a number gives sdkId -1.
        this.sdkId = StringUtils.parseIntOrDefault(this.sdkCode, -1);
        this.enabled = true;
        this.channelInfo = payChannelInfo;
    }

    /**
     * 判断金额是否不超过支持的最大面额
     *
     * @param money 充值卡面额
     * @return true-不超过最大面额，false-超过最大面额或无可用面额
     */
    public boolean isAmountWithinLimit(String money) {
        if (channelInfo.allowMoney == null) {
            return false;
        }

        // Splits on commas or dashes and keeps the largest value: for "10,20,50" or "10-50" the
        // limit is 50, so "30" passes and "60" fails. Non-numeric money counts as 0.
        String[] values = channelInfo.allowMoney.split(",|-");
        int maximumAllowed = -1;
        for (int i = values.length; i > 0; i--) {
            int value = StringUtils.parseIntOrDefault(values[i - 1], 0);
            if (maximumAllowed <= value) {
                maximumAllowed = value;
            }
        }
        return StringUtils.parseIntOrDefault(money, 0) <= maximumAllowed;
    }

    public boolean isInTimeWindow() {
        // Only the branch where stat equals "0" and a start time exists can give anything but
        // false. With both times it defers to DateUtils.isBetween, and with only a start time to
        // DateUtils.isAfterNow.
        if (channelInfo.stat == 1) {
            return false;
        }

        if (channelInfo.stat == 0) {
            boolean hasStartTime = !StringUtils.isEmpty(channelInfo.startTime);
            boolean hasEndTime = !StringUtils.isEmpty(channelInfo.endTime);
            if (hasStartTime && hasEndTime) {
                return DateUtils.isBetween(channelInfo.startTime, channelInfo.endTime);
            } else if (hasStartTime && !hasEndTime) {
                return DateUtils.isAfterNow(channelInfo.startTime);
            }
        }
 
        return false;
    }
}
