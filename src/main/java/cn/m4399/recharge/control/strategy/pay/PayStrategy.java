package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.OrderManager;

/**
 * Pre-pay check of an order against a channel. A strategy that refuses shows its own message.
 */
public interface PayStrategy {
    boolean isPayable(FragmentActivity activity, OrderManager order, int id);
}
