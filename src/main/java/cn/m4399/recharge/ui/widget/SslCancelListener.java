/*
 * Dialog button handler that answers a pending SSL error by cancelling the load through the stored
 * handler, whatever button was pressed.
 */
package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {

	final PayWebViewClient owner;
	final SslErrorHandler handler;

	SslCancelListener(PayWebViewClient owner, SslErrorHandler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.cancel();
	}
}
