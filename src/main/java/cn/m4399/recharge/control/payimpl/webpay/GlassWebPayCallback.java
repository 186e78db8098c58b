package cn.m4399.recharge.control.payimpl.webpay;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayWebCallback;

/**
 * Forwards WeChat dialog events to GlassWebPayImpl. Back from WeChat, the result is left to the
 * inquiry page.
 */
class GlassWebPayCallback implements PayWebCallback {
    final GlassWebPayImpl impl;

    GlassWebPayCallback(GlassWebPayImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        impl.notifyPayFinished(new PayResult(impl.mId, errorCode, msg, impl.payOrder, ""));
    }

    @Override
    public void onUrlReached(String url) {
        impl.showInquiry();
    }

    @Override
    public void cancel() {
        impl.notifyPayFinished(PayResult.USER_CANCELED);

        impl.deleteOrderRecord();
    }
}
