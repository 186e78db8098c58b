/*
 * Handles the order reply of the standard web payment, where the reply data is the pay page url as
 * a String. The order number is taken from the url's "order=" parameter, recorded, and the page
 * opens. Code 5006 ends the payment as a repeat, and other failures show the message.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.provider.ResultCallback;
import cn.m4399.recharge.utils.common.StringUtils;

class OrderCallback implements ResultCallback {

    final WebPayImpl impl;

    OrderCallback(WebPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onResult(boolean succeed, int code, String message, Object data) {
        // A data value that is not a String makes this cast throw ClassCastException.
        onOrderResult(succeed, code, message, (String) data);
    }

    public void onOrderResult(boolean succeed, int code, String message, String url) {
        if (succeed) {
            // The order number is the text the helper extracts between "order=" and the next "&"
            // in the url.
            impl.payOrder = StringUtils.extractSubstring(url, "order=", "&");
            impl.saveOrderRecord();

            impl.showPayWebDialog(impl.mId, url);
        } else if (code == 5006) {
            // Unlike GlassOrderCallback, this ends through finishPay with both flags false, not
            // through notifyPayFinished.
            impl.finishPay(PayResult.CONSOLE_MARK_REPEAT, false, false);
        } else {
            impl.showOrderError(message);
        }
    }
}
