/*
 * No-op OrderListener whose three callbacks do nothing; OrderManager holds one until setListener
 * replaces it.
 */
package cn.m4399.recharge.provider.order;

import cn.m4399.recharge.model.order.Order;

public class EmptyOrderListener implements OrderListener {
    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onOrderNotified(Order order) {

    }

    @Override
    public void onFinished(int count) {

    }
}
