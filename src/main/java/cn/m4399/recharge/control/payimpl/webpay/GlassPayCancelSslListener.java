/*
 * Handles the cancel button of GlassPayWebClient's SSL error dialog by calling cancel on the
 * stored SslErrorHandler, so WebView does not load the page whose certificate failed.
 */
package cn.m4399.recharge.control.payimpl.webpay;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

// Click "cancel" to cancel the SslError.
class GlassPayCancelSslListener implements DialogInterface.OnClickListener {
    final GlassPayWebClient client;

    final SslErrorHandler handler;

    GlassPayCancelSslListener(GlassPayWebClient _cilent, SslErrorHandler _handler) {
        client = _cilent;
        handler = _handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
