/*
 * Holds one payment channel's display texts, amount rules, hotline and schedule, filled from
 * server JSON. The JSON constructor first runs the no-arg constructor for resource-backed
 * defaults, then overrides fields from the object. It derives the three hint texts last from
 * sdkName.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

import cn.m4399.recharge.util.ResUtils;

/**
 * @文件描述: <p>描述支付渠道的数据类</p>
 * 
 */
public class PayChannelInfo {
    public String label;
    public String subtitle;
    public String unitText;
    public String installHint;
    public String displayHint;
    private String cachedHint; // cached hint
    public String hotline;
    private String sdkName; // sdk name
    private int rank; // rank
    private int payType;
    private double tipAmount;
    public String handMoney;
    public String allowMoney;
    public String intro;
    private String helpUrl;
    public int stat;
    public String shutdownText;
    public String startTime;
    public String endTime;
    public int finishTime; // 支付时间
    public String unknownError;

    /**
     * unitText and hotline come from string resources, while handMoney, allowMoney, intro,
     * startTime and endTime stay null until the JSON constructor sets them.
     */
    public PayChannelInfo() {
        label = "";
        subtitle = "";
        displayHint = "";
        installHint = "";
        displayHint = "";
        cachedHint = "";
        unitText = ResUtils.getString("m4399_rec_unit_yuan");
        hotline = ResUtils.getString("m4399_rec_hotline_4399");
    }

    public String toString() {
        return "PayType: ["
                + label + ", "
                + subtitle + ", "
                + unitText + ", "
                + installHint + ", "
                + displayHint + ", "
                + cachedHint + ", "
                + hotline + ", "
                + sdkName + ", "
                + rank + ", "
                + payType + ", "
                + tipAmount + ", "
                + handMoney + ", "
                + allowMoney + ", "
                + intro + ", "
                + helpUrl + ", "
                + finishTime + ", "
                + unknownError + ", "
                + stat + ", "
                + shutdownText + ", "
                + startTime + ", "
                + endTime + ", "
                + "]";
    }

    public PayChannelInfo(JSONObject json) {
        this();

        // optString yields "" and optInt 0 for missing keys, so absent fields become empty or zero
        // rather than null.
        sdkName = json.optString("sdk_name");
        rank = json.optInt("sdk_rank");
        payType = json.optInt("sdk_pay_type", 0);
        tipAmount = json.optDouble("tip", 0);
        handMoney = json.optString("sdk_hand_money");
        allowMoney = json.optString("sdk_allow_money");
        // Keeps the resource hotline when sdk_telphone is missing or JSON null.
        hotline = json.isNull("sdk_telphone") ? hotline : json.optString("sdk_telphone");

        // textual description
        intro = json.optString("intro").replace("\\n", "\n");
        helpUrl = json.optString("helpurl");
        // 15 seconds by default.
        finishTime = json.optInt("sdk_finish_time", 15);
        unknownError = json.optString("sdk_unknow_err");

        stat = json.optInt("stat");
        // Uses the server text when "shutdown" is present and not JSON null. Otherwise the
        // maintenance-title resource is formatted with the channel "name".
        if (!json.isNull("shutdown")) {
            shutdownText = json.optString("shutdown");
        } else {
            shutdownText = String.format(ResUtils.getString("m4399_rec_mt_title"),
                json.optString("name"));
        }

        // startTime and endTime stay null, not "", when their keys are missing or JSON null.
        if (!json.isNull("starttime")) {
            startTime = json.optString("starttime");
        }

        if (!json.isNull("endtime")) {
            endTime = json.optString("endtime");
        }

        // 初始提示文本
        installHint = sdkName + ResUtils.getString("m4399_rec_ins_suffix");
        // installHint is sdkName plus the install-suffix resource, and displayHint and cachedHint
        // copy it, so all three start equal.
        displayHint = installHint;
        cachedHint = displayHint;
    }
}
