/*
 * Receives events from the pay web page and passes them to the WebPayImpl that opened it. Results
 * and cancels end the payment with the current order number. Reached urls are sent to the console
 * or online capture handling.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayWebCallback;
import cn.m4399.recharge.utils.common.StringUtils;

class WebPayCallback implements PayWebCallback {
    final WebPayImpl impl;

    WebPayCallback(WebPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        // The PayResult carries the current payOrder and an empty last field.
        impl.notifyPayFinished(new PayResult(impl.mId, errorCode, msg, impl.payOrder, ""));

    }

    @Override
    public void cancel() {
        // The cancel is reported first, and then the order record saved when the order was created
        // is deleted.
        impl.notifyPayFinished(PayResult.USER_CANCELED);

        impl.deleteOrderRecord();
    }

    @Override
    public void onUrlReached(String url) {

        // A url that contains "error_togame_return_null" takes the console path, which does not
        // use the url. Any other url is fetched as given.
        if (StringUtils.hasKeyword(url, "error_togame_return_null")) {
            impl.handleConsoleCaptureUrl(url);
        } else {
            impl.handleOnlineCaptureUrl(url);
        }
    }
}
