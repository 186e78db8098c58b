package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

/**
 * Reports the result of a page that waits for a payment.
 */
public interface PayResultCallback {

    void onResult(PayResult result);
}
