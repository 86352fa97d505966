package cn.m4399.recharge.config;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONObject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIcon;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

public class PayIcoVector {
    // All channels's icons related to their ranks.
    private static SparseArray<PayIcon> icons;
    // After checking all channels whether available or not.
    private static SparseArray<PayIcon> visibleIcons;

    public PayIcoVector() {
        icons = new SparseArray<PayIcon>();
    }

    /**
     * Find all the activated channels which's icon will be displayed.
     */
    private static void collectVisible() {
        SparseArray<PayIcon> visible = new SparseArray<PayIcon>();
        PayIcon ico;
        for (int i = 0, count = 0; i < icons.size(); i++) {
            ico = icons.valueAt(i);

            if (ico != null && ico.enabled) {
                visible.put(count++, ico);
            }
        }
        visibleIcons = visible;
    }

    /**
     * Update state of the pay icons, are these ico activated or not related
     * with the amount been recharging.
     *
     * @param totalMoney The money will be recharged and pay with this channel.
     * @return The icons have been activated for selecting or paying, or null
     *         when nothing has been loaded.
     */
    public static SparseArray<PayIcon> updateVisibility(String totalMoney) {
        if (icons == null) {
            return null;
        }

        PayIcon ico;
        final boolean isSupportsExcess = RechargeSettings.getInstance().supportsExcess();
        for (int i = 0; i < icons.size(); i++) {
            ico = icons.valueAt(i);

            if (ico != null) {
                if (StringUtils.matchesRangeOrList(totalMoney, ico.allowMoney)) {
                    ico.setEnabled(true);
                } else {
                    if (isSupportsExcess) {
                        ico.setEnabled(matchRange(totalMoney, ico.allowMoney));
                    } else {
                        ico.setEnabled(false);
                    }
                }
            }
        }

        collectVisible();

        return visibleIcons;
    }

    /**
     * Whether the amount does not exceed the largest value listed in allowMoney.
     */
    private static boolean matchRange(String totalMoney, String allowMoney) {
        boolean flag = false;
        int max = -1, v;
        if (allowMoney != null) {
            String[] array = allowMoney.split("[,\\-]");
            for (int i = array.length; i > 0; i--) {
                v = StringUtils.parseIntOrDefault(array[i - 1], 0);
                if (max <= v) {
                    max = v;
                }
            }
            if (Integer.parseInt(totalMoney) <= max) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean load(JSONObject responseData) {
        if (icons == null) {
            icons = new SparseArray<PayIcon>();
        }

        boolean ret = true;
        try {
            PayIcon ico;
            String name = null;
            int code, rank;

            Iterator<String> ite = responseData.keys();
            JSONObject chData;
            String tip;
            while (ite.hasNext()) {
                name = ite.next();

                code = Integer.parseInt(name);
                chData = responseData.optJSONObject(name);

                rank = chData != null ? chData.optInt("sdk_rank") : 0;

                // We don't want the other carrier.
                if (PayCodes.onlineTypes.contains(code)
                        && code != DeviceInfo.getOperatorCode(SdkEnv.getContext())) {
                    continue;
                }

                if (code == 82 || code == 0) {
                    continue;
                }

                if ((ico = icons.get(rank, null)) != null) {
                    tip = chData.isNull("shutdown")
                            ? String.format(ResUtils.getString("m4399_rec_mt_title"), chData.optString("name"))
                            : chData.optString("shutdown");
                    ico.merge(code, chData.optString("sdk_allow_money"), tip);
                } else {
                    ico = new PayIcon(code, chData);
                    icons.put(rank, ico);
                }
            }
        } catch (Exception e) {
            Logger.error("PayIcoVector", "Stuff PayIcoVector error: " + e.getMessage());
            ret = false;
        }

        collectVisible();
        return ret;
    }
}
