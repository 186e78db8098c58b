/*
 * Builds the order subject from the order's own subject, and adds the value of any overpayment in
 * game currency.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.utils.common.StringUtils;

public class ExcessSubjectFormatter implements SubjectFormatter {
    @Override
    public String formatSubject(String amount) {
        final int paid = StringUtils.str2Int(amount, 0);
        final int orderAmount = StringUtils.str2Int(OrderManager.getInstance().getAmount(), 0);
        final GameCurrency currency = RechargeSettings.getSettings().getGameCurrency();
        String subject = OrderManager.getInstance().getSubject();

        // Only a paid amount above the order amount adds a suffix; an equal or smaller payment
        // leaves the subject unchanged.
        if (orderAmount < paid) {
            // For example, order amount 10, paid 15 and ratio 10 give the subject followed by
            // "+50" and the currency name.
            subject = subject + "+" + ((paid - orderAmount) * currency.getRatio()) + currency.getName();
        }

        return subject;
    }
}
