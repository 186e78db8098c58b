/*
 * Passes payment results and delivery questions from the recharge SDK to the game's listener,
 * which it reads from the RechargeHelper it was built with.
 */
package cn.m4399.operate.control.recharge;

import cn.m4399.recharge.RechargeOrder;

/**
 * Hands the recharge SDK's results to the game's listener.
 */
public class PayFinishedListener {

    /**
     * The listener is read from the helper at each call, so a listener replaced on the helper
     * takes effect for later results.
     */
    final RechargeHelper helper;

    public PayFinishedListener(RechargeHelper helper) {
        this.helper = helper;
    }

    /**
     * Only success and msg reach the game; code and order are not passed on.
     */
    public void onPayFinished(boolean success, int code, String msg, RechargeOrder order) {
        helper.listener.onRechargeFinished(success, msg);
    }

    /**
     * The game's answer is returned unchanged to the caller, which decides from it whether the
     * goods count as delivered.
     */
    public boolean notifyDeliverGoods(boolean success, RechargeOrder order) {
        return helper.listener.notifyDeliverGoods(success, order);
    }
}
