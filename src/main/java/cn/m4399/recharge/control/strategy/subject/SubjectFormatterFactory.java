/*
 * Picks the subject formatter from the current order and settings. A non-empty order subject gives
 * ExcessSubjectFormatter when excess payment is supported, otherwise PlainSubjectFormatter. With
 * no subject, CurrencySubjectFormatter builds one from the amount.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.utils.common.StringUtils;

public class SubjectFormatterFactory {

    private static boolean hasSubject() {
        // A null or empty subject counts as no subject, to the extent that StringUtils.isEmpty
        // treats null as empty.
        return !StringUtils.isEmpty(OrderManager.getInstance().getSubject());
    }

    public static SubjectFormatter create() {

        if (hasSubject()) {

            if (RechargeSettings.getSettings().isSupportExcess()) {
                return new ExcessSubjectFormatter();
            } else {
                return new PlainSubjectFormatter();
            }
        }

        return new CurrencySubjectFormatter();
    }
}
