/*
 * Handles the order reply of the WeChat web payment, where the reply data is a JSON object. On
 * success the order number is stored and recorded, then the pay page opens at the reply's url.
 * Code 5006 ends the payment as a repeat, and other failures show the server message.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.ResultCallback;

import org.json.JSONObject;

class GlassOrderCallback implements ResultCallback {
    final GlassWebPayImpl impl;

    GlassOrderCallback(GlassWebPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onResult(boolean succeed, int code, String message, Object data) {
        // Any data value that is not a JSONObject makes this cast throw ClassCastException.
        onOrderResult(succeed, code, message, (JSONObject) data);
    }

    public void onOrderResult(boolean succeed, int code, String message, JSONObject result) {
        if (succeed) {
            // optString returns an empty string for a missing key, so a reply without "order" or
            // "url" still goes on, with empty values.
            impl.payOrder = result.optString("order");
            // The record is saved before the page opens, so a later cancel in the page has a
            // record to delete.
            impl.saveOrderRecord();

            impl.showPayWebDialog(impl.mId, result.optString("url"));
        } else if (code == 5006) {
            impl.notifyPayFinished(PayResult.CONSOLE_MARK_REPEAT);
        } else {
            impl.showOrderError(message);
        }
    }
}
