/*
 * Moves the values a SettingsBuilder collected into the RechargeSettings singleton, and sets the
 * logger's debug mode from them. apply stores the params object itself, so the builder,
 * RechargeSettings and any later setter all share one instance. Fields left unset keep Java
 * defaults or the explicit defaults below, and the RechargeSettings getters read them directly.
 */
package cn.m4399.recharge.core.settings;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.util.Logger;

/**
 * Applies the settings params to {@link RechargeSettings#getInstance}.
 */
public final class SettingsApplier {

    public void apply(PaySettingParams params) {
        // Debug mode is read only here, so changing it on the params after apply does not reach
        // the Logger.
        Logger.setDebugMode(params.isDebugEnabled());
        // Stores the same object, not a copy, so later setters on the builder or through
        // RechargeSettings change the live settings. Until this runs, every RechargeSettings
        // getter fails on null params.
        RechargeSettings.getInstance().setParams(params);
    }

    public static class PaySettingParams {

        private String gameUnion;
        private String gameName;
        private String gameChannel;
        private GameCurrency gameCurrency;
        /**
         * Defaults to 0 when never set; nothing here checks its range.
         */
        private int porderLifetime;
        /**
         * 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, and the builder only stores four
         * portrait or landscape values, so any other value leaves the UI in landscape.
         */
        private int orientation = 0;
        private String callbackUrl;
        /**
         * Recharge uses this only when it is above 0, so the default 0 means no primary SMS type.
         */
        private int primarySms;
        private boolean debugEnabled = false;
        /**
         * False unless set; Recharge.setDebugEnabled also writes it through RechargeSettings after
         * build.
         */
        private boolean supportExcess = false;
        private String afterSaleUrl;
        private boolean isConsoleGame;
        private int iabMinVersion;
        private String iabDownloadUrl;

        public void setIabMinVersion(int iabMinVersion) {
            this.iabMinVersion = iabMinVersion;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public String getGameName() {
            return gameName;
        }

        public String getGameUnion() {
            return gameUnion;
        }

        public void setIabDownloadUrl(String iabDownloadUrl) {
            this.iabDownloadUrl = iabDownloadUrl;
        }

        public int getPorderLifetime() {
            return porderLifetime;
        }

        public int getPrimarySms() {
            return primarySms;
        }

        /**
         * Package-private, since only apply reads it.
         */
        boolean isDebugEnabled() {
            return debugEnabled;
        }

        public boolean supportsExcess() {
            return supportExcess;
        }

        @Override
        public String toString() {
            return "PaySettingParams [ mDebugEnabled=" + debugEnabled
                    + ", mGameUnion=" + gameUnion + ", mGameName=" + gameName
                    + ", mGameChannel=" + gameChannel + ", mGameCurrency="
                    + gameCurrency + ", mOrientation=" + orientation
                    + ", mSupportExcess=" + supportExcess
                    + ", mIsConsoleGame=" + isConsoleGame
                    + ", mAfterSaleUrl=" + afterSaleUrl
                    + ", mPorderLifetime=" + porderLifetime
                    + ", mIabMinVersion=" + iabMinVersion
                    + ", mIabDownloadUrl=" + iabDownloadUrl
                    + ", mPrimarySms=" + primarySms
                    + "]";
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public void setGameUnion(String gameUnion) {
            this.gameUnion = gameUnion;
        }

        public int getOrientation() {
            return orientation;
        }

        public GameCurrency getCurrency() {
            return gameCurrency;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
        }

        public void setPrimarySms(int primarySms) {
            this.primarySms = primarySms;
        }

        public void setCurrency(GameCurrency gameCurrency) {
            this.gameCurrency = gameCurrency;
        }

        public void setConsoleGame(boolean isConsoleGame) {
            this.isConsoleGame = isConsoleGame;
        }

        public void setPorderLifetime(int porderLifetime) {
            this.porderLifetime = porderLifetime;
        }

        public void setAfterSaleUrl(String afterSaleUrl) {
            this.afterSaleUrl = afterSaleUrl;
        }
    }
}
