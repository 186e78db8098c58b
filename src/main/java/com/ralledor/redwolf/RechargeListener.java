/*
 * Adapts the SDK's recharge callbacks to an OperateHelper by passing the finished notice and the
 * deliver-goods notice on with their arguments unchanged.
 */
package com.ralledor.redwolf;

import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

final class RechargeListener implements SingleOperateCenter.SingleRechargeListener {
    final OperateHelper helper;

    RechargeListener(OperateHelper operateHelper) {
        this.helper = operateHelper;
    }

    @Override // cn.m4399.operate.SingleOperateCenter.SingleRechargeListener
    public final void onRechargeFinished(final boolean isSuccess, final String message) {
        helper.onRechargeFinished(isSuccess, message);
    }

    @Override // cn.m4399.operate.SingleOperateCenter.SingleRechargeListener
    public final boolean notifyDeliverGoods(final boolean paySuccess, final RechargeOrder sdkOrder) {
        helper.notifyDeliverGoods(paySuccess, sdkOrder);
        // Returns true whatever paySuccess is and whatever the helper call did.
        return true;
    }
}
