/*
 * Returns the order's subject unchanged; the argument is ignored.
 */
package cn.m4399.recharge.control.strategy.subject;

import cn.m4399.recharge.model.order.OrderManager;

public class PlainSubjectFormatter implements SubjectFormatter {

    @Override
    public String formatSubject(String subject) {
        return OrderManager.getInstance().getSubject();
    }
}
