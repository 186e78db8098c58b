package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayType;

/**
 * Decides which card types can pay an amount.
 */
public class CardFilter {

    /**
     * @return the length of the card password.
     */
    public int filter(String cardPwd) {
        return cardPwd == null ? 0 : cardPwd.length();
    }

    /**
     * A card type accepts money that matches its rule, or, with excess supported, money not
     * above its largest amount.
     */
    public boolean accept(PayType type, String money) {
        return type.matchesRule(money)
                || RechargeSettings.getSettings().isSupportExcess() && type.isAmountUnderLimit(money);
    }
}
