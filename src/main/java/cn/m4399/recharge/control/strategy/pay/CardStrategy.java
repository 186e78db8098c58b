package cn.m4399.recharge.control.strategy.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.OrderManager;

/**
 * Cards pay any listed face value; the serial and password rules are checked by CardPayment.
 */
public class CardStrategy implements PayStrategy {

    @Override
    public boolean isPayable(FragmentActivity activity, OrderManager order, int id) {
        return true;
    }
}
