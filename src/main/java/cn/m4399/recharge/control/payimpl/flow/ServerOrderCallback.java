/*
 * Handles the server's reply to order creation for a ServerPayment. On success it stores the
 * returned order number, saves a local record and lets the subclass continue through
 * onOrderCreated. Code 5006 finishes the payment as a repeated mark with no inquiry or notify, and
 * other failures show an order error dialog.
 */
package cn.m4399.recharge.control.payimpl.flow;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.ResultCallback;

import org.json.JSONObject;

class ServerOrderCallback implements ResultCallback {

    final ServerPayment owner;

    ServerOrderCallback(ServerPayment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean status, int errCode, String errMsg, Object data) {
        onOrderResult(status, errCode, errMsg, (JSONObject) data);
    }

    public void onOrderResult(boolean status, int errCode, String errMsg,
                              JSONObject params) {

        if (status) {
            // Must come before saveOrderRecord and onOrderCreated, which both read payOrder.
            owner.payOrder = params.optString("order");

            owner.saveOrderRecord();

            // Let the concrete payment continue with the created order.
            owner.onOrderCreated(params);
            return;
        }

        if (errCode == 5006) {
            owner.finishPay(PayResult.CONSOLE_MARK_REPEAT, false, false);
        } else {
            owner.showOrderError(errMsg);
        }
    }
}
