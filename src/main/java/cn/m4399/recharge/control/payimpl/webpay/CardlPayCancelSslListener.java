/*
 * Handles the cancel button of CardlPayWebClient's SSL error dialog by calling cancel on the
 * stored SslErrorHandler, so WebView does not load the page whose certificate failed.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

// Click "cancel" to cancel the SslError.
class CardlPayCancelSslListener implements DialogInterface.OnClickListener {
    final CardlPayWebClient client;

    final SslErrorHandler handler;

    CardlPayCancelSslListener(CardlPayWebClient _cilent, SslErrorHandler _handler) {
        client = _cilent;
        handler = _handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
