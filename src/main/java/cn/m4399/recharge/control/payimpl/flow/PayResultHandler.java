/*
 * Turns the SMS timer page's result into a finishPay call. Codes 5003 and 9000 finish with a
 * notify queued, and any other code finishes with an inquiry queued.
 */
package cn.m4399.recharge.control.payimpl.flow;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayResultCallback;

class PayResultHandler implements PayResultCallback {
    final BasePayment owner;

    PayResultHandler(BasePayment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(PayResult rlt) {
        int code = rlt.getCode();
        boolean notify = (code == 5003
                || code == 9000);

        if (notify) {
            owner.finishPay(rlt, false, true);
        } else {
            owner.finishPay(rlt, true, false);
        }
    }
}
