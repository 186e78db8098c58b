/*
 * Settings are built with Builder and shared as one static instance. The Builder writes straight
 * into a single target object, and create() publishes it and copies the primary SMS channel into
 * PayCONST.SMS_EXTENTION. Until create() runs, getSettings() returns null. Any setter called on
 * the Builder after create() changes the live instance.
 */
package cn.m4399.recharge;

import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.provider.PayCONST;

/**
 * Settings of the recharge SDK. Builder.create() installs the shared instance that getSettings()
 * returns; it is null until then.
 */
public class RechargeSettings {

    /**
     * The shared instance is replaced on each create(); callers that kept an older reference still
     * hold the old object.
     */
    private static RechargeSettings settings;

    private boolean debugEnabled;
    private String gameName;
    private String gameUnion;
    private String gameKey;
    private int orientation;
    private boolean supportExcess;
    private GameCurrency gameCurrency;
    private boolean isConsoleGame;
    /**
     * The default is no SMS channel, so create() without setPrimarySms writes SMS_NONE to
     * PayCONST.
     */
    private int primarySms = PayCONST.SMS_NONE;
    private String afterSalesUrl;
    /**
     * Hours an order stays in the history.
     */
    private int porderLifeTime;
    private String iabDownloadUrl;
    private int iabMinVersion;

    /**
     * The constructor is private, so only Builder makes instances.
     */
    private RechargeSettings() {
    }

    public static RechargeSettings getSettings() {
        return settings;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameUnion() {
        return gameUnion;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    /**
     * This changes the shared instance in place, and every later reader sees the new value.
     */
    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public GameCurrency getGameCurrency() {
        return gameCurrency;
    }

    public int getPorderLifeTime() {
        return porderLifeTime;
    }

    @Override
    public String toString() {
        return "RechargeSettings: [" + debugEnabled + ", " + gameName + ", " + gameUnion + ", "
                + orientation + ", " + supportExcess + ", " + gameCurrency + ", " + isConsoleGame
                + ", " + primarySms + ", " + afterSalesUrl + ", " + porderLifeTime + ", "
                + iabDownloadUrl + ", " + iabMinVersion + "]";
    }

    public static class Builder {

        /**
         * Each Builder owns one target, so calling create() twice publishes the same object twice.
         */
        private RechargeSettings target = new RechargeSettings();

        public Builder setDebugEnabled(boolean debugEnabled) {
            target.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setGameName(String gameName) {
            target.gameName = gameName;
            return this;
        }

        public Builder setGameUnion(String gameUnion) {
            target.gameUnion = gameUnion;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            target.gameKey = gameKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            target.orientation = orientation;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            target.supportExcess = supportExcess;
            return this;
        }

        /**
         * Each call replaces the currency with a new GameCurrency built from name and ratio.
         */
        public Builder setGameCurrency(String name, int ratio) {
            target.gameCurrency = new GameCurrency(name, ratio);
            return this;
        }

        public Builder setIsConsoleGame(boolean isConsoleGame) {
            target.isConsoleGame = isConsoleGame;
            return this;
        }

        /**
         * The SMS channel id used as the SMS extension, -1 for none.
         */
        public Builder setPrimarySms(int primarySms) {
            target.primarySms = primarySms;
            return this;
        }

        public Builder setAfterSalesUrl(String afterSalesUrl) {
            target.afterSalesUrl = afterSalesUrl;
            return this;
        }

        /**
         * The value is in hours; an unset value stays 0.
         */
        public Builder setPorderLifeTime(int hours) {
            target.porderLifeTime = hours;
            return this;
        }

        public Builder setIabDownloadUrl(String iabDownloadUrl) {
            target.iabDownloadUrl = iabDownloadUrl;
            return this;
        }

        public Builder setIabMinVersion(int iabMinVersion) {
            target.iabMinVersion = iabMinVersion;
            return this;
        }

        /**
         * Installs the built settings as the shared instance and sets the SMS extension channel.
         */
        public RechargeSettings create() {
            // Any earlier instance is replaced.
            settings = target;
            // The channel is copied once here. A later setPrimarySms reaches PayCONST only after
            // another create().
            PayCONST.SMS_EXTENTION = target.primarySms;
            return settings;
        }
    }
}
