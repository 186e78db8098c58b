/*
 * Handles the cancel button of NormalPayWebClient's SSL error dialog by calling cancel on the
 * stored SslErrorHandler, so WebView does not load the page whose certificate failed.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

// Click "cancel" to cancel the SslError.
class NormalPayCancelSslListener implements DialogInterface.OnClickListener {
    final NormalPayWebClient client;

    final SslErrorHandler handler;

    NormalPayCancelSslListener(NormalPayWebClient _cilent, SslErrorHandler _handler) {
        client = _cilent;
        handler = _handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
