/*
 * Builds the order subject from the paid amount alone: the amount times the game currency ratio,
 * followed by the currency name.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.utils.common.StringUtils;

public class CurrencySubjectFormatter implements SubjectFormatter {

    @Override
    public String formatSubject(String amount) {
        // The 0 passed as the fallback applies when amount is not a number, which makes the
        // subject start with zero.
        final int paid = StringUtils.str2Int(amount, 0);

        final GameCurrency currency = RechargeSettings.getSettings().getGameCurrency();
        // Just currency.
        return (paid * currency.getRatio()) + currency.getName();
    }
}
