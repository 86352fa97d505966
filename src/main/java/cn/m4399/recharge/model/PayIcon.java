/*
 * Describes one icon in the payment picker, which can stand for several merged channels. The
 * constructor reads one channel's JSON. merge folds in further channels by appending their allowed
 * amounts and shutdown texts. isAvailable asks PayTypeLoader for each merged channel's PayType and
 * combines their time windows.
 */
package cn.m4399.recharge.model;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.util.ResUtils;

/**
 * @文件描述: <p>描述支付图标的数据类，可以描述多个支付渠道。</p>
 * 
 */
public class PayIcon {
    /**
     * Being a set, merging an id already present leaves it unchanged, although merge still appends
     * that channel's texts.
     */
    public Set<Integer> channelIds; // channeId是唯一的，没有重复的
    public boolean enabled;
    public boolean isSupported; // payIco is valid.
    public String sdkName; // sdk name
    public String icoUrl; // Logo URL

    private int rank; // 优先级
    private String handMoney;
    public String allowMoney;
    public String shutdownText;
    private String startTime;
    private String endTime;
    private String icoFileName;

    public PayIcon(int channelId, JSONObject json) {
        sdkName = json.optString("sdk_name");
        rank = json.optInt("sdk_rank");

        channelIds = new HashSet<Integer>();
        channelIds.add(channelId);
        enabled = true;
        // A channel in PayCodes.onlineTypes starts disabled when SdkEnv reports no operator code (-1).
        if (PayCodes.onlineTypes.contains(channelId) && SdkEnv.getOperatorCode() == -1) {
            enabled = false;
        }

        icoUrl = json.optString("ico_url");
        // Keeps the part after the last '/': "x/y/pay.png" gives "pay.png". A URL without '/' is
        // kept whole, and a missing ico_url gives "".
        icoFileName = icoUrl.substring(icoUrl.lastIndexOf('/') + 1);

        handMoney = json.optString("sdk_hand_money");
        allowMoney = json.optString("sdk_allow_money");

        if (json.isNull("shutdown")) {
            shutdownText = String.format(ResUtils.getString("m4399_rec_mt_title"),
                json.optString("name"));
        } else {
            shutdownText = json.optString("shutdown");
        }
        startTime = json.optString("starttime");
        endTime = json.optString("endtime");

        // Supported when the initial channel is an online type or equals PayCodes.unsetValue;
        // channels added later through merge do not change this.
        isSupported = PayCodes.onlineTypes.contains(channelId)
                || PayCodes.unsetValue == channelId;
    }

    /**
     * 根据各 PayType 的时间窗口，判断是否展示该{@linkplain PayIcon}；未加载的通道不参与判断。
     */
    public boolean isAvailable() {
        // ANDs the time-window result of every channel that PayTypeLoader has loaded; when none is
        // loaded, the icon counts as available.
        boolean payable = true;
        for (Integer channelId : channelIds) {
            PayType pt = PayTypeLoader.getType(channelId);
            if (pt != null) {
                payable = payable && pt.isInTimeWindow();
            }
        }

        return payable;
    }

    public String toString() {
        return "PayIco: ["
                + sdkName + ", "
                + rank + ", "
                + channelIds.toString() + ", "
                + enabled + ", "
                + handMoney + ", "
                + allowMoney + ", "
                + icoFileName + ", "
                + icoUrl + ", "
                + startTime + ", "
                + endTime + ", "
                + shutdownText + "]";
    }

    public void merge(int type, String allowMoney, String shutdownText) {
        // Merging "50" into "10,20" gives "10,20,50", so MoneyRange-style parsing still sees one
        // list; shutdown texts are joined by newlines.
        this.allowMoney += "," + allowMoney;
        this.shutdownText += "\n" + shutdownText;
        channelIds.add(type);
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
