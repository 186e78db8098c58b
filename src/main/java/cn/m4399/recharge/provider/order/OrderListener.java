package cn.m4399.recharge.provider.order;

import cn.m4399.recharge.model.order.Order;

/**
 * The listener for orders notified.
 */
public interface OrderListener {

    /**
     * When preparing to notify pending orders which are not notified to
     * game -server, this method will be called.
     */
    void onRefreshStart();

    /**
     * When an order has been received by the game -server, the method
     * will be called.
     *
     * @param order the order which has been notified.
     */
    void onOrderNotified(Order order);

    /**
     * All pending orders have been notified, the method will be called.
     *
     * @param count payment orders count.
     */
    void onFinished(int count);
}
