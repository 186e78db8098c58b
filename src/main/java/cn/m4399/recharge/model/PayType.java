package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Description:
 * <p/>
 * PayType statuses.
 */
public class PayType {

    /**
     * Payment id.
     */
    public int id;
    private String idText;
    /**
     * Specifies whether this payment is available
     */
    public boolean enabled;
    /**
     * Configurations of this payment
     */
    public PayConfig config;

    /**
     * Leaves config null. isInTimeWindow, matchesRule and isAmountUnderLimit all dereference
     * config.
     */
    public PayType() {
        enabled = true;
    }

    /**
     * @param id
     * @param config
     */
    public PayType(String id, PayConfig config) {
        idText = id;
        // -1 is the fallback handed to str2Int for id text that does not parse.
        this.id = StringUtils.str2Int(idText, -1);
        enabled = true;
        this.config = config;
    }

    /**
     * Time window check.
     *
     * @return true if within the configured time window, otherwise false
     */
    public boolean isInTimeWindow() {
        // Status "1" is always outside the window. Only status "0" can be inside it, and any other
        // status gives false.
        if ("1".equals(config.status))
            return false;

        if ("0".equals(config.status)) {
            String startTime = config.startTime;
            String endTime = config.endTime;
            boolean hasStartTime = !StringUtils.isEmpty(startTime);
            boolean hasEndTime = !StringUtils.isEmpty(endTime);

            // Start plus end checks between the two times, and start alone checks after it. With
            // only an end time the result is false.
            if (hasStartTime && hasEndTime) {
                return FtnnTimeUtils.between(config.startTime, config.endTime);
            } else if (hasStartTime) {
                return FtnnTimeUtils.after(config.startTime);
            }
        }

        return false;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Check money rule configured of this payment.
     *
     * @param money
     * @return true for this money configured, false for out of configuration.
     */
    public boolean matchesRule(String money) {
        // The rule format is whatever StringUtils.match accepts for config.allowMoney.
        return StringUtils.match(money, config.allowMoney);
    }

    @Override
    public String toString() {
        return "PayType: [" + id + ", " + idText + ", " + enabled + ", " + config + "]";
    }

    /**
     * Check if money does not exceed the highest amount configured for this payment.
     *
     * @param money
     * @return true if the money is not above the highest configured amount,
     * otherwise false.
     */
    public boolean isAmountUnderLimit(String money) {
        if (config.allowMoney != null) {
            // Splits on both separators and keeps the largest number, with parts that do not parse
            // counting as 0. For example "10,50-200" gives a max of 200, so "150" passes. A null
            // allowMoney gives false.
            String[] moneylist = config.allowMoney.split(",|-");
            int max = -1;
            for (int i = moneylist.length; i > 0; i--) {
                int icurrent = StringUtils.str2Int(moneylist[i - 1], 0);
                max = max <= icurrent ? icurrent : max;
            }
            return StringUtils.str2Int(money, 0) <= max;
        }
        return false;
    }
}
