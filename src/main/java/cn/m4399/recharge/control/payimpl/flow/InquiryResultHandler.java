/*
 * Turns the inquiry page's result into a finishPay call. A cancel (code 6001) deletes the stored
 * order record and finishes as a user cancel with no inquiry or notify. Codes 5003 and 9000 finish
 * with a notify queued, and any other code finishes with an inquiry queued.
 */
package cn.m4399.recharge.control.payimpl.flow;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayResultCallback;

class InquiryResultHandler implements PayResultCallback {
    final BasePayment owner;

    InquiryResultHandler(BasePayment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(PayResult rlt) {
        int code = rlt.getCode();
        boolean notify = code == 5003
                || code == 9000;

        if (code == 6001) {
            // clear pay record
            owner.deleteOrderRecord();
            owner.finishPay(PayResult.USER_CANCELED, false, false);
        } else if (notify) {
            owner.finishPay(rlt, false, true);
        } else {
            owner.finishPay(rlt, true, false);
        }
    }
}
