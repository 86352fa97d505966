/*
 * Builds a table of pay types keyed by numeric sdk id and enables each type for a given amount.
 * load first fills the table from the server's JSON limits, then overlays display texts from a raw
 * XML resource onto the types already there. updateStates, findType and getType read that same
 * static table. Constructing an instance replaces the table, which drops types loaded earlier.
 */
package cn.m4399.recharge.config;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.Xml;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.image.util.IoUtils;
import cn.m4399.recharge.model.PayChannelInfo;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.util.DeviceInfo;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;
import cn.m4399.recharge.util.StringUtils;

public class PayTypeLoader {
    private static SparseArray<PayType> types;

    public PayTypeLoader() {
        types = new SparseArray<PayType>();
    }

    public static void updateStates(String totalMoney) {
        final boolean isSupportsExcess = RechargeSettings.getInstance().supportsExcess();

        PayType type;
        for (int i = 0; i < types.size(); i++) {
            type = types.valueAt(i);

            if (type != null) {
                // A type is enabled when the amount matches its allowMoney range or list.
                // Otherwise, with supportsExcess on, matchRange enables it whenever the amount
                // lies between 1 and the largest listed value.
                type.setEnabled(StringUtils.matchesRangeOrList(totalMoney, type.channelInfo.allowMoney) ? true :
                        isSupportsExcess ? matchRange(totalMoney, type.channelInfo.allowMoney) : false);
            }
        }

        logAll();
    }

    /**
     * A non-numeric id becomes key -1, which returns null unless something was stored under -1.
     */
    public static PayType findType(String id) {
        return types.get(StringUtils.parseIntOrDefault(id, -1), null);
    }

    private static void logAll() {
        for (int i = 0; i < types.size(); i++) {
            Logger.logDebugObject(types.valueAt(i));
        }
    }

    /**
     * Creates one PayType per non-null entry. Ids in PayCodes.onlineTypes are kept only when they
     * equal the device's operator code, and ids 82 and 0 are skipped. An exception ends the loop,
     * keeps the types already added, and returns false.
     */
    private boolean loadOnline(JSONObject sdkLimits) {
        boolean ret = true;

        try {
            String id;
            JSONObject config;
            Iterator<String> ite = sdkLimits.keys();

            while (ite.hasNext()) {
                id = ite.next();
                if (sdkLimits.isNull(id)) {
                    continue;
                }

                final int sdkId = StringUtils.parseIntOrDefault(id, -1);
                if (PayCodes.onlineTypes.contains(sdkId) &&
                        (sdkId != DeviceInfo.getOperatorCode(SdkEnv.getContext()))) {
                    continue;
                }

                if (sdkId == 82 || sdkId == 0) {
                    continue;
                }
                config = sdkLimits.optJSONObject(id);
                PayChannelInfo channelInfo = new PayChannelInfo(config);

                PayType type = new PayType(id, channelInfo);
                types.put(sdkId, type);
            }
        } catch (Exception e) {
            Logger.error("Load recharging online sdk error: " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Example: allowMoney "10-500,1000" splits into 10, 500 and 1000, so max is 1000. totalMoney
     * "800" passes, "1200" fails, and "0" fails because amounts below 1 are rejected. Unparsable
     * pieces and an unparsable amount both count as 1.
     */
    private static boolean matchRange(String totalMoney, String allowMoney) {
        boolean ret = true;

        int m = StringUtils.parseIntOrDefault(totalMoney, 1);
        int max = 1, v;

        String[] array = allowMoney.split("[,\\-]");
        for (String item : array) {
            v = StringUtils.parseIntOrDefault(item, 1);
            if (v > max) {
                max = v;
            }
        }

        if (m > max || m < 1) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns null when no type has that code.
     */
    public static PayType getType(int code) {
        return types.get(code);
    }

    /**
     * Online loading runs first so loadLocal can find the types it fills in. Both steps always
     * run, and the result is true only if both succeed.
     */
    public boolean load(JSONObject sdkLimits) {
        if (types == null) {
            types = new SparseArray<PayType>();
        }

        boolean onlineLoaded = loadOnline(sdkLimits);

        boolean localLoaded = loadLocal();

        return onlineLoaded && localLoaded;
    }

    private int getXmlResId() {
        return ResUtils.getResourceId("m4399_rec_paytype", "raw");
    }

    /**
     * Load offline configs from the raw xml resource. Online configs are
     * loaded by {@linkplain #loadOnline(JSONObject)}.
     *
     * @return loaded successfully or not
     */
    private boolean loadLocal() {
        // XML text values are resource names resolved through ResUtils.getString. Child tags write
        // into the type from the latest paytype tag, so a child before any paytype hits a null
        // type, throws, and makes the method return false.
        Resources resources = SdkEnv.getContext().getResources();
        InputStream inputStream = resources.openRawResource(getXmlResId());
        XmlPullParser parser = Xml.newPullParser();

        boolean ret = true;
        try {
            parser.setInput(inputStream, "UTF-8");
        } catch (XmlPullParserException e) {
            Logger.error("Create Xml pull paser error: " + e.getMessage());
            // Closed here because this path returns before the close at the end.
            IoUtils.closeQuietly(inputStream);
            return false;
        }

        try {
            PayType type = null;

            int eventType = parser.getEventType();
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (tagName.equalsIgnoreCase("paytype")) {
                            String cid = parser.getAttributeValue("", "id");

                            // An id of -1 maps to the type stored under PayCodes.unsetValue
                            // whenever that value is not -1.
                            if ("-1".equals(cid) && PayCodes.unsetValue != -1) {
                                type = getType(PayCodes.unsetValue);
                            } else {
                                type = findType(cid);
                            }

                            // Types that were not loaded online get a detached instance.
                            if (type == null) {
                                // This instance is never added to types, so what the following
                                // tags write into it is not kept.
                                type = new PayType(cid, new PayChannelInfo());
                            }
                        } else if (tagName.equalsIgnoreCase("shortname")) {
                            type.channelInfo.subtitle = ResUtils.getString(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("unit")) {
                            type.channelInfo.unitText = ResUtils.getString(parser.nextText());
                        } else if (tagName.equalsIgnoreCase("page")) {
                            String title = parser.getAttributeValue("", "title");
                            type.channelInfo.label = ResUtils.getString(title);
                        } else if (tagName.equalsIgnoreCase("instructiron")) {
                            String insLink = parser.getAttributeValue("", "insLink");
                            String insTitle = parser.getAttributeValue("", "insTitle");
                            type.channelInfo.installHint = ResUtils.getString(insLink);
                            type.channelInfo.displayHint = ResUtils.getString(insTitle);
                        } else if (tagName.equalsIgnoreCase("telephone")) {
                            type.channelInfo.hotline = ResUtils.getString(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error("Load recharging local config error: " + e.getMessage());
            ret = false;
        }

        IoUtils.closeQuietly(inputStream);
        return ret;
    }
}
