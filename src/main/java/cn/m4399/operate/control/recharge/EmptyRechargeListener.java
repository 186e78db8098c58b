/*
 * A listener that ignores every recharge event and declines goods delivery by returning false.
 * RechargeHelper uses it when no listener is supplied, so its calls on the listener need no null
 * check.
 */
package cn.m4399.operate.control.recharge;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

class EmptyRechargeListener implements SingleOperateCenter.SingleRechargeListener {

    final RechargeHelper helper;

    EmptyRechargeListener(RechargeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onRechargeFinished(boolean succeed, String message) {
    }

    @Override
    public boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder rechargeOrder) {
        return false;
    }
}
