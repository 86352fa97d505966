package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.core.settings.SettingsApplier;
import cn.m4399.recharge.core.settings.SettingsApplier.PaySettingParams;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.util.Logger;

/**
 * The utility class for settings information of SDK.
 * <p>
 * Implemented based on Singleton.
 * <p>
 * <br />
 * <b>SDK 配置信息类</b>
 * <p>
 */
public final class RechargeSettings {
    private static RechargeSettings instance;
    private PaySettingParams params;

    private RechargeSettings() {
    }

    /**
     * Get the settings instance.
     *
     * @return The settings instance.
     */
    public static RechargeSettings getInstance() {
        if (instance == null) {
            instance = new RechargeSettings();
        }

        return instance;
    }

    /**
     * Get the currency that showing to users in Recharging UI
     *
     * @return The currency.
     */
    public final GameCurrency getCurrency() {
        return params.getCurrency();
    }

    /**
     * Get callback url set by game server.
     *
     * @return The callback url.
     */
    public final String getCallbackUrl() {
        return params.getCallbackUrl();
    }

    /**
     * Get the name of game for showing to users in Recharging UI
     *
     * @return The game name.
     */
    public final String getGameName() {
        return params.getGameName();
    }

    /**
     * Get the channel of game, given to game by their server.
     *
     * @return The channel of game.
     */
    public final String getGameChannel() {
        return params.getGameUnion();
    }

    /**
     * Get the orientation of SDK UI that would be showing after launching
     * recharging.
     * <p>
     * Possible values are ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE /
     * PORTRAIT / SENSOR_LANDSCAPE / SENSOR_PORTRAIT.
     *
     * @return The orientation value of current SDK.
     */
    public final int getOrientation() {
        return params.getOrientation();
    }

    /**
     * Get the life time of a charge order.
     *
     * @return The life time of a order.
     */
    public final int getPorderLifetime() {
        return params.getPorderLifetime();
    }

    /**
     * Get the primary type id of SMS.
     *
     * @return The type id of SMS.
     */
    public final int getPrimarySms() {
        return params.getPrimarySms();
    }

    /**
     * Whether excess is supported.
     * <p>
     * Set as false if not set.
     *
     * @return The value of excess support.
     */
    public final boolean supportsExcess() {
        return params.supportsExcess();
    }

    @Override
    public String toString() {
        return "RechargeSettings: " + params.toString();
    }

    public void setSupportExcess(boolean supportExcess) {
        this.params.setSupportExcess(supportExcess);
    }

    public void setParams(PaySettingParams params) {
        this.params = params;
    }

    /**
     * The Builder utility class helping to build and apply the settings for
     * SDK.
     * <p>
     * With this Builder, you can start and set your recharge.
     * <p>
     * Example :
     * <p>
     * <pre>
     * new SettingsBuilder()
     *         .setCallbackUrl(callbackUrl)
     *         .setGameName(&quot;Game&quot;).setDebugEnabled(true)
     *         .setSupportExcess(true)
     *         .setGameCurrency(&quot;钻石&quot;, 199)
     *         .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
     *         .build();
     * </pre>
     */
    public static class SettingsBuilder {
        private SettingsApplier applier;
        private PaySettingParams params;

        /**
         * Init.
         */
        public SettingsBuilder() {
            applier = new SettingsApplier();
            params = new PaySettingParams();
        }

        /**
         * Set debug mode on or off, and flush the logger options and behavior
         * as it.
         *
         * @param debugMode On or off.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setDebugEnabled(boolean debugMode) {
            params.setDebugEnabled(debugMode);
            return this;
        }

        /**
         * Set the response url of game server for receiving notify requests.
         *
         * @param url The own url of your game server.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setCallbackUrl(String url) {
            params.setCallbackUrl(url);
            return this;
        }

        /**
         * Set game name, the showing name on the Recharging UI.
         *
         * @param gameName The name of your game.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setGameName(String gameName) {
            params.setGameName(gameName);
            return this;
        }

        /**
         * Set the union of your game, to tell the recharge center the channel
         * of your game.
         *
         * @param gameUnion The union of your game.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setGameUnion(String gameUnion) {
            params.setGameUnion(gameUnion);
            return this;
        }

        /**
         * Set the Iab download url.
         *
         * @param iabDownloadUrl the download url of iab.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setIabDownloadUrl(String iabDownloadUrl) {
            params.setIabDownloadUrl(iabDownloadUrl);
            return this;
        }

        /**
         * Set the showing currency and the corresponding rate between
         * switchable currency and RMB.
         *
         * @param currencyName The name of the currency showing.
         * @param rate         The rate from RMB to currency showing.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setGameCurrency(String currencyName, int rate) {
            params.setCurrency(new GameCurrency(currencyName, rate));
            return this;
        }

        /**
         * The orientation of the UI of SDK.
         *
         * @param orientation Reference to method
         *                    {@link RechargeSettings#getOrientation}
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setOrientation(int orientation) {
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    params.setOrientation(orientation);
                    break;
            }

            return this;
        }

        /**
         * Set whether excess amounts are supported.
         *
         * @param supportExcess Reference to supportsExcess.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setSupportExcess(boolean supportExcess) {
            params.setSupportExcess(supportExcess);
            return this;
        }

        /**
         * Set the primary SMS type.
         *
         * @param typeId the type id of SMS
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setPrimarySms(int typeId) {
            params.setPrimarySms(typeId);
            return this;
        }

        /**
         * @param url a URL to open a web page that give them a customer service
         *            for users when pay errors occur.
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setAfterSaleUrl(String url) {
            params.setAfterSaleUrl(url);
            return this;
        }

        /**
         * console game
         *
         * @param isConsoleGame 传入true，作为主机游戏
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setConsoleGame(boolean isConsoleGame) {
            params.setConsoleGame(isConsoleGame);
            return this;
        }

        /**
         * 设置订单的有效时长
         *
         * @param seconds 有效时长
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setPorderLifetime(int seconds) {
            params.setPorderLifetime(seconds);
            return this;
        }

        /**
         * Set the minimum version of iab.
         *
         * @param iabMinVersion iab的最低版本号
         * @return The SettingsBuilder to chain this builder.
         */
        public SettingsBuilder setIabMinVersion(int iabMinVersion) {
            params.setIabMinVersion(iabMinVersion);
            return this;
        }

        /**
         * Apply the settings, without recharging started here.
         */
        public void build() {
            applier.apply(params);
            Logger.logDebugObject("After RechargeSettings created: "
                    + RechargeSettings.getInstance());
        }
    }
}
