/*
 * Drives the pay dialog from the URLs its web view visits. Each page start is checked for result
 * keywords: a match reports to the callback and closes the dialog, while any other page just shows
 * the loading dialog. A load error reports code 7001 with its description, then closes. The class
 * shares the dialog's finished, cardType, loadingDialog and callback fields.
 */
package cn.m4399.recharge.ui.widget;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Watches the pay page loading and reports results to the callback.
 */
class PayWebViewClient extends WebViewClient {

	final FtnnPayWebDialog dialog;

	PayWebViewClient(FtnnPayWebDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Stop loading and close the dialog.
	 */
	void closePage(WebView view) {
		view.stopLoading();

		if (dialog.loadingDialog != null) {
			dialog.loadingDialog.dismiss();
		}

		// Marks the page closed, so any later onPageStarted closes at once and PayKeyListener
		// stops prompting on back.
		dialog.finished = true;
		dialog.dismiss();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!dialog.cardType) {
			view.setVisibility(View.VISIBLE);
		}
		if (dialog.loadingDialog != null) {
			dialog.loadingDialog.hide();
		}

		view.requestFocus();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		FtnnLog.d("onPageStarted: " + url);

		if (dialog.finished) {
			closePage(view);
			return;
		}

		// The pay-info page is tested first, so a URL containing both keywords reports code 4000
		// rather than calling onUrlReached.
		if (dialog.hasKeyword(url, "pay_info_display.php")) {
			dialog.callback.onResult(4000, PayResult.resolveMessage(4000));
		} else if (dialog.hasKeyword(url, "ac=display")) {
			dialog.callback.onUrlReached(url);
		} else {

			// Show loading dialog.
			if (dialog.loadingDialog != null && !dialog.loadingDialog.isShowing()) {
				dialog.loadingDialog.show();
			}

			return;
		}

		closePage(view);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		FtnnLog.v("onReceivedError：" + failingUrl);
		dialog.callback.onResult(7001, description);
		closePage(view);
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		FtnnLog.v("onReceivedSslError：" + error.getPrimaryError());
		super.onReceivedSslError(view, handler, error);
	}
}
