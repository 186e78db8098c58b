/*
 * Receives the order-creation reply for an Alipay payment. On success it stores the order id and
 * saves a record, then passes the reply JSON to startPay. On failure it finishes the payment or
 * shows the error.
 */
package cn.m4399.recharge.control.payimpl;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.ResultCallback;

import org.json.JSONObject;

class AlipayOrderCallback implements ResultCallback {
    final AlipayPayment owner;

    AlipayOrderCallback(AlipayPayment alipayPayment) {
        owner = alipayPayment;
    }

    @Override
    public void onResult(boolean success, int status, String msg, Object data) {
        onPayResponse(success, status, msg, (JSONObject) data);
    }

    /**
     * 订单数据返回，开始调用支付 SDK 进行支付
     */
    public void onPayResponse(boolean success, int status, String error, JSONObject json) {
        if (success) {
            // payOrder is set before the record is saved and before paying, because parsePayResult
            // later copies it into every PayResult.
            owner.payOrder = json.optString("order");
            owner.saveOrderRecord();
            owner.startPay(json);
        } else {
            if (status == 5006) {
                owner.finishPay(PayResult.CONSOLE_MARK_REPEAT, false, false);
            } else {
                owner.showOrderError(error);
            }
        }
    }
}
