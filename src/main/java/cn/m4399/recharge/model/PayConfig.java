package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * Configuration of one pay channel: filled from the channel's pay_config object, then completed
 * from the local pay type XML (shortName, unit, title, instruction, hotline, ...).
 */
public class PayConfig {

    /**
     * "0": the channel is under maintenance between startTime and endTime; "1": never.
     */
    public String status;
    public String startTime;
    public String endTime;
    /**
     * Money rule, e.g. "10,20,50" or "10-500"; range and moneyRange hold the same rule.
     */
    public String allowMoney;
    public String range;
    public String moneyRange;
    public String maintainMsg;
    public String name;
    public String unit;
    public String title;
    public String instruction;
    /**
     * Preset amounts, a comma list.
     */
    public String amounts;
    public String hint;
    public String hotline;
    public String goodsUnit;
    public String tips;
    public String csId;
    public String shortName;
    public String pageTitle;
    public String instructionLink;
    public String instructionTitle;
    public String telephone;
    public String smsHint;
    /**
     * Seconds the SMS result is waited for.
     */
    public int smsTimeout;
    /**
     * Seconds the inquiry page waits for the result.
     */
    public int timeout;

    public PayConfig() {
        status = "1";
        smsTimeout = 60;
        timeout = 60;
    }

    public PayConfig(JSONObject conf) {
        name = conf.optString("sdk_name");
        // A channel with a shutdown message is under maintenance inside its time window.
        status = conf.isNull("shutdown") ? "1" : "0";
        maintainMsg = conf.optString("shutdown");
        startTime = conf.optString("starttime");
        endTime = conf.optString("endtime");

        allowMoney = conf.optString("sdk_allow_money");
        range = allowMoney;
        moneyRange = allowMoney;
        amounts = conf.optString("sdk_hand_money");

        unit = conf.optString("unit");
        hint = conf.optString("hint");
        goodsUnit = conf.optString("goods_unit");
        tips = conf.optString("tips");
        csId = conf.optString("cs_id");
        smsHint = conf.optString("sms_hint");
        smsTimeout = conf.optInt("sms_timeout", 60);
        timeout = conf.optInt("timeout", 60);
    }

    @Override
    public String toString() {
        return "PayConfig: [" + name + ", " + status + ", " + startTime + ", " + endTime + ", "
                + allowMoney + ", " + amounts + ", " + maintainMsg + ", " + shortName + ", "
                + unit + ", " + title + "]";
    }
}
