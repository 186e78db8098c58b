/*
 * Receives the order-creation reply for a QqWalletPayment. On success it records the order id and
 * saves the order record, then passes the reply JSON to startQqPay, which opens the returned link.
 */
package cn.m4399.recharge.control.payimpl;

import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.ResultCallback;

import org.json.JSONObject;

class QqWalletOrderCallback implements ResultCallback {
    final QqWalletPayment owner;

    QqWalletOrderCallback(QqWalletPayment qqWalletPayment) {
        owner = qqWalletPayment;
    }

    @Override
    public void onResult(boolean success, int status, String msg, Object data) {
        // data is cast without a check, so the verifier must deliver a JSONObject, or null, here.
        onPayResponse(success, status, msg, (JSONObject) data);
    }

    /**
     * 订单数据返回，开始调用支付 SDK 进行支付
     */
    public void onPayResponse(boolean success, int status, String error, JSONObject json) {
        if (success) {
            // payOrder is stored on the owner first, before the record is saved and the link is
            // opened.
            owner.payOrder = json.optString("order");
            owner.saveOrderRecord();
            owner.startQqPay(json);
        } else {
            // Status 5006 reports CONSOLE_MARK_REPEAT straight through notifyPayFinished. Any
            // other failure shows a fixed communication-error text, not the server's message.
            if (status == 5006) {
                owner.notifyPayFinished(PayResult.CONSOLE_MARK_REPEAT);
            } else {
                String message = BasePayment.RStringStr("m4399_rec_result_server_communication_error");
                owner.showOrderError(message);
            }
        }
    }
}
