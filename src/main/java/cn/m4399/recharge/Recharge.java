package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.config.PayConfigManager;
import cn.m4399.recharge.config.PayHistory;
import cn.m4399.recharge.config.PayIcoVector;
import cn.m4399.recharge.config.PayCodes;
import cn.m4399.recharge.config.PayTypeLoader;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.core.inquiry.OrderInquirer;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callback.OrderListener;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.ResUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The SDK utility functions.
 * <p/>
 * <p>
 * <b>SDK 功能类</b>
 * </p>
 */
public class Recharge {
    private Context context;
    private PayTypeLoader payTypeLoader;
    private PayIcoVector payIcoVector;
    private PayConfigManager configLoader;
    private boolean configApplied = false;
    private static OrderListener defaultListener = new OrderListener() {
        @Override
        public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
            return false;
        }

        @Override
        public void onPayResult(boolean success, int resultCode, String message,
                             RechargeOrder order) {
        }
    };

    /**
     * Initializes the SDK environment and the config helpers.
     *
     * @param context The context of Application.
     */
    private Recharge(Context context) {
        this.context = context;
        SdkEnv.getInstance().init(context);
        payTypeLoader = new PayTypeLoader();
        payIcoVector = new PayIcoVector();
        configLoader = PayConfigManager.getInstance();
    }

    /**
     * Check and query the left offline orders in the DB, then notify the state
     * to the merchant's server.
     *
     * <p>
     * <b>检测并查询本地未处理的订单</b>
     * </p>
     */
    private void startInquiry() {
        // Check and process the orders those left over.
        // 检查是否有已生成但未处理的订单
        OrderInquirer inquirer = new OrderInquirer(context,
                new OrderInquirer.DeliverCallback() {
                    @Override
                    public boolean deliver(PayState state, RechargeOrder order) {
                        return getListener().notifyDeliverGoods(
                                state.success(), order);
                    }
                }, new Handler(Looper.getMainLooper()));
        inquirer.start();
    }

    /**
     * Get the listener of SDK.
     * <p>
     * <br/>
     * <b>获取订单监听器</b>
     *
     * @return the listener of SDK.
     */
    public static OrderListener getListener() {
        return defaultListener;
    }

    private void applyConfig(JSONObject payConfig) {
        @SuppressWarnings("unchecked")
        Iterator<String> iter = payConfig.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject type = payConfig.optJSONObject(key);
            Logger.logDebugObject(type);
        }

        // Use the primary SMS type if the config has it and it is not an
        // online type.
        // 查看下发的配置是否对PrimarySms有合理取值
        int primarySms = RechargeSettings.getInstance().getPrimarySms();
        if (primarySms > 0) {
            if (!PayCodes.onlineTypes.contains(primarySms)
                    && (!payConfig.isNull(String.valueOf(primarySms)))) {
                PayCodes.unsetValue = primarySms;
            }
        }

        // Load the config only until it has been applied once.
        if (!configApplied) {
            // Whether there are pay types in json config?
            boolean typesLoaded = payTypeLoader.load(payConfig);
            boolean iconsLoaded = payIcoVector.load(payConfig);

            configApplied = (typesLoaded && iconsLoaded);
        }
    }

    /**
     * Switches the excess support of the current settings.
     *
     * @param white true to support excess, false otherwise.
     */
    public void setDebugEnabled(boolean supportExcess) {
        RechargeSettings.getInstance().setSupportExcess(supportExcess);
    }

    /**
     * Load pay config from outside.
     * <p>
     * A better practice to load a pay config, if would like to use it, remember
     * to invoke this method before {@link #startRecharge} invoked.
     *
     * @param json pay config in the json format.
     */
    public void loadConfig(JSONObject json) {
        Logger.infoObject("Get rec config from outside...");
        if (json != null) {
            // 1. Load remote pay config.
            configLoader.setPayConfig(json);
            // 2. Apply config.
            applyConfig(json);
            // Start process the orders those left over.
            startInquiry();
        }
    }

    /**
     * Creates the SDK entry with an optional order listener.
     *
     * @param context  Normally use Application context.
     * @param listener The order listener, ignored if null.
     */
    public Recharge(Context context, OrderListener listener) {
        this(context);
        if (listener != null) {
            defaultListener = listener;
        }
    }

    private void launchRecharge(Context context) {
        // Construct the pay charges menu.
        launchActivity(context);
    }

    /**
     * Retry loading the pay types config from the web.
     * <p>
     *
     * @param context the context of application or activity.
     */
    public void retryConfig(final Context context) {
        Logger.infoObject("Retry to get rec config from web...");

        configLoader.preload(context, false, new PayConfigManager.ConfigListener() {
            @Override
            public void onConfigLoaded(JSONObject remoteConfig) {
                if (remoteConfig != null) {
                    applyConfig(remoteConfig);
                    // Start process the orders those left over.
                    startInquiry();
                    if (configApplied) {
                        launchRecharge(context);
                    } else {
                        getListener()
                                .onPayResult(
                                        false,
                                        3008,
                                        ResUtils.getString("m4399_rec_result_access_rec_config_error"),
                                        new RechargeOrder());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                getListener().onPayResult(false, code, message,
                        new RechargeOrder());
                PayHistory.setChecked(true);
            }
        });
    }

    /**
     * Launch the recharging behavior of SDK thru entry activity.
     * <p>
     * For more settings to be in effect, see methods {@link RechargeSettings.SettingsBuilder#
     * setCallbackUrl} {@link RechargeSettings.SettingsBuilder#setGameName} {@link
     * RechargeSettings.SettingsBuilder#setDebugEnabled} {@link RechargeSettings.SettingsBuilder#setGameCurrency}
     * {@link RechargeSettings.SettingsBuilder#setOrientation}
     * </p>
     *
     * @param context Normally use Application Context.
     * @param options The option values wrapped in a Map.
     */
    public void startRecharge(Context context, HashMap<String, String> options) {
        // Store the order options.
        OrderManager.getInstance().createFromMap(options);

        // Set additional info
        String deviceInfo = options.get("device_info");
        SdkEnv.getInstance().setExtraJson(deviceInfo);

        PayHistory.setChecked(false);
        if (configApplied) {
            launchRecharge(context);
        } else {
            retryConfig(context);
        }
    }

    private void launchActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.putExtra("dId", deducePayId());
        context.startActivity(intent);
    }

    private int deducePayId() {
        if (PayHistory.getTimes() == 0) {
            return 67;
        }

        int payId = PayHistory.getType();
        /*
         * Turn to the menu when the last type is 68 or online, is unknown,
         * is in its time window, or the amount fails its check.
         */
        if (68 == payId
                || PayCodes.onlineTypes.contains(payId)) {
            payId = 67;
        } else {
            PayType type = PayTypeLoader.getType(payId);
            if (null != type && !type.isInTimeWindow()) {
                boolean excess = RechargeSettings.getInstance().supportsExcess();
                String amount = OrderManager.getInstance().getMoney();

                if (excess ? !type.isAmountWithinLimit(amount) : !type
                        .isAmountAllowed(amount)) {
                    payId = 67;
                }
            } else {
                payId = 67;
            }
        }
        Logger.logDebugObject("deducePayId: " + payId);
        return payId;
    }

}
