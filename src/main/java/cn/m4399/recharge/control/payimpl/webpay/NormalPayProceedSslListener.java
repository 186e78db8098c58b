package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

// Click "continue" while SslError: the page with the failed certificate is still not loaded.
class NormalPayProceedSslListener implements DialogInterface.OnClickListener {
    final NormalPayWebClient client;

    final SslErrorHandler handler;

    NormalPayProceedSslListener(NormalPayWebClient _cilent, SslErrorHandler _handler) {
        client = _cilent;
        handler = _handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
