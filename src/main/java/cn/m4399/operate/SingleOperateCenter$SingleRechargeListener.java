package cn.m4399.operate;

import cn.m4399.recharge.RechargeOrder;

/**
 * Listener of pay callback.
 */
public interface SingleOperateCenter$SingleRechargeListener {
    void onRechargeFinished(boolean success, String message);

    boolean notifyDeliverGoods(boolean paySuccess, RechargeOrder order);
}
