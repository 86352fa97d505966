/*
 * Keeps the current recharge order as a lazily created shared instance holding uid, mark, money,
 * subject, extra and a signer. createFromMap fills that instance from a string map, deriving mark
 * from the uid and a device UUID. sign then signs strings with the signer, createHistoryOrder
 * turns the order into a PROCESSING OrderRecord, and createRechargeOrder or toRechargeOrder copy
 * money and subject into a RechargeOrder.
 */
package cn.m4399.recharge.model.order;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.control.strategy.sign.DefaultSignStrategy;
import cn.m4399.recharge.control.strategy.sign.SignStrategy;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class OrderManager {
    private static OrderManager instance;
    protected String uid;
    protected String mark = "";
    protected String money = "(money)";
    protected String subject = "(subject)";
    protected String extra;
    private SignStrategy signer;

    protected OrderManager() {
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    protected OrderManager(
            String uid, SignStrategy signer, String mark,
            String money, String subject, String extra) {
        this.uid = uid;
        this.signer = signer;
        this.extra = extra;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
    }

    @Override
    public OrderManager clone() {
        // mark and signer come from the shared instance, not from this object; uid, money, subject
        // and extra are this object's own.
        return new OrderManager(uid, instance.signer,
                instance.mark, money, subject, extra);
    }

    /**
     * 从传入的数据生成订单并设为单例，缺少 uid 时抛出异常.
     */
    public OrderManager createFromMap(HashMap<String, String> recharge) {
        // Fills and returns the shared instance rather than a new object, so every holder of
        // getInstance sees the new fields.
        if (instance == null) {
            instance = new OrderManager();
        }
        String uid = recharge.get("uid");
        if (uid == null) {
            throw new IllegalArgumentException(
                    "Sorry, you must provide 'uid' to create User at least.");
        }
        instance.uid = uid;
        instance.signer = new DefaultSignStrategy();
        // mark combines the uid with the device UUID through the signer's createMark.
        instance.mark = signer.createMark(uid, generateDeviceUuid());
        // money is read from key je; a missing key makes money, subject or extra null, replacing
        // the literal defaults.
        instance.money = recharge.get("je");
        instance.subject = recharge.get("subject");
        instance.extra = recharge.get("extra");

        return instance;
    }

    private String generateDeviceUuid() {
        Context context = SdkEnv.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the UUID is the empty string, which is then handed to
        // createMark.
        if (tm == null) {
            return "";
        }
        final String tmDevice, androidId, tmSerial;
        String deviceId = null, simSerial = null;
        try {
            deviceId = tm.getDeviceId();
            simSerial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // From API 29 on, and without READ_PHONE_STATE, the telephony ids are refused.
        }
        // Concatenating with "" turns a null id into the text "null", so the hashCode calls below
        // never see null.
        tmDevice = "" + deviceId;
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        tmSerial = "" + simSerial;
        // The high 64 bits come from the Android ID hash; the low 64 bits join the device id hash,
        // shifted into the upper half, with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
    }

    public OrderRecord createHistoryOrder(String ctype, String porder) {
        String gname = RechargeSettings.getInstance().getGameName();
        String gunion = RechargeSettings.getInstance().getGameChannel();
        // uname and server are empty, ptime is the current time, and state starts as PROCESSING
        // (id 3).
        return new OrderRecord(
                uid, "", gname, gunion, "", ctype, mark, money, subject, porder, PayState.PROCESSING.getId());
    }

    public OrderRecord createHistoryOrder(int ctype, String porder) {
        return createHistoryOrder(String.valueOf(ctype), porder);
    }

    public RechargeOrder createRechargeOrder(int ctype, String porder) {
        return new RechargeOrder(String.valueOf(ctype), porder, getMoney(), getSubject());
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 对原串实行签名.
     *
     * @return 签名，签名器为空时返回 null.
     */
    public String sign(String tbs2sign) {
        // signer is set only by createFromMap or the protected full constructor, so an object from
        // a bare getInstance has none.
        if (signer == null) {
            Logger.error("Order signer is null!");
            return null;
        }
        Logger.infoIfLevelAllows("Sign order: " + tbs2sign + ", " + this);
        return signer.createSign(tbs2sign, this);
    }

    public String getSubject() {
        return subject;
    }

    public String getUidOrEmpty() {
        return (uid != null) ? uid : "";
    }

    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(null, null, getMoney(), getSubject());
    }

    @Override
    public String toString() {
        return "Order: [" + uid + ", " + mark
                + ", " + money + ", " + subject + "]";
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getMoneyAsInt() {
        // -1 is the default handed to the parser for money text that is not an int.
        return StringUtils.parseIntOrDefault(this.money, -1);
    }

    public String getMark() {
        return mark;
    }

    public String getExtra() {
        return this.extra;
    }
}
